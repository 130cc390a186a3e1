package com.pf.common.rx;

import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.pf.common.utility.Exceptions;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

public final class Rx2Ops {
  private static final Consumer<Throwable> errorLogger = new Consumer<Throwable>() {
    @Override
    public void accept(Throwable throwable) throws Exception {
      Log.debug("Rx2Ops", "", throwable);
    }
  };

  /**
   * Any throwable from the callable, checked or not, is handed to Exceptions.propagate and
   * rethrown, so callers need no throws clause.
   */
  @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
  private static <T> T callUnchecked(Callable<T> callable) {
    try {
      return callable.call();
    } catch (Throwable e) {
      throw Exceptions.propagate(e);
    }
  }

  public enum OnCompletable {
    ;

    /**
     * Wraps the {@link Completable} supplied by {@code completion} so that {@code wakeLock} is held while it runs.
     * If {@code wakeLock} {@code == null}, {@code completion} is called immediately on the current thread.
     *
     * @param wakeLock   The wake lock to hold, can be {@code null}
     * @param completion Supplies the completable to run
     * @return The wrapped completable
     */
    @SuppressWarnings("UnusedDeclaration")
    public static Completable completeWithLock(@Nullable PowerManager.WakeLock wakeLock, Callable<Completable> completion) {
      final Completable strategy;

      // With no lock, completion runs right away on the calling thread, not at subscription, and
      // its exceptions surface from this method.
      if (wakeLock == null) {
        strategy = callUnchecked(completion);
      } else {
        WakeLockGuard wakeLockGuard = new WakeLockGuard(wakeLock);

        // Each subscription acquires the lock and then releases it once. With eager set to true,
        // the release runs before downstream sees completion or error.
        strategy = Completable.using(wakeLockGuard.acquirer, WakeLockGuard.wrapCallable(completion), wakeLockGuard.releaser, true);
      }
      return strategy;
    }
  }
}
