/*
 * Checked exception for image errors whose toString gives only the message.
 */
package com.c3d.image.hips;

public class HipsException extends java.lang.Exception
{
    HipsException() {
        err_ = "";
    }
    HipsException(String s) {
        super(s);
        err_ = s;
    }
    public String toString() {
        return err_;
    }
    private String err_;
};
