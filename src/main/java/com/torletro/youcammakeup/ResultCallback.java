/*
 * Declares generic callbacks for a result, an error or a cancellation, each with its own type
 * parameter, plus a no-op adapter.
 */
package com.torletro.youcammakeup;

/**
 * Callbacks for final result notifications.
 */
@Deprecated
public interface ResultCallback<T_Result, T_Error, T_Cancel> {
    @Deprecated
    void onResult(T_Result resource);

    @Deprecated
    void onError(T_Error error);

    @Deprecated
    void onCancelled(T_Cancel cancel);

    /**
     * Its empty methods let callers override only the callbacks they need.
     */
    static class ResultCallbackAdapter<T_Result, T_Error, T_Cancel> implements ResultCallback<T_Result, T_Error, T_Cancel> {
        @Override
        public void onResult(T_Result resource) {
        }

        @Override
        public void onError(T_Error error) {
        }

        @Override
        public void onCancelled(T_Cancel cancel) {
        }
    }
}
