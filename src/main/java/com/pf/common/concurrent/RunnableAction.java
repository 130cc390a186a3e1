/*
 * Lets an Rx Action0 run the Runnable held in its field.
 */
package com.pf.common.concurrent;

import rx.functions.Action0;

class RunnableAction implements Action0
{
    Runnable runnable;

    @Override
    public void call() {
        runnable.run();
    }
}
