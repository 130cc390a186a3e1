package com.pf.common.utility;

import com.pf.common.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Sends FetchRequests over HTTP. A request with its cache enabled is answered from a file in the
 * cache directory, keyed by its full URL, until its expiry policy says the file is stale.
 */
public class NetTask {

    public enum ErrorCode {
        NO_URL(Integer.MIN_VALUE + 2);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public PromisedTask.TaskError asError() {
            return new PromisedTask.TaskError().setCode(value);
        }
    }

    /**
     * The body of a 2xx answer, the HTTP code (0 when none came) and the error that stopped the
     * request.
     */
    public static class TaskResult {
        public String body;
        public int code;
        public Throwable error;
    }

    private static final NetTask INSTANCE = new NetTask();

    public static NetTask getInstance() {
        return INSTANCE;
    }

    /**
     * GETs the request on the executor. The result always comes, with the code or error inside.
     */
    public PromisedTask<FetchRequest, Void, TaskResult> submit(Executor executor, FetchRequest request) {
        return new PromisedTask<FetchRequest, Void, TaskResult>() {
            @Override
            protected TaskResult run(FetchRequest request) {
                return send(request, false);
            }
        }.executeOn(executor, request);
    }

    public static PromisedTask<FetchRequest, Void, String> getRequest() {
        return new RequestTask();
    }

    public static PromisedTask<FetchRequest, Void, String> postRequest() {
        return new RequestTask(true);
    }

    /**
     * Sends the request it is given (GET unless made for POST) and yields the body; a failed
     * request or an answer other than 2xx fails the step with the HTTP code.
     */
    public static class RequestTask extends PromisedTask<FetchRequest, Void, String> {
        private final boolean post;

        public RequestTask() {
            this(false);
        }

        RequestTask(boolean post) {
            this.post = post;
        }

        @Override
        protected String run(FetchRequest request) throws TaskError {
            TaskResult result = send(request, post);
            if (result.error != null || result.code / 100 != 2) {
                throw new TaskError().setCode(result.code).setError(result.error);
            }
            return result.body;
        }
    }

    static TaskResult send(FetchRequest request, boolean post) {
        TaskResult result = new TaskResult();
        String fullUrl = request.buildUrl();
        File cached = request.isCacheEnabled() ? cacheFile(fullUrl) : null;
        if (cached != null && cached.exists()
                && (request.getCachePolicy() == null || !request.getCachePolicy().isExpired(new Date(cached.lastModified()), fullUrl))) {
            try {
                result.body = read(new FileInputStream(cached));
                result.code = HttpURLConnection.HTTP_OK;
                return result;
            } catch (IOException e) {
                Log.warn("NetTask", "cache " + cached, e);
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(post ? request.getUrl() : fullUrl).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(request.getQuery().getBytes("UTF-8"));
                out.close();
            }
            result.code = conn.getResponseCode();
            if (result.code / 100 == 2) {
                result.body = read(conn.getInputStream());
                if (cached != null && (request.getResponseFilter() == null || request.getResponseFilter().accept(result.body))) {
                    write(cached, result.body);
                }
            }
        } catch (IOException e) {
            result.error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private static File cacheFile(String url) {
        File dir = new File(AppContext.getContext().getCacheDir(), "NetTask");
        dir.mkdirs();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
            return new File(dir, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void write(File file, String body) {
        File temp = null;
        try {
            temp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
            try (OutputStream out = new FileOutputStream(temp)) {
                out.write(body.getBytes("UTF-8"));
            }
            if (!temp.renameTo(file)) {
                throw new IOException("rename " + temp);
            }
        } catch (IOException e) {
            Log.warn("NetTask", "cache " + file, e);
        } finally {
            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }
}
