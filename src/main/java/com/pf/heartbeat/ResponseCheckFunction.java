package com.pf.heartbeat;

import io.reactivex.functions.Function;

import retrofit2.Response;

/**
 * Passes the response on only when body() equals "success" exactly. The match is case-sensitive.
 */
final class ResponseCheckFunction implements Function<Response<String>, Response<String>>
{
    private static final ResponseCheckFunction INSTANCE = new ResponseCheckFunction();

    private ResponseCheckFunction() {}

    public static Function<Response<String>, Response<String>> getInstance()
    {
        return ResponseCheckFunction.INSTANCE;
    }

    @Override
    public Response<String> apply(final Response<String> response) throws Exception
    {
        final String rst = response.body();

        if (!"success".equals(rst))
        {
            // A null body() is reported with an empty message.
            throw new PfWorkManager.BadResponseTextException(null == rst ? "" : rst);
        }

        return response;
    }
}
