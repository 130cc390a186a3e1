/*
 * Base push message whose fields all default to empty strings and a null link, so a subclass
 * overrides only what its source carries. getRawData, getData and isSilent are not defined here
 * and must come from the subclass. toString combines every field, including the raw data.
 */
package com.pf.common.push;

import android.net.Uri;
import android.support.annotation.Nullable;

public abstract class BasePushMessage implements PushManager.PushMessage {


    /**
     * Not part of PushMessage; toString prints it as the id.
     */
    public String getToken() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getBody() {
        return "";
    }

    @Override
    public String getTicker() {
        return "";
    }

    @Nullable
    @Override
    public Uri getLink() {
        return null;
    }

    @Override
    public String getNid() {
        return "";
    }

    @Override
    public String getIid() {
        return "";
    }

    @Override
    public String toJsonString() {
        return "";
    }

    @Override
    public String toString() {
        return "PfPushMessage [" +
                "id='" + getToken() + '\'' +
                ", title='" + getTitle() + '\'' +
                ", body='" + getBody() + '\'' +
                ", ticker='" + getTicker() + '\'' +
                ", nid='" + getNid() + '\'' +
                ", iid='" + getIid() + '\'' +
                ", rawData=" + getRawData() +
                ']';
    }
}
