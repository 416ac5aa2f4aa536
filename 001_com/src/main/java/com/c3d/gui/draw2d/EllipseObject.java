/*
 * Draws an ellipse inscribed in its bounding box, outlined when a stroke color is set and filled
 * when a fill color is set; the fill is painted after the outline.
 */
package com.c3d.gui.draw2d;

import java.awt.Graphics;
import java.awt.Rectangle;

public class EllipseObject extends DrawObject
{
   public EllipseObject(int x, int y, int w, int h)
      {
	 bbox_ = new Rectangle(x, y, w, h);
      }
      
   public void paint(Graphics g)
      {
         if (strokeColor_ != null)
         {
            g.setColor(strokeColor_);
            g.drawOval(bbox_.x, bbox_.y, bbox_.width, bbox_.height);
         }
         if (fillColor_ != null)
         {
            g.setColor(fillColor_);
            g.fillOval(bbox_.x, bbox_.y, bbox_.width, bbox_.height);
         }
      }
}
