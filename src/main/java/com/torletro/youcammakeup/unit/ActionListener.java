/*
 * Callback pair for reporting that an action was cancelled or failed.
 */
package com.torletro.youcammakeup.unit;

public interface ActionListener {

    void onCancel();

    void onFailure();

}
