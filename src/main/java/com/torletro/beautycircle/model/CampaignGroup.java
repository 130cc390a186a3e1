package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * A named group of campaigns, each a banner image with the link that it opens.
 */
public class CampaignGroup extends Model {
    public Long id;
    public String name;
    public ArrayList<Campaign> campaigns;

    public static class Campaign extends Model {
        public Long id;
        public String imageUrl;
        public String actionUrl;
    }
}
