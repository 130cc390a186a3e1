/*
 * Background job that runs a task only when the network is available, and otherwise fails it with
 * a no-connection error.
 */
package app.daltarex.model.network.downloader.task;

import com.pf.common.utility.CallbackTask;
import com.pf.common.utility.NetworkUtils;

import ycl.livecore.model.network.NetworkManager;

public class TaskExecutor extends CallbackTask<Void, Void, Void> {
    private final TaskBase task;

    public TaskExecutor(final TaskBase task) {
        super();
        this.task = task;
    }

    @Override
    protected Void compute(final Void... params) throws Throwable {
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                task.execute();
            } else {
                task.fail(new ResponseError(null, new NetworkManager.NoConnectionException()));
            }
        } catch (Exception e) {
            // Exceptions escaping execute also fail the task, so they reach the task's future
            // rather than the executor.
            task.fail(new ResponseError(null, e));
        }
        return null;
    }
}
