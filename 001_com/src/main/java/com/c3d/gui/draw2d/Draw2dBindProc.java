package com.c3d.gui.draw2d;

import com.c3d.gui.binding.BindProc;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The canvas calls init and then execute for every matching event, so the fields describe only the
 * latest event. One instance shared by several bindings is overwritten on each call.
 */
public abstract class Draw2dBindProc extends BindProc {
    // This class provides custom draw2d-specific implementations
    // of the 'init' and 'getProperty/setProperty' methods, which
    // are needed to associate the BindProc object with a particular
    // view in the system.

    // The 'execute' function is used to execute the operation
    // associated with the Binding.  This is generally done by
    // subclassing the Draw2dBindProc object and implementing the
    // 'execute' operation.
    public abstract void execute();
    
    // The canvas instance variable refers to the canvas to which
    // the Draw2dBindProc is bound.  This facilitates communication between
    // the canvas and the Draw2dBindProc.
    protected DrawCanvas canvas = null;

    // 'evt' is the MouseEvent that triggered execution of the procedure.
    protected MouseEvent evt = null;

    // The obj reference refers to the DrawObject which the bindproc
    // is binding to.
    protected DrawObject obj = null;

    // The (x,y) values represent the position of the event.
    protected int x = 0;
    protected int y = 0;

    // This method is used by the BindProc object to query the underlying
    // canvas for values associated with a particular key.  
    public Object getProperty(Object property) {
        // Defer to the DrawCanvas which contains the key/value pairs
        if (obj != null) {
            // Reads the canvas properties, not the object's own, through the object's parent.
            // Returns null until init has set an object.
            return obj.getParent().getProperty(property);
        } else {
            return null;
        }
    }

    // This method is used by the canvas to initialize the Draw2dBindProc
    // object with information specific to the event.
    protected void init(MouseEvent evt, DrawObject obj) {
        // obj must be non-null, and canvas is taken from its parent. x and y are the event point
        // in the canvas's own coordinates.
        Point p = evt.getPoint();
        this.evt = evt;
        this.obj = obj;
        this.canvas = obj.getParent();
        x = p.x;
        y = p.y;
    }

    // This method is used by the BindProc object to set a value
    // associated with the object.
    public void setProperty(Object property, Object value) {
        // Forward the property up to the canvas.
        if (obj != null) {
            // Does nothing before init.
            obj.getParent().setProperty(property, value);
        }
    }
}
