/*
 * Handles the slide map download started by ReplayInfoTask, turning it into the slidesByIndex
 * entries that the replay messenger receives.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.Map;

import ycl.livecore.model.Live;

class SlideMapTask extends PromisedTask.TaskCallback<Object> {
    final ReplayInfoTask task;

    SlideMapTask(ReplayInfoTask task) {
        this.task = task;
    }

    @Override
    protected void onResult(Object result) {
        onData((NetTask.TaskResult)result);
    }

    protected void onData(NetTask.TaskResult result) {
        if (TextUtils.isEmpty(result.body)) {
            fail(new PromisedTask.TaskError().setCode(result.code).setError(result.error));
            return;
        }
        task.fragment.slideMap = Model.parse(Live.GetStaticLiveInfoResponse.SlideMap.class, result.body);
        if (task.fragment.slideMap != null && task.fragment.slideMap.slides != null) {
            // Each entry maps a timeline index string to a slide file id string. The path comes
            // from slidePathMap, which ReplayInfoTask fills before this fetch, and is null for an
            // unregistered id. Non-numeric keys or values throw NumberFormatException. An entry
            // with an existing index overwrites it, and other entries stay.
            for (Map.Entry<String, String> entry : task.fragment.slideMap.slides.entrySet()) {
                Live.GetStaticLiveInfoResponse.Slide slide = new Live.GetStaticLiveInfoResponse.Slide();
                slide.fileId = Long.valueOf(entry.getValue());
                slide.path = task.fragment.slidePathMap.get(slide.fileId.longValue());
                task.fragment.slidesByIndex.put(Integer.valueOf(entry.getKey()), slide);
            }
        }
    }
}
