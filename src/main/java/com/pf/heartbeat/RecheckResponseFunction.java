/*
 * Response check for the recheck path. It hands each response to PingClient.checkResponse and
 * returns whatever that method returns, or lets its exception through.
 */
package com.pf.heartbeat;

import io.reactivex.functions.Function;

import retrofit2.Response;

/**
 * Stateless singleton. It passes each response through PingClient.checkResponse.
 */
final class RecheckResponseFunction implements Function<Response<String>, Response<String>>
{
    /**
     * Holds no fields, so the single instance can be used by any number of chains at once.
     */
    private static final RecheckResponseFunction INSTANCE = new RecheckResponseFunction();

    private RecheckResponseFunction() {}

    public static Function<Response<String>, Response<String>> getInstance()
    {
        return RecheckResponseFunction.INSTANCE;
    }

    @Override
    public Response<String> apply(final Response<String> response) throws Exception
    {
        // An exception thrown here fails the stream that applies this function.
        return PingClient.checkResponse(response);
    }
}
