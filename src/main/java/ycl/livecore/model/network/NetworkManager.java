package ycl.livecore.model.network;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.AppContext;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.daltarex.model.network.downloader.task.TaskBase;
import app.daltarex.model.network.downloader.task.TaskExecutor;

/**
 * The entry to the app's server: its init call, whose answer holds the URL of every other call,
 * the check of each answer, the executors of requests, and file downloads.
 */
public class NetworkManager {

    public static final NetworkManager INSTANCE = new NetworkManager();

    /**
     * The way of beginning that every caller uses: the init call once, then its answer.
     */
    public static final int DEFAULT = 0;

    public static final Executor HIGH_PRIORITY_EXECUTOR = pool("high", Thread.NORM_PRIORITY);
    public static final Executor LOW_PRIORITY_EXECUTOR = pool("low", Thread.MIN_PRIORITY);

    public static volatile Key.Init.Response initResponse;
    /**
     * Where the live messages go, from the init answer; null until then.
     */
    public static volatile Key.Init.Response.Message liveAccessResponse;

    public static final InitUrlProvider initUrlProvider = new InitUrlProvider();

    private static PromisedTask<?, ?, NetworkManager> initTask;

    /**
     * The URL of the init call. The server is the system property "beautycircle.server", by
     * default http://127.0.0.1:8080.
     */
    public static class InitUrlProvider {
        public String get(String locale) {
            return System.getProperty("beautycircle.server", "http://127.0.0.1:8080") + "/init.action?locale=" + locale;
        }
    }

    public enum ResponseStatus {
        OK
    }

    public static class NoConnectionException extends RuntimeException {
    }

    /**
     * Keeps in the cache only answers that report success.
     */
    public static class ResponseFilter implements FetchRequest.ResponseFilter {
        @Override
        public boolean accept(String response) {
            return isSuccess(response);
        }
    }

    /**
     * Completes with the manager once the init answer is there; a failed init is tried again by
     * the next call.
     */
    public static synchronized PromisedTask<?, ?, NetworkManager> begin(int mode) {
        if (initTask == null) {
            initTask = new PromisedTask<Void, Void, NetworkManager>() {
                @Override
                protected NetworkManager run(Void param) throws TaskError {
                    TaskError error = new TaskError().withMessage("no init answer");
                    try {
                        String json = NetTask.getRequest()
                                .execute(new FetchRequest(initUrlProvider.get(Locale.getDefault().toString()))).get();
                        Key.Init.Response response = Model.parse(Key.Init.Response.class, json);
                        if (response != null) {
                            initResponse = response;
                            liveAccessResponse = response.message;
                            return INSTANCE;
                        }
                    } catch (ExecutionException e) {
                        error = (TaskError) e.getCause();
                    } catch (InterruptedException e) {
                        error = new TaskError().setError(e);
                    }
                    synchronized (NetworkManager.class) {
                        if (initTask == this) {
                            initTask = null;
                        }
                    }
                    throw error;
                }
            }.execute(null);
        }
        return initTask;
    }

    /**
     * Forgets the init answer, so that the next begin() calls init again.
     */
    public static synchronized void reset() {
        initTask = null;
        initResponse = null;
        liveAccessResponse = null;
    }

    /**
     * A step that fails the chain when the answer reports a status other than success.
     */
    public static PromisedTask<String, Void, String> responseExecutor() {
        return new PromisedTask<String, Void, String>() {
            @Override
            protected String run(String response) throws TaskError {
                if (!isSuccess(response)) {
                    throw new TaskError().withMessage("status of answer: " + response);
                }
                return response;
            }
        };
    }

    /**
     * True unless the answer is a JSON object whose "_status" is other than "success".
     */
    static boolean isSuccess(String response) {
        try {
            return "success".equals(new JSONObject(response).optString("_status", "success"));
        } catch (Exception e) {
            return true;
        }
    }

    public static String getCacheFolderPath() {
        File folder = new File(AppContext.getContext().getCacheDir(), "livecore");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public <T> ListenableFuture<T> download(TaskBase<T> task) {
        return download(task, false);
    }

    /**
     * Runs the task on the high or low priority executor; it fails with NoConnectionException
     * when the device is offline.
     */
    public <T> ListenableFuture<T> download(TaskBase<T> task, boolean highPriority) {
        new TaskExecutor(task).executeOnExecutor(highPriority ? HIGH_PRIORITY_EXECUTOR : LOW_PRIORITY_EXECUTOR);
        return task.getFuture();
    }

    private static Executor pool(final String name, final int priority) {
        return Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "NetworkManager-" + name + "-" + (++count));
                thread.setPriority(priority);
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
