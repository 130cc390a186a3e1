/*
 * Runs queued actions on the calling thread until poll returns null, including actions queued
 * during draining.
 */
package com.pf.common.concurrent;

import java.util.Queue;

public final class QueueDrainer
{
    public static void drain(Queue<Runnable> queue) {

        for(;;) {
            Runnable action = queue.poll();

            if(action == null) {
                break;
            }

            // An exception thrown here ends the drain and leaves the remaining actions queued.
            action.run();
        }
    }
}
