/*
 * Deferred source for the CN notification request: each call stamps the work's reference time into
 * its params and hands them to PingClient.fetchInit.
 */
package com.pf.heartbeat;

import java.util.Map;
import java.util.concurrent.Callable;

final class CnNotificationRequestCallable implements Callable<Object>
{
    private final PfWorkManager.Work workItem;

    private CnNotificationRequestCallable(final PfWorkManager.Work item)
    {
        workItem = item;
    }

    public static Callable<Object> create(final PfWorkManager.Work item)
    {
        return new CnNotificationRequestCallable(item);
    }

    @Override
    public Object call() throws Exception
    {
        final Map<String, String> params = workItem.getParams();

        // Runs on every subscription, so each attempt carries whatever getRefTime returns at that
        // moment; the concatenation turns it into text.
        params.put("_reftime", "" + workItem.getConfig().getRefTime());

        // The caller passes this Callable to Observable.defer through a raw cast, so the returned
        // object is used as its ObservableSource.
        return PingClient.fetchInit(params);
    }
}
