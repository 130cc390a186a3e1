/*
 * Exposes an RxJava Observable that emits Activity instances to its subscribers.
 */
package com.torletro.youcammakeup;

import android.app.Activity;

import rx.Observable;

public interface ActivityProvider {
    Observable<Activity> getActivityStream();
}
