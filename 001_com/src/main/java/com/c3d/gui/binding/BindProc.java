/*
 * Abstract callback a Binding holds; matched events invoke its execute().
 */
package com.c3d.gui.binding;

public abstract class BindProc {
    /**
     * Takes no arguments, so subclasses must receive event data beforehand.
     */
    public abstract void execute();
}
