/*
 * Drives DrawCanvas with synthetic mouse events and records, through bound procedures, which
 * object each event reached: the topmost object under the pointer, enter and leave as the pointer
 * crosses objects, tag and id bindings, unbinding, destruction and properties.
 */
package com.c3d.gui.draw2d;

import static org.junit.Assert.*;

import com.c3d.gui.binding.Binding;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.Test;

public class DrawCanvasTest {

    /**
     * Logs its name and the id of the object the canvas handed it, so a test can see which object
     * and which binding fired.
     */
    static class Recorder extends Draw2dBindProc {
        final String name;
        final Vector log;
        Recorder(String name, Vector log) { this.name = name; this.log = log; }
        public void execute() { log.addElement(name + ":" + obj.getID()); }
    }

    static MouseEvent event(DrawCanvas c, int id, int x, int y) {
        // Moves carry no button mask and every other event carries button 1, so button bindings
        // match only presses and drags.
        int mods = id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK;
        return new MouseEvent(c, id, 0L, mods, x, y, 1, false);
    }

    @Test
    public void pressAndDragGoToTheTopmostObject() {
        final DrawCanvas c = new DrawCanvas();
        EllipseObject under = new EllipseObject(0, 0, 50, 50);
        // Created later, top lies over under, and (15, 15) falls within both.
        EllipseObject top = new EllipseObject(10, 10, 20, 20);
        int idUnder = c.create(under);
        int idTop = c.create(top);
        Vector log = new Vector();
        c.bind(Binding.BUTTON1, Binding.PRESS, null, "shape", new Recorder("press", log));
        c.bind(Binding.BUTTON1, Binding.DRAG, null, "shape", new Draw2dBindProc() {
            // The drag procedure moves its object to the pointer, so only top moving shows that
            // the drag went to the object that was pressed.
            public void execute() { obj.setX(x); }
        });
        c.addTag("shape", under);
        c.addTag("shape", top);

        c.mousePressed(event(c, MouseEvent.MOUSE_PRESSED, 15, 15));
        assertEquals("press:" + idTop, log.lastElement());
        c.mouseDragged(event(c, MouseEvent.MOUSE_DRAGGED, 40, 15));
        assertEquals(40, top.getX());
        assertEquals(0, under.getX());
        assertNotEquals(idUnder, idTop);
    }

    @Test
    public void enterAndLeaveFollowThePointerBetweenObjects() {
        DrawCanvas c = new DrawCanvas();
        int a = c.create(new EllipseObject(0, 0, 10, 10));
        int b = c.create(new EllipseObject(20, 0, 10, 10));
        Vector log = new Vector();
        c.bind(null, Binding.ENTER, null, "all", new Recorder("enter", log));
        c.bind(null, Binding.LEAVE, null, "all", new Recorder("leave", log));
        // Tags attached by Integer id, not by object reference.
        c.addTag("all", new Integer(a));
        c.addTag("all", new Integer(b));

        c.mouseMoved(event(c, MouseEvent.MOUSE_MOVED, 5, 5));
        // The second move stays inside a and fires nothing.
        c.mouseMoved(event(c, MouseEvent.MOUSE_MOVED, 6, 5));
        c.mouseMoved(event(c, MouseEvent.MOUSE_MOVED, 25, 5));
        // Crossing from a to b gives leave for a before enter for b.
        assertEquals("[enter:" + a + ", leave:" + a + ", enter:" + b + "]", log.toString());

        // onto empty canvas: b is left, a press there reaches no object, and coming back enters
        c.bind(Binding.BUTTON1, Binding.PRESS, null, "all", new Recorder("press", log));
        log.removeAllElements();
        c.mouseMoved(event(c, MouseEvent.MOUSE_MOVED, 50, 50));
        // A press over empty canvas reaches no object and logs nothing.
        c.mousePressed(event(c, MouseEvent.MOUSE_PRESSED, 50, 50));
        c.mouseMoved(event(c, MouseEvent.MOUSE_MOVED, 25, 5));
        assertEquals("[leave:" + b + ", enter:" + b + "]", log.toString());
    }

    @Test
    public void tagBindingFiresForEveryTaggedObjectAndIdBindingForOne() {
        DrawCanvas c = new DrawCanvas();
        // Tags can be given at creation as an array.
        int a = c.create(new EllipseObject(0, 0, 10, 10), new String[] {"dot"});
        int b = c.create(new EllipseObject(20, 0, 10, 10), new String[] {"dot"});
        Vector log = new Vector();
        c.bind(Binding.BUTTON1, Binding.PRESS, null, "dot", new Recorder("tag", log));
        // An int id binds to that one object only.
        c.bind(Binding.BUTTON1, Binding.PRESS, null, b, new Recorder("id", log));

        c.mousePressed(event(c, MouseEvent.MOUSE_PRESSED, 5, 5));
        c.mousePressed(event(c, MouseEvent.MOUSE_PRESSED, 25, 5));
        // The press on b fires the tag binding before the id binding.
        assertEquals("[tag:" + a + ", tag:" + b + ", id:" + b + "]", log.toString());

        // a binding with no procedure removes the matching ones
        c.bind(new Binding(Binding.BUTTON1, Binding.PRESS, null, "dot", null));
        log.removeAllElements();
        c.mousePressed(event(c, MouseEvent.MOUSE_PRESSED, 5, 5));
        assertTrue(log.isEmpty());
        // and so does one for the same id
        c.bind(Binding.BUTTON1, Binding.PRESS, null, b, null);
        c.mousePressed(event(c, MouseEvent.MOUSE_PRESSED, 25, 5));
        assertTrue(log.isEmpty());
    }

    @Test
    public void destroyAndCreateFrontChangeWhatIsHit() {
        DrawCanvas c = new DrawCanvas();
        EllipseObject a = new EllipseObject(0, 0, 10, 10);
        EllipseObject front = new EllipseObject(0, 0, 10, 10);
        int ia = c.create(a, new String[] {"red", "round"});
        // Both objects cover the same area, yet the first press below reaches a, not the object
        // from createFront.
        int ib = c.createFront(front);
        Vector log = new Vector();
        // A null tag binds to every object.
        c.bind(Binding.BUTTON1, Binding.PRESS, null, (String) null, new Recorder("p", log));

        c.mousePressed(event(c, MouseEvent.MOUSE_PRESSED, 5, 5));
        assertEquals("p:" + ia, log.lastElement());
        c.destroy(a);
        // a destroyed object keeps none of its tags
        assertEquals(0, c.setProperty("red", "FillColor", java.awt.Color.red));
        assertEquals(0, c.setProperty("round", "FillColor", java.awt.Color.red));
        c.mouseMoved(event(c, MouseEvent.MOUSE_MOVED, 5, 5));
        c.mousePressed(event(c, MouseEvent.MOUSE_PRESSED, 5, 5));
        assertEquals("p:" + ib, log.lastElement());
        assertFalse(c.items().nextElement() == a);
        // create returns -1 for a null object.
        assertEquals(-1, c.create(null));
    }

    @Test
    public void propertiesOfCanvasAndObjects() {
        final DrawCanvas c = new DrawCanvas();
        int id = c.create(new EllipseObject(3, 4, 10, 12));
        c.bind(Binding.BUTTON1, Binding.PRESS, null, id, new Draw2dBindProc() {
            // The procedure writes the press's x into a canvas property.
            public void execute() { setProperty("last", new Integer(x)); }
        });
        c.mousePressed(event(c, MouseEvent.MOUSE_PRESSED, 7, 8));
        assertEquals(new Integer(7), c.getProperty("last"));
        assertEquals(new Integer(12), c.getProperty(id, "Height"));
        // An unknown id gives null.
        assertNull(c.getProperty(id + 5, "Height"));
        assertEquals(1, c.setProperty(new Integer(id), "FillColor", java.awt.Color.red));
        // FillColor is set on one object, but Width is not changed through setProperty.
        assertEquals(0, c.setProperty(new Integer(id), "Width", new Integer(1)));
        c.removeProperty("last");
        assertNull(c.getProperty("last"));
    }
}
