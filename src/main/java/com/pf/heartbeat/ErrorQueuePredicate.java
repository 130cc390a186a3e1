/*
 * Error filter bound to one queue: every test call passes that same queue instance, with the
 * current error, to PingClient.hasRetryLeft and returns its answer unchanged.
 */
package com.pf.heartbeat;

import io.reactivex.functions.Predicate;

import java.util.Queue;

/**
 * Delegates each error, together with its queue, to PingClient.hasRetryLeft.
 */
final class ErrorQueuePredicate implements Predicate<Throwable>
{
    /**
     * Raw type, held by reference, so whatever hasRetryLeft keeps in it carries over from one
     * error to the next.
     */
    private final Queue queue;

    private ErrorQueuePredicate(final Queue queue)
    {
        this.queue = queue;
    }

    public static Predicate<Throwable> create(final Queue queue)
    {
        return new ErrorQueuePredicate(queue);
    }

    @Override
    public boolean test(final Throwable error) throws Exception
    {
        return PingClient.hasRetryLeft(queue, error);
    }
}
