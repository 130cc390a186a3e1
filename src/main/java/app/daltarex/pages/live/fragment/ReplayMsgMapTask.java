/*
 * Handles the message map download started by ReplayInfoTask and decides what runs next. The
 * parsed offsets are stored. Then either the caption offset map is fetched, and CaptionOffsetTask
 * builds the messenger afterwards, or the messenger is built at once.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import app.daltarex.LivePrefs;
import ycl.livecore.model.Live;

class ReplayMsgMapTask extends PromisedTask.TaskCallback<Object> {
    final ReplayInfoTask task;

    ReplayMsgMapTask(ReplayInfoTask task) {
        this.task = task;
    }

    @Override
    protected void onResult(Object result) {
        onData((NetTask.TaskResult) result);
    }

    protected void onData(NetTask.TaskResult result) {
        // An empty body fails the promise with the response's code and error, and the messenger is
        // not built from here.
        if (TextUtils.isEmpty(result.body)) {
            fail(new PromisedTask.TaskError().setCode(result.code).setError(result.error));
            return;
        }
        task.fragment.messageOffsets = Model.parseMap(Live.MessageOffset.class, result.body);

        if (LivePrefs.isCaptionSupported() && task.fragment.liveInfo.speechCaption != null && task.fragment.liveInfo.speechCaption.replayMap != null) {
            FetchRequest request = new FetchRequest(task.fragment.liveInfo.speechCaption.replayMap.toString());
            NetTask.getInstance().submit(PromisedTask.EXECUTOR, request).then(new CaptionOffsetTask(this));
        } else {
            task.fragment.initReplayMessenger();
        }
    }
}
