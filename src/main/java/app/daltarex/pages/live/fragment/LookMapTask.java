/*
 * Handles the look map download started by ReplayInfoTask. It turns the response into the
 * fragment's lookInfoMap and then lets the media controller take the look markers.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.Map;

import ycl.livecore.model.Live;

class LookMapTask extends PromisedTask.TaskCallback<Object> {
    final ReplayInfoTask task;

    LookMapTask(ReplayInfoTask task) {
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

        Live.GetStaticLiveInfoResponse.TryLookMap lookMap = Model.parse(Live.GetStaticLiveInfoResponse.TryLookMap.class, result.body);
        // The map is cleared only when the parse yields look entries. Each string key becomes an
        // Integer key, and a non-numeric key throws NumberFormatException. Each look's imageUrl is
        // replaced by the matching sku image, or by an empty string.
        if (lookMap != null && lookMap.lookGUIDs != null) {
            task.fragment.lookInfoMap.clear();
            for (Map.Entry<String, Live.GetStaticLiveInfoResponse.LookInfo> entry : lookMap.lookGUIDs.entrySet()) {
                entry.getValue().imageUrl = task.resolveImageUrl(entry.getValue());
                task.fragment.lookInfoMap.put(Integer.valueOf(entry.getKey()), entry.getValue());
            }
        }
        task.fragment.applyLookSkuMap();
    }
}
