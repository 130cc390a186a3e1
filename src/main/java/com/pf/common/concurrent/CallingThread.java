package com.pf.common.concurrent;

import com.pf.common.AppContext;

import java.util.concurrent.Executor;

/**
 * Common execution environments. MAIN posts to the main thread, ANY runs on the calling thread.
 */
public enum CallingThread implements Executor
{
    MAIN {
        @Override
        public void execute(Runnable command) {
            AppContext.post(command);
        }
    },

    /**
     * Runs before execute() returns, on the caller's thread, and exceptions reach the caller.
     */
    ANY {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }
}
