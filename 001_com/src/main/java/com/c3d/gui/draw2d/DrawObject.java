package com.c3d.gui.draw2d;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Method;

// The generic "draw object" -- an actual visual object.
// The main function of the object is the paint method, which
// is responsible for drawing the object.
// Note that the canvas keeps bindings -> object associations.
public abstract class DrawObject {

    // Instance variables...
    protected Rectangle bbox_ = null;
    protected DrawCanvas panel_ = null;
    protected boolean isVisible_ = true;     // invisible objects are invisible.
    protected Color fillColor_ = null;
    protected Color strokeColor_ = Color.black;
    /**
     * id_ stays -1 until the canvas assigns one in create.
     */
    protected int id_ = -1;                 // Item -1 is not associated with 
                                            // any canvas.


    // Constructors
    public DrawObject() {
    }

    public DrawObject(DrawCanvas p) {
        panel_ = p;
    }

    // Hit testing
    public boolean contains(int x, int y) {
        // bbox_ must be set before hit testing or before the size and position accessors are used.
        return bbox_.contains(x, y);
    }
    public boolean contains(Point p) {
        return bbox_.contains(p);
    }

    // equals
    public boolean equals(Object obj) {
        if (obj instanceof DrawObject) {
            // Equality and hashCode follow id_ only, so every unregistered object equals every
            // other one. tags_ and items_ find objects by id, and changing the id after create
            // breaks those lookups.
            return this.id_ == ((DrawObject)obj).id_;
        } else {
            return false;
        }
    }

    // Accessor methods
    public Rectangle getBBox() {
        return bbox_;
    }

    public Color getFillColor() {
        return fillColor_;
    }

    public int getHeight() {
        return bbox_.height;
    }

    public int getID() { return id_; }

    public DrawCanvas getParent() {
        return panel_;
    }

    public synchronized Object getProperty(String property) {
        // Get a property of this object by invoking the class accessor
        // method.  This gives us extensibility, since objects are of subclass
        // 'X' can have attributes not known at compile time.  The type of
        // the object returned is the type of the object returned by the
        // getter method.
        try {
            Class cls = this.getClass();
            String getter = "get"+property;
            // Example: the property "Width" calls getWidth and returns an Integer. The name must
            // match the method's case, and only public getters without arguments are found. Any
            // failure returns null, the same as a null value.
            Method m = cls.getMethod(getter);
            return m.invoke(this);
        } catch (Exception e) {
            return null;
        }
    }

    public Color getStrokeColor() {
        return strokeColor_;
    }

    public int getWidth() {
        return bbox_.width;
    }

    public int getX() {
        return bbox_.x;
    }

    public int getY() {
        return bbox_.y;
    }

    public int hashCode() {
        return id_;
    }

    public boolean isVisible() { return isVisible_; }

    // paint
    // Draws the object on the given graphics context.
    public abstract void paint(Graphics g);

    // Modifier methods
    public void setBBox(Rectangle r) {
        // The size and position setters change this Rectangle in place. It is the same object
        // passed in here and returned by getBBox.
        bbox_ = r;
    }
    public void setFillColor(Color color) {
        fillColor_ = color;
    }

    public void setHeight(int h) {
        bbox_.height = h;
    }

    // setID -- set the id of the drawn object
    public void setID(int id) {
        id_ = id;
    }

    public void setParent(DrawCanvas parent) {
        panel_ = parent;
    }

    public synchronized boolean setProperty(String property, Object value) {
        // Set a property of this object by invoking the class modifier
        // method.  This gives us extensibility, since objects are of subclass
        // 'X' can have attributes not known at compile time.
        // The modifier is looked up by the runtime class of 'value'.
        try {
            Class cls = this.getClass();
            Class valCls = value.getClass();
            String setter = "set"+property;
            // getMethod needs the exact parameter class. An Integer value looks for
            // setWidth(Integer), not setWidth(int), and so returns false. A null value also
            // returns false.
            Method m = cls.getMethod(setter, valCls);
            m.invoke(this, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean setProperty(String property, Object value, 
                                            Class type) 
    {
        // This is a more limited form of set, where the class of the object to 
        // pass to the modifier operation is given by the parameter 'type'.
        // This can be useful when setting a property to a particular type.
        // E.g. a property which should be stored as a double.
        try {
            Class cls = this.getClass();
            String setter = "set"+property;
            // Example: setProperty("Width", new Integer(5), int.class) finds setWidth(int), and
            // invoke unboxes the value.
            Method m = cls.getMethod(setter, type);
            m.invoke(this, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setStrokeColor(Color color) {
        strokeColor_ = color;
    }

    public void setVisible(boolean tf) {
        isVisible_ = tf;
    }

    public void setWidth(int w) {
        bbox_.width = w;
    }
    public void setX(int x) {
        bbox_.x = x;
    }
    public void setY(int y) {
        bbox_.y = y;
    }
}
