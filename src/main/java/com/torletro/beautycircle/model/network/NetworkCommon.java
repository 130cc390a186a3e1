package com.torletro.beautycircle.model.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivel.model.Model;

import java.util.ArrayList;

public class NetworkCommon {

    /**
     * One page of a list: its items and the size of the whole list, when the server tells it.
     */
    public static class PageResult<T> {
        public Integer totalSize;
        public ArrayList<T> results;

        public PageResult() {
        }

        /**
         * Reads {"totalSize": n, "results": [...]}, each result as a type.
         */
        public PageResult(Class<T> type, String json) {
            JsonObject page = new JsonParser().parse(json).getAsJsonObject();
            JsonElement size = page.get("totalSize");
            totalSize = size == null || size.isJsonNull() ? null : size.getAsInt();
            JsonElement list = page.get("results");
            results = list == null || list.isJsonNull() ? new ArrayList<T>() : Model.parseList(type, list.toString());
        }
    }

    /**
     * A page of a list that is paged by a token: next is the token of the page after it, null on
     * the last page.
     */
    public static class TokenPageResult<T> extends PageResult<T> {
        public String next;

        public TokenPageResult(Class<T> type, String json) {
            super(type, json);
            JsonElement token = new JsonParser().parse(json).getAsJsonObject().get("next");
            next = token == null || token.isJsonNull() ? null : token.getAsString();
        }
    }
}
