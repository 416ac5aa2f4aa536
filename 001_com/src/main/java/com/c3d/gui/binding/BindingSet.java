package com.c3d.gui.binding;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.algorithms.Filtering;

public class BindingSet {
    // The BindingSet is simply a list of bindings.
    private DList bindings_ = new DList();

    // Add a binding to the set of bindings.
    public void addBinding(Binding binding) {
        // Duplicates are kept, and each copy fires on its own.
        bindings_.pushBack(binding);
    }

    // Remove a binding from the set of bindings.
    public int delBinding(Binding binding) {
        // A binding with null fields can equal several stored entries; returns the count from
        // DList.remove.
        return bindings_.remove(binding);
    }

    // Find the bindings in the set which match the given binding with the
    // given tag set.
    public DList matchBinding(final Binding binding, final TagSet tags) {
        // Returns a new list of the stored bindings that the event binding matches, in insertion
        // order.
        return (DList)Filtering.select(bindings_, new UnaryPredicate() {
            public boolean execute(Object obj) {
                Binding b;
                b = (Binding)obj;
                return binding.matches(b, tags);
            }
        });
    }
}
