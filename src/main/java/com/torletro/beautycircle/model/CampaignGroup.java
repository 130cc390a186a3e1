package com.torletro.beautycircle.model;

import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.network.CampaignGroupQuery;
import com.torletro.beautycircle.model.network.NetworkCommon;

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

    /** The group of that name among the server's groups, or null when there is none. */
    public static PromisedTask<?, ?, CampaignGroup> queryGroup(final String name) {
        return CampaignGroupQuery.queryCampaignGroups(0, 100)
                .then(new PromisedTask<NetworkCommon.PageResult<CampaignGroup>, Void, CampaignGroup>() {
                    @Override
                    protected CampaignGroup run(NetworkCommon.PageResult<CampaignGroup> page) {
                        for (CampaignGroup group : page.results) {
                            if (name.equals(group.name)) {
                                return group;
                            }
                        }
                        return null;
                    }
                });
    }
}
