/*
 * Holds a wake lock for the span of an Rx resource scope: Rx2Ops passes acquirer, a wrapCallable
 * result and releaser to Completable.using. acquirer reports whether it took the lock, and
 * Completable.using hands that flag to releaser, so the lock is released only when this guard
 * acquired it.
 */
package com.pf.common.rx;

import android.os.PowerManager;
import android.support.annotation.Nullable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public class WakeLockGuard {
  private final PowerManager.WakeLock wakeLock;
  final Callable<Boolean> acquirer = new Callable<Boolean>() {
    @Override
    public Boolean call() throws Exception {
      return tryAcquire();
    }

    Boolean tryAcquire() {
      boolean acquired;
      // A null lock or a failing acquire yields false instead of an error, so the wrapped work
      // still runs, just without the lock.
      if (wakeLock == null) {
        acquired = false;
      } else {
        try {
          wakeLock.acquire();
          acquired = true;
        } catch (Throwable t) {
          acquired = false;
        }
      }

      return acquired;
    }
  };
  final Consumer<Boolean> releaser = new Consumer<Boolean>() {
    @Override
    public void accept(Boolean success) throws Exception {
      if (success) {
        wakeLock.release();
      }
    }
  };

  WakeLockGuard(@Nullable PowerManager.WakeLock wakeLock) {
    this.wakeLock = wakeLock;
  }

  static <T> Function<Boolean, T> wrapCallable(final Callable<T> callable) {
    return new Function<Boolean, T>() {
      @Override
      public T apply(Boolean ignored) throws Exception {
        return callable.call();
      }
    };
  }
}
