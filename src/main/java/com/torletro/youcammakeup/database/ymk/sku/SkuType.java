/*
 * Parses one SKU type entry: a type name plus a lastModified timestamp that arrives as a string.
 * Long.parseLong converts it, so non-numeric text throws NumberFormatException.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuType
{
    private String type;
    private long lastModified;

    public SkuType(JSONObject json) throws JSONException
    {
        this.type = json.getString("type");

        this.lastModified = Long.parseLong(json.getString("lastModified"));
    }

    public String getType()
    {
        return this.type;
    }

    public long getLastModified()
    {
        return this.lastModified;
    }
}
