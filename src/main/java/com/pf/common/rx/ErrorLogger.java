/*
 * Provides one shared RxJava consumer that logs every throwable it receives as an error under a
 * fixed tag.
 */
package com.pf.common.rx;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

public final class ErrorLogger {
  public static final Consumer<Throwable> errorLogger = new Consumer<Throwable>() {
    @Override
    public void accept(Throwable throwable) {
      final String errorTag = "ErrorConsumers";
      Log.error(errorTag, "onError", throwable);
    }
  };
}
