/*
 * Receives a view engine's cancellations, finished tasks and messages, each with an opaque reserve
 * argument.
 */
package com.torletro.youcammakeup.kernelctrl.viewengine;

public interface ViewEngineCallback {
    void onCancel(ViewEngine.TaskCancelType cancelType, String func, Object reserve);
    void onResult(ViewEngineTask task, Object reserve);
    void onMessage(String msg, Object reserve);
}
