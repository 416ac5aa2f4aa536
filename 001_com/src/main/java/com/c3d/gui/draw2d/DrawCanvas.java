package com.c3d.gui.draw2d;

import com.c3d.gui.binding.Binding;
import com.c3d.gui.binding.BindingSet;
import com.c3d.gui.binding.TagSet;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.UnaryFunction;
import com.objectspace.jgl.algorithms.Applying;
import com.objectspace.jgl.util.ReverseIterator;
import javax.swing.JComponent;
import javax.swing.JPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;

// The DrawCanvas maintains the collection of objects, and catches events
// and dispatching them.  In general event handling occurs in the following
// sequence:
//      1. Maybe look to see if we generated a mouse event which would
//         generate an ENTER or LEAVE class binding.
//      2. Look to see which object the mouse is over via reverse
//         iteration.
//      3. If the current object is non-null, construct a binding and
//         execute it.

public class DrawCanvas extends JPanel 
    implements MouseListener, MouseMotionListener 
{

    // The instance variables...
    protected DList items_ = new DList();       // The list of items...
    /**
     * Ids only grow and are never reused, even when create gets null or fails.
     */
    protected int id_ = 0;                      // The id of the next object.
    protected TagSet tags_ = new TagSet();  // Tags on the various objects.
    protected BindingSet bindings_ = new BindingSet();
    /**
     * The object that last received ENTER; all bound events are routed to it.
     */
    protected DrawObject currentObj = null;

    // 'properties_' is a hashtable containing arbitrary objects that
    // can be stuffed away for later retrieval by bindprocs.
    protected Hashtable properties_ = new Hashtable();

    // textAction : This is a procedure that is executed when a text message
    // is generated.  This can be used, for example, to place information about
    // cursor location from a c3d, etc.
    public interface TextMessageAction {
        public void execute(String msg);
    }
    
    private TextMessageAction textAction_ = null;

    public DrawCanvas() {
        this(new Dimension(200,200));
    }

    // Constructor
    public DrawCanvas(Dimension d) {
        this.setPreferredSize(d);
        this.setVisible(true);
        this.setOpaque(true);
        this.setAutoscrolls(true);

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    // addTag 
    // Make tags applied to an object or the set of objects associated
    // with the given tag visible by the new name.
    // return the number of new tags applied.
    public synchronized int addTag(String tag, Object tagOrId) 
    {
        // A DrawObject is tagged directly and counts as 1 even if it already had the tag. Anything
        // else is taken as a tag or boxed id, and only newly added pairs are counted.
        if (tagOrId instanceof DrawObject) {
            tags_.addTag(tag, tagOrId);
            return 1;
        } else {
            int nSet = 0;
            Enumeration e = tags_.enumerateObjects(tagOrId);
            while (e.hasMoreElements()) {
                Object obj = e.nextElement();
                if (tags_.addTag(tag, obj))
                    nSet += 1;
            }
            return nSet;
        }
    }

    // bind
    // The binding stuff is at the heart of the drawing widget, but is
    // pretty much invisible to the actual interface.

    public synchronized void bind(Binding binding) {
        // A null procedure removes every stored binding equal to this one, and null fields match
        // anything.
        if (binding.getBindProc() != null) 
            bindings_.addBinding(binding);
        else
            // This binding has a null procedure value, so delete the
            // entry in the binding set.
            bindings_.delBinding(binding);
    }
    public void bind(String input, String action, String modifier, 
                     int id, Draw2dBindProc p) 
    {
        // The boxed id resolves through the object's id tag when events are matched.
        Binding binding = new Binding(input, action, modifier, id, p);
        bind(binding);
    }

    public void bind(String input, String action, String modifier, 
                     String tag, Draw2dBindProc p) 
    {
        Binding binding = new Binding(input, action, modifier, tag, p);
        bind(binding);
    }
        
    // create
    public synchronized int create(DrawObject obj) {
        // Taken before the null check, so a null obj still uses up an id.
        int id = id_++;

        if (obj == null) 
            return -1;

        try {
            obj.setID(id);
            obj.setParent(this);
            items_.pushBack(obj);
            // The boxed id tag lets an int id find this object through tags_.
            tags_.addTag(new Integer(id), obj);
            return id;
        }
        catch (Exception e) {
            return -1;
        }
    }
    public synchronized int create(DrawObject obj, String[] tags) {
        int id = create(obj);
        if (id != -1) {
            int i;
            // tags must be a non-null array; null entries are skipped.
            for (i=0; i<tags.length; i++) {
                if (tags[i] != null)
                    tags_.addTag(tags[i].intern(), obj);
            }
            return id;
        } else {
            return id;
        }

    }

    // createFront
    public synchronized int createFront(DrawObject obj) {
        int id = id_++;

        if (obj == null)
            return -1;

        try {
            obj.setID(id);
            obj.setParent(this);
            // The front of the list is painted first and hit-tested last, so this object sits
            // beneath the others.
            items_.pushFront(obj);
            tags_.addTag(new Integer(id), obj);
            return id;
        }
        catch (Exception e) {
            System.out.println("Object create failed: " + e);
            return -1;
        }
    }

    // delTag(tag, tagOrId)
    // delete the given tag from the object specified by tagOrId
    public synchronized int delTag(String tag, Object tagOrId) {
        int nSet = 0;
        // tagOrId must be a tag or boxed id. A DrawObject is not a key here and yields 0.
        Enumeration e = tags_.enumerateObjects(tagOrId);
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            if (tags_.delTag(tag, obj))
                nSet += 1;
        }
        return nSet;
    }

    // destroy -- remove the objects all additional tags applied to it from
    // the database, and remove the object from the items_ list.
    public synchronized void destroy(DrawObject obj) 
    {
        // Bindings naming this object stay in the binding set. items_.remove finds the object by
        // id through DrawObject.equals.
        tags_.clearObject(obj);
        items_.remove(obj);
    }

    // executeBinding
    // execute the bindings associated with the given binding object.
    protected void executeBinding(Binding binding, 
                                  final DrawObject currentObj,
                                  final MouseEvent evt) 
    {
        // Procedures run in binding insertion order. Each gets init before execute, and an
        // exception in one is printed without stopping the rest.
        DList matches = bindings_.matchBinding(binding, tags_);
        Applying.forEach(matches, new UnaryFunction() {
            public Object execute(Object obj) {
                Binding bind = (Binding)obj;
                Draw2dBindProc p = (Draw2dBindProc)bind.getBindProc();
                if (p != null) {
                    try {
                        p.init(evt, currentObj);
                        p.execute();
                    }
                    catch (Exception e) {
                        System.out.println("Exception in executeBinding: " 
                                           + e);
                    }
                }
                return null;
            }
        });
    }

    // These methods make it possible to query properties: either those of
    // the object with the given id, or those of the canvas itself.  Canvas
    // properties are not associated with any particular object...
    public Object getProperty(int id, String property) {
        Integer idInt = new Integer(id);

        // The id resolves through the id tag added by create. Returns null for an unknown id.
        Enumeration e = tags_.enumerateObjects(idInt);
        if (e.hasMoreElements()) {
            DrawObject obj = (DrawObject)e.nextElement();
            return obj.getProperty(property);
        } else {
            return null;
        }
    }

    public Object getProperty(Object key) {
        return properties_.get(key);
    }

    //handleEvent()
    //Handle the given event
    protected void handleEvent(MouseEvent evt) 
    {
        // Items are walked from the end because later items are painted on top.
        DrawObject newObj = null;
        Binding b = new Binding(evt);
        Point evtPoint = evt.getPoint();

        // Iterate backwards through the list of items looking for the
        // first item which contains the click point.
        for (ReverseIterator it = new ReverseIterator(items_.end()); 
             it.hasMoreElements(); )
        {
            DrawObject obj = (DrawObject)it.nextElement();
            if (!obj.contains(evtPoint))
                // We don't contain the point
                continue;

            // We found the "topmost" object
            if (obj != currentObj) 
                newObj = obj;
            // newObj stays null when the pointer is over currentObj or over no object at all.
            break;
        }

        // At this point, if newObj <> null we need to generate a
        // "leave" on the old current object and an "enter" on the
        // new current object.
        //
        // If this was a Drag event then we forgo doing the enter/leave
        // op...
        if (evt.getID() != MouseEvent.MOUSE_DRAGGED) {
            // Drags skip ENTER and LEAVE, so currentObj keeps the events. Moving onto another
            // object or onto empty canvas makes currentObj leave.
            if (currentObj != null && (newObj != null || !currentObj.contains(evtPoint))) {
                // We need to generate a leave on the current obj
                Binding leave = new Binding(null, Binding.LEAVE, null, 
                                            new Integer(currentObj.getID()),
                                            null);
                // The leave binding has null input and procedure, so it matches stored bindings of
                // any input and procedure.
                executeBinding(leave, currentObj, evt);
                currentObj = null;
            }

            // If there is a new object, generation an "ENTER" event.
            if (newObj != null && newObj != currentObj) {
                Binding enter = new Binding(null, Binding.ENTER, null,
                                            new Integer(newObj.getID()),
                                            null);
                // currentObj is set before ENTER runs, so later events are routed to the new
                // object.
                currentObj = newObj;
                executeBinding(enter, currentObj, evt);
            }
        }

        if (currentObj != null) {
            // The event is tagged with currentObj's id even when a drag has left it.
            b.setTagOrId(new Integer(currentObj.getID()));
            executeBinding(b, currentObj, evt);
            // repaint the widget....
            this.repaint();
        }
    }

    // Return an enumeration containing all items in this.
    public Enumeration items() {
        // A live view of the item list.
        return items_.elements();
    }

    // mouse interface routines.

    public void mouseClicked(MouseEvent e) {
        handleEvent(e);
    }
    public void mouseDragged(MouseEvent e) {
        handleEvent(e);
    }
    /**
     * Canvas-level enter and exit are ignored; per-object ENTER and LEAVE come from handleEvent.
     */
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }
    public void mouseMoved(MouseEvent e) {
        handleEvent(e);
    }
    public void mousePressed(MouseEvent e) {
        handleEvent(e);
    }
    public void mouseReleased(MouseEvent e) {
        handleEvent(e);
    }
    // Paint --
    // The paint method is the obvious one; draw each item when we
    // we paint.
    public void paint(Graphics g) 
    {
        // The preferred size is refreshed on every paint. super.paint fills the opaque background,
        // then items are drawn in list order, later ones over earlier ones.
        resize();
        super.paint(g);
        DListIterator it;
        for (it = items_.begin(); !it.equals(items_.end()); it.advance()) {
            DrawObject o = (DrawObject)it.get();
            o.paint(g);
        }
    }

    // Remove a canvas property.  
    // see setProperty.

    public void removeProperty(String key) {
        properties_.remove(key);
    }

    // resize()
    // This method forces the canvas to recompute its bounding box
    public void resize() 
    {
        // Starting at (0,0,1,1) keeps the origin inside the size. Example: one item at
        // (50,60,10,10) gives a union of (0,0,60,70) and a preferred size of 60x70.
        Rectangle r = new Rectangle(0, 0, 1, 1);
        for (Enumeration e = items_.elements(); e.hasMoreElements(); ) {
            DrawObject obj = (DrawObject)e.nextElement();

            r = r.union(obj.getBBox());
        }
        this.setPreferredSize(r.getSize());
    }

    // setMessageProc -- set a procedure which is executed when a text message
    // is generated.
    public void setMessageProc(TextMessageAction p) {
        textAction_ = p;
    }

    // setProperty
    // These methods allow more general associations between key and values.
    // These associations are not tied to a particular object...
    public void setProperty(Object key, Object value) {
        properties_.put(key, value);
    }

    // set a property on an entire tag or id
    // Returns the number of object to which this objects applied.
    public int setProperty(Object tagOrId, String property, Object value) {
        // Counts only the objects whose reflective setter succeeded.
        Enumeration e = tags_.enumerateObjects(tagOrId);
        int nSet = 0;
        while (e.hasMoreElements()) {
            DrawObject obj = (DrawObject)e.nextElement();
            if (obj.setProperty(property, value))
                nSet += 1;
        }
        return nSet;
    }

    // textMessage
    // Schedule a text messages for display.
    public void textMessage(String s) {
        // With no message procedure set, messages are dropped.
        if (textAction_ != null)
            textAction_.execute(s);
    }
}
