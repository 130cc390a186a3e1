/*
 * Declares a callback with one method that runs an action taking no arguments.
 */
package com.pf.common.android;

public interface Action {
    void perform();
}
