/*
 * Deferred notification ping: each call stamps the reference time into the work's params and
 * returns an Observable that pings with them. The Observable passes a response through only if its
 * body checks out, and retries on failure.
 */
package com.pf.heartbeat;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.Callable;

final class NotificationRequestCallable implements Callable<Object>
{
    private final PfWorkManager.Work workItem;

    private NotificationRequestCallable(final PfWorkManager.Work item)
    {
        workItem = item;
    }

    public static Callable<Object> create(final PfWorkManager.Work item)
    {
        return new NotificationRequestCallable(item);
    }

    @Override
    public Object call() throws Exception
    {
        final Map<String, String> params = workItem.getParams();

        // Written on each subscription, so a repeated request carries the value getRefTime returns
        // then.
        params.put("_reftime", "" + workItem.getConfig().getRefTime());

        // PingCallable and PingRetryPredicate share this one params map. On each retry, defer
        // calls the same PingCallable again, so the resent request carries the "_retry" entry the
        // predicate has just written. A body other than "success" fails in ResponseCheckFunction
        // and also triggers a retry.
        return Observable.defer
        (
            (Callable) PingCallable.create(params)
        )
        .map
        (
            ResponseCheckFunction.getInstance()
        )
        .retry
        (
            PingRetryPredicate.create(params)
        );
    }
}
