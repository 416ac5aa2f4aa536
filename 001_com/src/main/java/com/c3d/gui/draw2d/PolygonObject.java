/*
 * Holds a polygon whose points are stored relative to its bounding box's top-left corner, so the
 * drawing position comes only from bbox_. computeBBox finds the point extremes, sets bbox_ from
 * them and shifts the points so the minimum lands at 0,0; paint shifts them out to bbox_ for
 * drawing and back again afterwards, editing the Polygon's arrays in place each time.
 */
package com.c3d.gui.draw2d;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class PolygonObject extends DrawObject
{
    protected Polygon poly_;
   
    public PolygonObject(int[] xPoints, int[] yPoints, int nPoints)
    {
        poly_ = new Polygon(xPoints, yPoints, nPoints);
        computeBBox();
    }
    
// spin through our data and mark the bounding box
    protected void computeBBox()
    {
        int nPoints = poly_.npoints;
        int[] xPoints = poly_.xpoints;
        int[] yPoints = poly_.ypoints;
        
        if (nPoints > 0)
        {
            int xmin = xPoints[0];
            int xmax = xmin;
            int ymin = yPoints[0];
            int ymax = ymin;
            
            for (int i = 0; i < nPoints; i++)
            {
                int x = xPoints[i];
                int y = yPoints[i];
                
                if (x < xmin)
                    xmin = x;
                if (y < ymin)
                    ymin = y;
                if (x > xmax)
                    xmax = x;
                if (y > ymax)
                    ymax = y;
            }

            // For points (10,20) and (30,5) this gives bbox_ at 10,5 sized 20 by 15, and the
            // points become (0,15) and (20,0).
            bbox_ = new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);
            resetPoly(-xmin, -ymin);
        }
        else
        {
            bbox_ = null;
        }
    }

    public void paint(Graphics g)
    {
// move the polygon to the bounding box position for drawing, then back
        resetPoly(bbox_.x, bbox_.y);
        if (strokeColor_ != null)
        {
            g.setColor(strokeColor_);
            g.drawPolygon(poly_);
        } 
        if (fillColor_ != null)
        {
            g.setColor(fillColor_);
            g.fillPolygon(poly_);
        }
        // This reverse shift must match the forward one exactly, or the stored points drift from
        // the box origin on every paint.
        resetPoly(-bbox_.x, -bbox_.y);
    }
    
// adjust all the coordinates by the x, y differentials
// negative values are allowed
    protected void resetPoly(int xdif, int ydif)
    {
        int nPoints = poly_.npoints;
        int[] xPoints = poly_.xpoints;
        int[] yPoints = poly_.ypoints;
        
        for (int i = 0; i < nPoints; i++)
        {
            xPoints[i] += xdif;
            yPoints[i] += ydif;
        }
    }
}
