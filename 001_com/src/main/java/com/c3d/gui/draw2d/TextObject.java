package com.c3d.gui.draw2d;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The TextObject class is used to keep track of draw2d text objects.
 *
 */
public class TextObject extends DrawObject {

  protected String text_;
  protected int fontSize_ = 12;
  
  /**
   * 100 by 20 is a starting box. It stays that way until the object has a parent to measure the
   * text with.
   */
  public TextObject(int x, int y, String text) {
    text_ = text;
    bbox_ = new Rectangle(x, y, 100, 20);
    // Make sure the bounding box is correct.
    computeBBox();
  }
  
  /**
   * Compute the bounding box for the object based on the current font.
   */
  protected void computeBBox() {
    // Without a parent there are no font metrics, so the box keeps its previous size.
    Component p = getParent();
    if (p != null) {
      Font f = myFont();
      FontMetrics fm = p.getFontMetrics(f);
      int ascent = fm.getMaxAscent();
      int descent = fm.getMaxDescent();
      bbox_.width = fm.stringWidth(text_);
      bbox_.height = ascent + descent;
    }
  }
  
  /**
   * Return the font size.
   */
  public int getFontSize() {
    return fontSize_;
  }
  
  /**
   * Create a font based on the object's settings.
   */
  protected Font myFont() {
    return new Font("Serif", Font.PLAIN, fontSize_);
  }
  
  /**
   * Paint this object-specific stuff.
   */
  public void paint(Graphics g) {
    // The box is recomputed on every paint so font size changes take effect. This also requires a
    // parent.
    computeBBox();
    Font f = myFont();
    FontMetrics fm = (getParent()).getFontMetrics(f);
    int ascent = fm.getMaxAscent();
    g.setFont(myFont());
    if (strokeColor_ != null)
      g.setColor(strokeColor_);
    // A fill colour is set last, so it wins over the stroke colour.
    if (fillColor_ != null)
      g.setColor(fillColor_);
    // drawString takes a baseline. Adding the maximum ascent puts the top of the text at bbox_.y.
    g.drawString(text_, bbox_.x, bbox_.y + ascent);    
  }
  
  /**
   * Set the font size.
   */
  public void setFontSize(int sz) {
    // Zero and negative sizes are ignored.
    if (sz > 0)
      fontSize_ = sz;
  }
  
}
