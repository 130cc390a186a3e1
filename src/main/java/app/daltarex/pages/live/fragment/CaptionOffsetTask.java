/*
 * Handles the caption offset download chained from ReplayMsgMapTask. An empty body fails the
 * promise with the response's code and error. Otherwise the body is parsed into the fragment's
 * captionOffsets and the replay messenger is built, so captions join the message timeline.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import ycl.livecore.model.Live;

class CaptionOffsetTask extends PromisedTask.TaskCallback<Object> {
    final ReplayMsgMapTask msgTask;

    CaptionOffsetTask(ReplayMsgMapTask task) {
        this.msgTask = task;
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

        msgTask.task.fragment.captionOffsets = Model.parseMap(Live.ReplayCaptionOffset.class, result.body);
        msgTask.task.fragment.initReplayMessenger();
    }
}
