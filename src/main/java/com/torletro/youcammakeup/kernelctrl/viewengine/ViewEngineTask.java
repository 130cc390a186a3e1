/*
 * Pairs a task id with its payload; the constructor is package-private, so only this package
 * creates tasks.
 */
package com.torletro.youcammakeup.kernelctrl.viewengine;

public class ViewEngineTask {
    public final long taskId;
    private TaskPayload payload = null;

    ViewEngineTask(long id, TaskPayload payload) {
        taskId = id;
        this.payload = payload;
    }

    public TaskPayload getPayload() { return payload; }
}
