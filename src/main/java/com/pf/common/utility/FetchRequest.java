package com.pf.common.utility;

import com.pf.common.cache.CacheExpiry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A request to a URL with its parameters (a key may repeat; a null value is left out), headers and
 * cache settings. NetTask sends it.
 */
public class FetchRequest {

    /**
     * Tells whether a response may be kept in the cache.
     */
    public interface ResponseFilter {
        boolean accept(String response);
    }

    private final String url;
    private final List<Map.Entry<String, String>> parameters = new ArrayList<>();
    private HashMap<String, String> headers = new HashMap<>();
    private boolean cacheEnabled;
    private CacheExpiry.ExpiryPolicy cachePolicy;
    private ResponseFilter responseFilter;

    public FetchRequest(String url) {
        this.url = url;
    }

    String getUrl() {
        return url;
    }

    public void addParameter(String key, Object value) {
        if (value != null) {
            parameters.add(new java.util.AbstractMap.SimpleImmutableEntry<>(key, String.valueOf(value)));
        }
    }

    public void removeParameter(String key) {
        for (Iterator<Map.Entry<String, String>> it = parameters.iterator(); it.hasNext(); ) {
            if (it.next().getKey().equals(key)) {
                it.remove();
            }
        }
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCachePolicy(CacheExpiry.ExpiryPolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    CacheExpiry.ExpiryPolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setResponseFilter(ResponseFilter responseFilter) {
        this.responseFilter = responseFilter;
    }

    ResponseFilter getResponseFilter() {
        return responseFilter;
    }

    /**
     * The parameters URL-encoded as a query string, "a=1&b=2".
     */
    String getQuery() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
        }
        return query.toString();
    }

    /**
     * The URL with the parameters appended to its query.
     */
    public String buildUrl() {
        String query = getQuery();
        if (query.isEmpty()) {
            return url;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
