package android.support.v4.app;

import com.pf.common.utility.Log;

/**
 * A JobIntentService that survives the job scheduler taking a job back while its work is being
 * read: JobParameters.dequeueWork then throws SecurityException, which would end the process. The
 * class sits in the support package because dequeueWork is package-private there.
 */
public abstract class PfSafeJobIntentService extends JobIntentService {
    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            Log.warn("PfSafeJobIntentService", "The job was taken back", e);
            return null;
        }
    }
}
