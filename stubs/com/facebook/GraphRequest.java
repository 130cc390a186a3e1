// Stand-in for the Facebook SDK's Graph request (the Graph API is not linked): requests reach a
// Graph held in memory. A POST stores an object with the request's parameters under the path and
// answers its new id; a GET answers the object with that id, or the objects posted to an edge such
// as "<post>/comments", or an error when there is none. Requests without a live token fail. The
// callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, JSONObject> objects = new LinkedHashMap<>();
    private static int nextId = 1;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.method = method;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return error("An active access token must be used.");
        }
        synchronized (objects) {
            try {
                return method == HttpMethod.POST ? post() : get();
            } catch (JSONException e) {
                return error(e.getMessage());
            }
        }
    }

    private GraphResponse post() throws JSONException {
        JSONObject object = new JSONObject();
        for (String key : parameters.keySet()) {
            object.put(key, String.valueOf(parameters.get(key)));
        }
        String id = graphPath.split("/")[0] + "_" + nextId++;
        object.put("id", id);
        object.put("edge", graphPath);
        objects.put(id, object);
        return new GraphResponse(new JSONObject().put("id", id), null);
    }

    private GraphResponse get() throws JSONException {
        JSONObject object = objects.get(graphPath);
        if (object != null) {
            return new GraphResponse(object, null);
        }
        JSONArray data = new JSONArray();
        for (JSONObject posted : objects.values()) {
            if (graphPath.equals(posted.getString("edge"))) {
                data.put(posted);
            }
        }
        if (data.length() == 0) {
            return error("Unsupported get request: " + graphPath);
        }
        return new GraphResponse(new JSONObject().put("data", data), null);
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
