package com.c3d.gui.draw2d;

import com.c3d.image.hips.HipsByteImage;
import com.c3d.image.hips.HipsHeader;

import java.awt.Color;
import java.awt.Dimension;

/**
 * WVDrawCanvas is a class used to view HIPS images.  It has some base methods
 * to manipulate the currently viewed image, and is intended to support basic
 * image functions.
 *
 */
public class WVDrawCanvas extends DrawCanvas {

  protected HipsObject target_ = null;
  
  /**
   * Constructor
   */
  public WVDrawCanvas() {
    this(new Dimension(200,200));
  }
  
  /**
   * Constructor
   */
  public WVDrawCanvas(Dimension d) {
    // Every canvas runs play, so it starts with the test image, shapes and bindings.
    super(d);
    // Create a test image.
    play();
  }
  
  /**
   * Return a reference to the filtered target image.
   */
  public HipsHeader getFilteredImage() {
    return target_.getFilteredImage();
  }
  
  /**
   * Return a reference to the target image.
   */
  public HipsHeader getImage() {
    return target_.getImage();
  }
  
  /**
   * Return the index of the image being displayed.
   */
  public int getImageIndex() {
    // With no target, index 0 and scale 1.0 are reported, so callers can still compute with them.
    return (target_ != null) ? target_.getImageIndex() : 0;
  }
  
  /**
   * Return the scale of the image being displayed.
   */
  public double getImageScale() {
    return (target_ != null) ? target_.getScale() : 1.0;
  }
  
  /**
   * Test the WVDrawCanvas class.
   */
  private void play() {
    
    // Read an image from disk.
    HipsByteImage hip = null;
    try {
      hip = new HipsByteImage("f:\\sessions\\Doe_Jane.c3d\\pod00.c3d\\lefwhi00.hips");
    }
    catch (Exception e) {
      System.out.println("Can't read image: " + e);
    }
    // setImage always creates a target, even for a null image.
    setImage(hip);
    
    // Create a new ellipse.
    DrawObject ellipse = new EllipseObject(40,40,20,20);
    create(ellipse);
    // All three shapes share the "ellipse" tag, so the enter, leave and drag bindings apply to
    // each.
    addTag("ellipse",ellipse);
    ellipse.setFillColor(Color.blue);
    
    // Create a new polygon.
    DrawObject poly = new PolygonObject(
      new int[]{80,120,120,80},
      new int[]{80,80,120,120},
      4);
    create(poly);
    addTag("ellipse",poly);
    
    // Create a new text object.
    DrawObject text = new TextObject(140,80,"Hello");
    create(text);
    addTag("ellipse",text);
    text.setStrokeColor(Color.white);
    
    // Set some different properties for the polygon.
    poly.setFillColor(Color.yellow);
    
    // Bind enter to turn object red
    bind(null, "enter", null, "ellipse", new Draw2dBindProc() {
      public void execute() {
        obj.setFillColor(Color.red);
      }
    });
    
    // Bind leave to turn object blue
    bind(null, "leave", null, "ellipse", new Draw2dBindProc() {
      public void execute() {
        obj.setFillColor(Color.blue);
      }
    });
    
    // Bind left-click to create an object; the tag follows the image that setImage shows
    bind("button1", "press", null, "image", new Draw2dBindProc() {
      public void execute() {
        EllipseObject eo = new EllipseObject(x-10, y-10, 20, 20);
        eo.setFillColor(Color.blue);
        canvas.create(eo);
        canvas.addTag("ellipse",eo);
      }
    });
    
    // Bind left-click to store ellipse's location
    bind("button1", "press", null, "ellipse", new Draw2dBindProc() {
      public void execute() {
        // The pointer's offset from the object is kept so dragging does not make the object jump.
        // Object at 40, press at 50 gives -10, and a drag to 70 puts the object at 60.
        setProperty("offx",new Integer(obj.getX()-x));
        setProperty("offy",new Integer(obj.getY()-y));
      }
    });
    
    bind("button1", "drag", null, "ellipse", new Draw2dBindProc() {
      public void execute() {
        int ox = ((Integer)getProperty("offx")).intValue();
        int oy = ((Integer)getProperty("offy")).intValue();
        obj.setX(x+ox);
        obj.setY(y+oy);
      }
    });
    
    bind(null, "motion", null, null, new Draw2dBindProc() {
      public void execute() {
        // Pointer positions are divided by the display scale to get image coordinates. At scale
        // 2.0, pointer 100 gives 50.0.
        double xs = x / getImageScale();
        double ys = y / getImageScale();
        HipsHeader hdr = ((WVDrawCanvas)canvas).getImage();
        String pixString = "none";
        if (hdr != null) {
          float[] pix = hdr.getPixel((float)xs,(float)ys,getImageIndex());
          // The first three components of the pixel are shown.
          pixString = "(" + pix[0] + "," + pix[1] + "," + pix[2] + ")";
        }
        WVDrawCanvas.this.textMessage("x: " + xs + " y: " + ys + " pixel: " + pixString);
      }
    });
    
    bind(null, "press", null, null, new Draw2dBindProc() {
      public void execute() {
        WVDrawCanvas.this.textMessage("");
      }
    });
    
  }
  
  /**
   * Set the filter strings for the image.
   */
  public void setFilterStrings(String[] strings) {
    // Clear any existing strings.
    if (target_ != null) {
      // Filters replace the old list, not add to it.
      target_.clearFilters();
      for (int i = 0; i < strings.length; i++) {
        // Ignore empty or NULL strings.
        if (strings[i] != null && !strings[i].equals("")) {
          target_.addFilter(strings[i]);
        }
      }
    }
    // Run the filter.
    target_.executeFilter();
    // Repaint the image.
    repaint();
  }
  
  /**
   * Set the image.
   */
  public void setImage(HipsHeader img) {
    // Delete any existing images.
    if (target_ != null)
      destroy(target_);
    target_ = new HipsObject(this, 0, 0, img);
    createFront(target_);
    addTag("image", target_);
    repaint();
  }
  
  /**
   * Set the image index for viewing.
   */
  public void setImageIndex(int idx) {
    if (target_ != null) {
      int oldIdx = target_.getImageIndex();
      // The canvas is repainted only when the index actually changes.
      if (oldIdx != idx) {
        target_.setImageIndex(idx);
        repaint();
      }
    }
  }
  
  /**
   * Set the image bounds and scaling parameters. 
   */
  public void setImageParameters(double gamma, double lb, double ub) {
    if (target_ != null) {
      target_.setGamma(gamma);
      target_.setLB(lb);
      target_.setUB(ub);
      repaint();
    }
  }
  
  /**
   * Set the image scale for display
   */
  public void setImageScale(double scale) {
    if (target_ != null) {
      target_.setScale(scale);
      repaint();
    }
  }
}
