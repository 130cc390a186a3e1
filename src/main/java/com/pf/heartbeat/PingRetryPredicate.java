/*
 * Retry rule for the ping chain: it records each failure in the shared params and allows retries
 * while the count stays at three or less.
 */
package com.pf.heartbeat;

import io.reactivex.functions.BiPredicate;

import java.util.Map;

final class PingRetryPredicate implements BiPredicate<Integer, Throwable>
{
    private final Map params;

    private PingRetryPredicate(final Map params)
    {
        this.params = params;
    }

    public static BiPredicate<Integer, Throwable> create(final Map params)
    {
        return new PingRetryPredicate(params);
    }

    @Override
    public boolean test(final Integer tries, final Throwable error) throws Exception
    {
        // The retried request reads this map, so it goes out with the formatted try count and
        // error; a later failure overwrites the entry.
        params.put("_retry", PfWorkManager.formatError(tries, error));

        // RxJava passes 1 for the first failure, so failures 1 to 3 resubscribe and the fourth
        // ends the chain: four attempts at most.
        return tries <= 3;
    }
}
