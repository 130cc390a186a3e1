package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * A contest of the beauty circle, as getContestInfo answers it.
 */
public class Contest {
    public static class ContestInfo extends Model {
        /** The text that a post entering the contest starts with. */
        public String descriptionForPost;
    }

    public static class ContestInfoResult extends Model {
        public ContestInfo result;
    }
}
