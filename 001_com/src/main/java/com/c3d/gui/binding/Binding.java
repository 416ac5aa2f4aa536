package com.c3d.gui.binding;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * A binding pairs an input, action, modifier and tag or id with a procedure. Any of these may be
 * null, and a null field matches anything in both equals and matches.
 */
public class Binding {
    // The enumeration of possible input event types.
    public static final String BUTTON1 = "button1";
    public static final String BUTTON2 = "button2";
    public static final String BUTTON3 = "button3";
    public static final String KEY = "key";
    public static final String MOTION = "motion";

    // The enumeration of possible actions.
    public static final String DRAG = "drag";
    public static final String RELEASE = "release";
    public static final String PRESS = "press";
    public static final String CLICK = "click";
    public static final String ENTER = "enter";
    public static final String LEAVE = "leave";

    // The enumeration of possible modifiers
    public static final String CONTROL = "control";
    public static final String DOUBLE = "double";

    /**
     * The string fields are always interned or null, because equals and matches compare them with
     * == and != rather than by value.
     */
    protected String input_ = null;
    protected String action_ = null;
    protected String modifier_ = null;
    protected Object tagOrId_ = null;
    protected BindProc proc_ = null;

    // Utility constructor that builds a Binding from a MouseEvent.
    // n.b. that modules other than Binding own the event processing
    // and in particular handle ENTER/LEAVE events.
    public Binding(MouseEvent e) {
        int id = e.getID();

        // MOUSE_MOVED is recorded as the action MOTION. Event ids not listed here, such as enter
        // and exit, leave action_ null.
        if (id == MouseEvent.MOUSE_MOVED) {
            action_ = MOTION;
        } else if (id == MouseEvent.MOUSE_DRAGGED) {
            action_ = DRAG;
        } else if (id == MouseEvent.MOUSE_RELEASED) {
            action_ = RELEASE;
        } else if (id == MouseEvent.MOUSE_PRESSED) {
            action_ = PRESS;
        } else if (id == MouseEvent.MOUSE_CLICKED) {
            action_ = CLICK;
        }

        int mod = e.getModifiers();
        // A double click takes precedence over control, so a control double click is recorded only
        // as DOUBLE.
        if (e.getClickCount() == 2)
            modifier_ = DOUBLE;
        else if ((mod & MouseEvent.CTRL_MASK) != 0)
            modifier_ = CONTROL;

        // Moves carry no button, so input_ stays null and matches any input. When several button
        // masks are set, the highest button wins.
        if (id != MouseEvent.MOUSE_MOVED) {
            if ((mod & MouseEvent.BUTTON3_MASK) != 0)
                input_ = BUTTON3;
            else if ((mod & MouseEvent.BUTTON2_MASK) != 0)
                input_ = BUTTON2;
            else if ((mod & MouseEvent.BUTTON1_MASK) != 0)
                input_ = BUTTON1;
        }
    }

    // Constructors that accept a variety of values.
    public Binding(String input, String action, String modifier,
                   int id, BindProc p) {
        // The id is boxed here; equals compares tagOrId_ by value, so two boxes of the same id
        // are equal there.
        this(input, action, modifier, new Integer(id), p);
    }
    public Binding(String input, String action, String modifier,
                   Object tagOrId, BindProc proc) {
        input_ = (input == null) ? null : input.intern();
        action_ = (action == null) ? null : action.intern();
        modifier_ = (modifier == null) ? null : modifier.intern();
        tagOrId_ = tagOrId;
        proc_ = proc;
    }

    // A binding equals another one if either (1) both have an attribute
    // and the attributes are equal, or (2) one of the bindings has
    // no value for the attribute in question.
    public boolean equals(Object bObj) {
        // Because null matches anything on either side, this relation is not transitive. tagOrId_
        // is compared by value and proc_ by reference.
        if (bObj instanceof Binding) {
            Binding b;
            b = (Binding)bObj;
            if (input_ != null && b.input_ != null &&
                input_ != b.input_) {
                return false;
            }
            if (action_ != null && b.action_ != null &&
                action_ != b.action_) {
                return false;
            }
            if (modifier_ != null && b.modifier_ != null &&
                modifier_ != b.modifier_) {
                return false;
            }
            if (tagOrId_ != null && b.tagOrId_ != null &&
                !tagOrId_.equals(b.tagOrId_)) {
                return false;
            }
            if (proc_ != null && b.proc_ != null &&
                proc_ != b.proc_) {
                return false;
            }
            // every comparison step succeeded.
            return true;
        } else {
            return false;
        }
    }

    // Returns the action bound to this event.
    public String getAction() {
        return action_;
    }

    // Returns the BindProc object that is to be executed for this
    // binding.  Null is returned if no procedure has been set.
    public BindProc getBindProc() {
        return proc_;
    }

    // Returns the modifier key for this binding.  A null is returned if
    // none has been set.
    public String getModifier() {
        return modifier_;
    }

    // Returns the tag or id that was bound to this event, or null if
    // none was set.
    public Object getTagOrId() {
        return tagOrId_;
    }

    // matches() is similar to equals, except that the tagOrId attribute
    // has three possible "states", i.e. having the attribute set, leaving
    // the attribute unset, and having the attribute be a tag (a wildcard).
    public boolean matches(Binding b, final TagSet tags) {
        // Here this is the event binding and b is a stored one. The strings compare as in equals.
        if (input_ != null && b.input_ != null &&
            input_ != b.input_) {
            return false;
        }
        if (action_ != null && b.action_ != null &&
            action_ != b.action_) {
            return false;
        }
        if (modifier_ != null && b.modifier_ != null &&
            modifier_ != b.modifier_) {
            return false;
        }
        // The tagOrId ids are handled slightly differently; they can point
        // to tags, in which case any tag match satisfies this condition.
        if (tagOrId_ != null && b.tagOrId_ != null) {
            // An Integer is an object id: the first object carrying that id tag must also carry
            // b's tag or id. hasTag compares with equals, so a stored string tag or a boxed id
            // matches by value.
            if (tagOrId_ instanceof Integer) {
                Enumeration e = tags.enumerateObjects(tagOrId_);
                // If the tagOrId is an integer which is the ID of
                // an object for which no tags have been set,
                // thats an immediate mismatch.
                if (!e.hasMoreElements())
                    return false;
                Object obj = e.nextElement();
                if (!tags.hasTag(b.tagOrId_, obj))
                    return false;
            } else {
                // Non-Integer values on the event side compare by reference.
                if (tagOrId_ != b.tagOrId_)
                    return false;
            }
        }
        if (proc_ != null && b.proc_ != null &&
            proc_ != b.proc_) {
            return false;
        }
        return true;
    }

    // Set the action bound to this event.
    public void setAction(String action) {
        // The setters take no null, since calling intern on a null argument throws
        // NullPointerException.
        action_ = action.intern();
    }

    // Set the input event type of this binding.
    public void setInput(String input) {
        input_ = input.intern();
    }

    // Set the modifier key to use in this binding.
    public void setModifier(String modifier) {
        modifier_ = modifier.intern();
    }

    // Set the tag or id to bound to this event.
    public void setTagOrId(Object obj) {
        tagOrId_ = obj;
    }

    public String toString() {
        // The modifier and the procedure are left out of this text.
        StringBuffer buf = new StringBuffer("(");
        buf.append(input_);
        buf.append(",");
        buf.append(action_);
        buf.append(",");
        buf.append(tagOrId_);
        buf.append(")");
        return buf.toString();
    }
}
