/*
 * Static entry point for push handling. initialize optionally installs a handler and then starts
 * every provider in PfPushProviders. Providers and services reach the handler only through
 * getHandler, which swaps in the no-op handler while push is disabled. The nested types define the
 * handler, token and message contracts, plus a composite handler that fans work out to several
 * handlers.
 */
package com.pf.common.push;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public final class PushManager {
    /**
     * Process-wide handler shared by every provider and service; it starts as the no-op handler
     * until initialize supplies one.
     */
    private static PushHandler handler = PushHandler.DEFAULT;
    private static boolean enabled = true;

    /**
     * @param context context
     * @param handler replaces the current handler; the current one is kept if none is provided.
     */
    public static void initialize(@NonNull Context context, @Nullable PushHandler handler) {
        if (handler != null) {
            PushManager.handler = handler;
        }
        for (PushProvider provider : PfPushProviders.values()) {
            provider.start(context);
        }
    }

    /**
     * While push is off, messages and tokens go to the no-op handler: messages are reported as not
     * handled and nothing is shown.
     */
    public static void setEnabled(boolean enabled) {
        PushManager.enabled = enabled;
    }

    static PushHandler getHandler() {
        // The handler itself is kept while disabled, so enabling push again restores it without
        // another initialize call.
        return enabled ? handler : PushHandler.DEFAULT;
    }

    public interface PushHandler {
        PushHandler DEFAULT = new NoOpHandler();

        void onProviderToken(@NonNull PushProvider provider, TokenSource token);
        boolean handle(@NonNull PushProvider provider, Context context, PushMessage message);

        /**
         * Messages go to the handlers in iteration order and stop at the first one that returns
         * true; tokens go to every handler.
         */
        class CompositeHandler implements PushHandler {
            private final Iterable<PushHandler> handlers;
            public CompositeHandler(Iterable<PushHandler> handlers) {
                this.handlers = handlers;
            }
            @Override
            public boolean handle(@NonNull PushProvider provider, Context context, PushMessage message) {
                for (PushHandler h : handlers) {
                    if (h.handle(provider, context, message))
                        return true;
                }
                return false;
            }
            @Override
            public void onProviderToken(@NonNull PushProvider provider, TokenSource token) {
                for (PushHandler h : handlers) {
                    h.onProviderToken(provider, token);
                }
            }
        }

        class NoOpHandler implements PushHandler {
            @Override
            public boolean handle(@NonNull PushProvider provider, Context context, PushMessage message) {
                return false;
            }

            @Override
            public void onProviderToken(@NonNull PushProvider provider, TokenSource token) {
            }
        }
    }

    public interface TokenSource {
        /**
         * Adds no members; it only gives implementers such as the Firebase token service a class
         * to extend.
         */
        abstract class BaseTokenSource implements TokenSource {
        }

        @Nullable
        String getToken();
    }

    public interface PushMessage {

        String getTitle();

        String getBody();

        String getTicker();

        @Nullable
        Uri getLink();

        String getNid();

        String getIid();

        Object getRawData();

        Map<String, String> getData();

        String toJsonString();

        boolean isSilent();
    }

}
