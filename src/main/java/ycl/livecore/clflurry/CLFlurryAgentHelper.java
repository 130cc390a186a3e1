package ycl.livecore.clflurry;

import com.pf.common.utility.Log;

/**
 * Sends the live module's analytics events; they are logged under "CLFlurry", no analytics
 * service is linked.
 */
public final class CLFlurryAgentHelper {
    private CLFlurryAgentHelper() {
    }

    public static void logEvent(Object event) {
        Log.info("CLFlurry", event);
    }
}
