package com.c3d.gui.draw2d;

import java.awt.image.RGBImageFilter;

/**
 * Maps each colour channel through a 256-entry table built from a lower bound, an upper bound and
 * gamma, all on a 0..1 scale. Alpha passes through unchanged.
 */
public class DrawRGBImageFilter extends RGBImageFilter
{
	int red = 0;
	int green = 0;
	int blue = 0;
	int alpha = 0xff;

    private double lb_ = 0;
    private double ub_ = 1;
	private double gamma_ = 1;
    private double scale_ = 1;

// this keeps a value-to-value map so we don't have to
// continuously call convert in filterRGB
	protected int [] map_ = new int[256];
	
// flag for whether the map is current
	protected boolean isCurrent_ = true;
   
   public DrawRGBImageFilter()
   {
// set up default map
      for (int i = 0; i < 256; i++)
      {
         map_[i] = i;
      }

// set canFilterIndexColorModel to true, to filter the color map only.
// this will be done as an optimization if the color model being converted
// doesn't have alpha transparency or a filter substitution for pixels.  
// Otherwise, each pixel will be filtered.  However, we'll only be filtering
// opaque images, so we can filter the color map anyway.

   	canFilterIndexColorModel = true;
   }
   
   public DrawRGBImageFilter(double lb, double ub, double gamma)
   {
      this();

      // Both bounds are clamped to 0..1, and a negative gamma becomes 1.
      lb_ = clamp_(lb);
      ub_ = clamp_(ub);
      gamma_ = (gamma < 0) ? 1 : gamma;
      setMap();
   }

   protected static double clamp_(double v)
   {
      if (v < 0) return 0;
      if (v > 1) return 1;
      return v;
   }

   /**
    * Converts one 0..255 channel value. Values below lb become 0, values at or above ub become
    * 255, and values between are stretched linearly and then gamma-corrected. With lb 0.2, ub 0.6
    * and gamma 2, input 102 gives 0.4, which stretches to 0.5 and then becomes 0.5^(1/2), about
    * 0.707, so 180.
    */
   protected int convert(int i)
   {
      double val = i / 255.;

      val = clamp_(val);

      // Crossed bounds collapse both fields to their midpoint, and this changes the stored lb_ and
      // ub_.
      if (lb_ > ub_) lb_ = ub_ = (lb_ + ub_) / 2;

      if (val >= ub_)
      {
         val = 1;
      }
      else if (val < lb_)
      {
         val = 0;
      }
      else
      {
         double scale = 1;

// prevent divide by zero
         if (lb_ == ub_)
            return (int)(255. * val);

// linearly scale values between LB and UB
         scale = 1 / (ub_ - lb_);
         val = (val - lb_) * scale;
      }

// user defined gamma function
      val = gammaFunction(clamp_(val), gamma_);

      return (int)(255. * val);
   }

// each color component is looked up in the map; alpha is kept as is
   public int filterRGB(int x, int y, int rgb)
   {
      // Alpha stays in its own bits. Each colour is shifted down to an index 0..255, looked up,
      // and shifted back. For 0x80FF4010 the indexes are 0xFF, 0x40 and 0x10.
      int alpha = 0xff000000 & rgb;
      int red = get((0x00ff0000 & rgb) >> 16) << 16;
      int green = get((0x0000ff00 & rgb) >> 8) << 8;
      int blue = get(0x000000ff & rgb);

      return alpha | red | green | blue;
   }

   protected static double gammaFunction(double dVal, double gamma)
   {
      // Gamma 1 and gamma 0 both return the value unchanged. Above 1 the exponent is below 1,
      // which brightens.
      if (gamma != 1 && gamma != 0)
      {
         return clamp_(Math.pow(dVal, 1 / gamma));
      }
      else
         return dVal;
   }

   private int get(int i)
   {
      return map_[i];
   }

   public double getGamma()
   {
      return gamma_;
   }
   
   public double getLB()
   {
      return lb_;
   }

// return current scale value
   public double getScale()
   {
      return scale_;
   }

   public double getUB()
   {
      return ub_;
   }
   
   public boolean isCurrent()
   {
      return isCurrent_;
   }

   public void setCurrent(boolean tf)
   {
      isCurrent_ = tf;
   }

   public void setGamma(double d)
   {
      gamma_ = (d < 0) ? 1 : d;
      setMap();
   }

   public void setLB(double d)
   {
      lb_ = clamp_(d);
      setMap();
   }
   
// set up the map from original value to transformed value
   protected void setMap()
   {
      int last = 0;
      
      for (int i = 0; i < 256; i++)
      {
         // The image is marked stale only when some entry actually changes, so setting a parameter
         // to its current value causes no refilter.
         last = map_[i];
         map_[i] = convert(i);
         if (map_[i] != last)
            isCurrent_ = false;
      }
   }

// set scale value
   public void setScale(double s)
   {
// a changed scale marks the filtered image as no longer current
      if (scale_ != s)
      {
         scale_ = s;
         isCurrent_ = false;
      }
   }

   public void setUB(double d)
   {
      ub_ = clamp_(d);
      setMap();
   }
}
