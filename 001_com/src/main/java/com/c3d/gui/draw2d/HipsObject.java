package com.c3d.gui.draw2d;

import com.c3d.image.hips.HipsFilterBank;
import com.c3d.image.hips.HipsHeader;
import com.c3d.image.hips.HipsProducer;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;

/**
 * Shows one frame of a HIPS image volume, optionally passed through a filter bank. hips_ itself is
 * never changed by filtering.
 */
public class HipsObject extends ImageObject
{
	protected int imageIndex_ = 0;

    protected HipsHeader hips_ = null;
    protected HipsHeader filteredHips_ = null;
    protected int frameNo_ = 0;
    protected HipsFilterBank filter_ = new HipsFilterBank();

	HipsObject(DrawCanvas canvas, int x, int y, HipsHeader img)
    {
    	super(canvas);
    	
        hips_ = img;
        filteredHips_ = hips_;  // set it so paint will work correctly before any filters are set
        ImageProducer ip = null;
      
        try
        {
            ip = new HipsProducer(filteredHips_, imageIndex_);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        // With no image there is nothing to load: paint shows a black box.
        if (ip == null)
        {
            bbox_ = new Rectangle(x, y, 0, 0);
            return;
        }

        // loadImage_ waits for the pixels so that the width and height read below are known.
        image_ = getParent().getToolkit().createImage(ip);
        loadImage_(image_);
        outImage_ = image_;

        bbox_ = new Rectangle(x, y, image_.getWidth(null), image_.getHeight(null));
    }

	public void addFilter(String name)
    {
		filter_.addFilter(name);
    }
    
    public void addFilter(String name, String [] args)
    {
		filter_.addFilter(name, args);
    }
    
    public void clearFilters()
    {
    	filter_.clearFilters();
    	// Only the data is reset here; the displayed image is rebuilt on the next executeFilter.
    	filteredHips_ = hips_;
    }
    
    public void executeFilter()
    {
    	try
      	{
      		// If the filter fails, the unfiltered data is used so that a frame can still be shown.
      		filteredHips_ = filter_.filter(hips_);
      	}
      	catch (Exception e)
      	{
         	System.out.println(e);
         	filteredHips_ = hips_;
      	}
      
      // now refresh the object's HipsProducer
      	ImageProducer ip = null;
      
      	try
      	{
         	ip = new HipsProducer(filteredHips_, imageIndex_);
      	}
      	catch (Exception e)
      	{
         	System.out.println(e);
      	}
      	if (ip == null)
      		return;

      // do the GUI stuff
      	image_ = getParent().getToolkit().createImage(ip);
      	loadImage_(image_);
      	outImage_ = image_;
      	// paint passes the new image through the display filter (zoom, gamma, bounds)
      	super.filter_.setCurrent(false);

      // now update the bounding box 
      	bbox_ = new Rectangle(getX(), getY(), image_.getWidth(null), image_.getHeight(null));
    }
    
    public HipsFilterBank getFilterBank()
    {
    	return filter_;
    }
    
    public HipsHeader getFilteredImage()
    {
    	return filteredHips_;
    }
    
    public HipsHeader getImage()
    {
    	return hips_;
    }
    
    public int getImageIndex()
    {
    	return imageIndex_;
    }
    
    public void setFilterBank(HipsFilterBank fb)
    {
    	filter_ = fb;
    }
    
// idx is the index in the three-dimensional "volume" of images
	public void setImageIndex(int idx)
    {
    	// Wrapping is not modular. With 10 images, -1 and -5 both give 9, and 10 and 25 both give
    	// 0.
    	if (filteredHips_ != null)
    	{
// wrap the index around at either end
        	int nImages = filteredHips_.numImage();

        	if (idx < 0)
        	{
            	imageIndex_ = nImages - 1;
        	}
        	else if (idx >= nImages)
        	{
            	imageIndex_ = 0;
        	}
        	else
        	{
            	imageIndex_ = idx;
        	}
        
// execute the filter, which will change the bounding rectangle to match
// this current frame
        	executeFilter();
    	}
    	else
    	{
        	// With no data the index is reset to 0 and no image is rebuilt.
        	imageIndex_ = 0;
    	}
    }
}
