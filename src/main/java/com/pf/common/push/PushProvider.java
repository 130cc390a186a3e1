/*
 * Contract for a push source that can be started and can report whether it is on by default.
 */
package com.pf.common.push;

import android.content.Context;
import android.support.annotation.NonNull;

public interface PushProvider {

    public void start(@NonNull Context context);

    public boolean isDefaultEnabled(boolean isDth);

    @NonNull
    public String name();

}
