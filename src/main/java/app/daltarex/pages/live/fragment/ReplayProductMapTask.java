/*
 * Handles the product map download started by ReplayInfoTask. An empty body fails the promise with
 * the response's code and error. Otherwise the parsed map is stored and, if non-null, handed to
 * the media controller.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import ycl.livecore.model.Live;

class ReplayProductMapTask extends PromisedTask.TaskCallback<Object> {
    final ReplayInfoTask task;

    ReplayProductMapTask(ReplayInfoTask task) {
        this.task = task;
    }

    @Override
    protected void onResult(Object result) {
        onData((NetTask.TaskResult) result);
    }

    protected void onData(NetTask.TaskResult result) {
        if (TextUtils.isEmpty(result.body)) {
            fail(new PromisedTask.TaskError().setCode(result.code).setError(result.error));
            return;
        }
        task.fragment.replayProductMap = Model.parse(Live.GetStaticLiveInfoResponse.ReplayProductMap.class, result.body);
        // applyProductMap is also called on STATE_READY, so the markers are set whichever of the
        // two comes first.
        if (task.fragment.replayProductMap != null) {
            task.fragment.applyProductMap();
        }
    }
}
