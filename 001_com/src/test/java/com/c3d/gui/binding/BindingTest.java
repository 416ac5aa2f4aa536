/*
 * Tests Binding.matches, where an event's id is resolved through a TagSet to its tags,
 * BindingSet's choice of matching bindings, and TagSet's tag-to-object and object-to-tag mappings.
 */
package com.c3d.gui.binding;

import static org.junit.Assert.*;

import com.objectspace.jgl.DList;

import org.junit.Test;

public class BindingTest {
    /**
     * Two separate no-op procedures, so identity checks can tell bindings apart.
     */
    static final BindProc P = new BindProc() { public void execute() { } };
    static final BindProc Q = new BindProc() { public void execute() { } };

    @Test
    public void matchesResolvesIdsThroughTags() {
        TagSet tags = new TagSet();
        Object obj = "object";
        tags.addTag(new Integer(3), obj);
        tags.addTag("red", obj);
        // The event is a button 1 press on id 3, which the tags link to the same object as "red".
        Binding event = new Binding(Binding.BUTTON1, Binding.PRESS, null, 3, null);

        assertTrue(event.matches(new Binding(Binding.BUTTON1, Binding.PRESS, null, "red", P), tags));
        // A binding with every field null matches any event.
        assertTrue(event.matches(new Binding(null, null, null, (Object) null, P), tags));
        assertFalse(event.matches(new Binding(Binding.BUTTON1, Binding.PRESS, null, "blue", P), tags));
        assertFalse(event.matches(new Binding(Binding.BUTTON2, Binding.PRESS, null, "red", P), tags));
        // Id 9 has no tags, so a tag binding cannot match it.
        assertFalse(new Binding(null, Binding.PRESS, null, 9, null)
                    .matches(new Binding(null, null, null, "red", P), tags));
        // other event tags compare by reference
        assertTrue(new Binding(null, null, null, "red", null)
                   .matches(new Binding(null, null, null, "red", P), tags));
    }

    @Test
    public void setSelectsOnlyTheMatchingBindings() {
        BindingSet set = new BindingSet();
        Binding a = new Binding(Binding.BUTTON1, Binding.PRESS, null, "t", P);
        Binding b = new Binding(Binding.BUTTON1, Binding.DRAG, null, "t", Q);
        // b is added first but differs in its event type, so only a may come back; front and back
        // both being a means one result.
        set.addBinding(b);
        set.addBinding(a);
        DList m = set.matchBinding(new Binding(Binding.BUTTON1, Binding.PRESS, null, (Object) null, null), new TagSet());
        assertSame(a, m.front());
        assertSame(a, m.back());
    }

    @Test
    public void tagSetKeepsBothDirections() {
        TagSet tags = new TagSet();
        assertTrue(tags.addTag("a", "x"));
        // Adding an existing tag-object pair returns false, as does deleting a missing one.
        assertFalse(tags.addTag("a", "x"));
        tags.addTag("b", "x");
        tags.addTag("a", "y");
        assertTrue(tags.delTag("a", "x"));
        assertFalse(tags.delTag("a", "x"));
        assertFalse(tags.hasTag("a", "x"));
        assertEquals("y", tags.enumerateObjects("a").nextElement());
        // Clearing x removes it from every tag and drops all its tags, so b becomes empty.
        tags.clearObject("x");
        assertFalse(tags.enumerateObjects("b").hasMoreElements());
        assertFalse(tags.enumerateTags("x").hasMoreElements());
    }
}
