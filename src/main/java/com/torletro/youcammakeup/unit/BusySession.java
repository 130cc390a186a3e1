/*
 * Handle for a busy state that ends when close is called. It redeclares close without a checked
 * exception, so try-with-resources needs no catch. EMPTY is a no-op session. Holder keeps at most
 * one session and closes and drops it on its own close, so a repeated close does nothing.
 */
package com.torletro.youcammakeup.unit;

import android.annotation.TargetApi;

import com.pf.common.utility.Log;

@TargetApi(19)
public interface BusySession extends AutoCloseable
{
    @Override
    public void close();

    public static final BusySession EMPTY = new BusySession()
    {
        @Override
        public void close()
        {

        }
    };

    public static final class Holder implements BusySession
    {

        private BusySession session;

        public void setSession(BusySession session)
        {
            // Replacing an open session only logs a warning with a stack trace; the old session is
            // not closed.
            if (hasSession())
                Log.warn("BusySession#Holder", "[set]", new IllegalStateException("Previous session is not closed."));
            this.session = session;
        }

        public boolean hasSession()
        {
            return session != null;
        }

        @Override
        public void close()
        {
            if (hasSession())
            {
                session.close();
                session = null;
            }
        }
    }
}
