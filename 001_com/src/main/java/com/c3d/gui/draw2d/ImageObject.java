package com.c3d.gui.draw2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;

/**
 * This is the generic image container class.  Currently, handles still images 
 * of any format that can be loaded by Toolkit.getImage(file).
 *
 */

public class ImageObject extends DrawObject
{

// component required by the shared media tracker
	protected static final Component component;
	/**
	 * MediaTracker needs a Component, and Component is abstract, so an empty anonymous subclass is
	 * used.
	 */
	static
	{
		component = new Component() {};
	}

	/**
	 * The tracker is shared by every ImageObject, so loads are serialized on it and each one uses
	 * ID 0.
	 */
	protected static final MediaTracker tracker = new MediaTracker(component);

// load status of this object's image, as reported by the media tracker
    protected transient int loadStatus_ = 0;

// this image is the original image, and will only change when the image data
// changes, not when any manipulations are done
    protected Image image_ = null;
// out image is the image after any manipulations are done - this is set as 
// needed in the paint routine
    protected Image outImage_ = null;
    
// all the image manipulation is handled in this filter, which is used as the 
// filter parameter of a FilterImageSource
	protected DrawRGBImageFilter filter_ = new DrawRGBImageFilter();
	    
/**
 * This is the Default Constructor.
 * 
 */
	public ImageObject()
	{
	}

/**
 * This is used to silently load static non-animating images from a file.
 * 
 */
	public ImageObject(int x, int y, String imageFile)
	{
		Image im = Toolkit.getDefaultToolkit().getImage(imageFile);
		image_ = im;
        loadImage_(im);
        outImage_ = image_;

        bbox_ = new Rectangle(x, y, im.getWidth(null), im.getHeight(null));
	}

	public ImageObject(DrawCanvas canvas)
	{
		super(canvas);
	}

	public double getGamma()
	{
		return filter_.getGamma();
	}

// get the height of the original image    
    public int getImageHeight()
    {
    	return image_.getHeight(null);
    }
    
// get the width of the original image
// NOTE: this doesn't return the bounding box's width    
    public int getImageWidth()
    {
    	return image_.getWidth(null);
    }

	public double getLB()
	{
		return filter_.getLB();
	}

    public double getScale()
    {
    	return filter_.getScale();
    }
    
	public double getUB()
	{
		return filter_.getUB();
    }
    
// wait up to five seconds for a single image and record its load status    
    protected void loadImage_(Image image)
    {
    	// Holding the tracker lock keeps other loads from joining ID 0 while this one is waited
    	// on. Removing the image afterwards leaves ID 0 empty for the next call.
    	synchronized(tracker)
    	{
    		tracker.addImage(image, 0);
        	try
        	{
            	// This waits at most 5000 ms. The status is read afterwards regardless, so a slow
            	// image may be recorded as still loading.
            	tracker.waitForID(0, 5000);
        	}
        	catch (InterruptedException e)
        	{
            	loadStatus_ = 0;
        	}
        	loadStatus_ = (tracker.statusID(0, false));
        	tracker.removeImage(image, 0);
    	}
    }

	public void paint(Graphics g)
	{
  		// A zero status means the tracker reported nothing for the image, and an errored or
  		// aborted load has no image either: a black box is drawn in its place.
  		if (loadStatus_ != 0 && (loadStatus_ & (MediaTracker.ERRORED | MediaTracker.ABORTED)) == 0)
  		{
	    // when the filter settings have changed, recreate the image
	    // through the filter
			if (!filter_.isCurrent())
			{
				ImageProducer ip = image_.getSource();
				ip = new FilteredImageSource(ip, filter_);
			
				// The filtered image is always built from image_, so repeated filtering never
				// accumulates.
				outImage_ = getParent().getToolkit().createImage(ip);

// scaling image changes bbox so inform receiver of new bounds
				filter_.setCurrent(true);
				// Adding .5 rounds to the nearest pixel. For example, width 100 at scale 0.335
				// gives 33.5 + .5, which is 34.
				setWidth((int)(getImageWidth() * getScale() + .5));
				setHeight((int) (getImageHeight() * getScale() + .5));
			}
			
			g.drawImage(outImage_, bbox_.x, bbox_.y, 
				bbox_.width, bbox_.height, getParent());
		}
		else
		{
			g.setColor(Color.black);
			g.fillRect(bbox_.x, bbox_.y, bbox_.width, bbox_.height);
		}
	}

	public void setGamma(double gamma)
	{
		filter_.setGamma(gamma);
	}

	public void setLB(double lb)
	{
		filter_.setLB(lb);
	}

    public void setScale(double s)
    {
    	filter_.setScale(s);
    }

	public void setUB(double ub)
	{
		filter_.setUB(ub);
    }
}
