package ycl.livecore.pages.live.entry;

import android.graphics.drawable.Drawable;

/**
 * A gift sent in a live, as its popup shows it: who sent it, which gift and how many, for how long
 * (ms), over which background.
 */
public class GiftPopupEntry {

    public static class Entry {
        public final long senderId;
        public final String name;
        public final String avatarUrl;
        public final Drawable avatar;
        public final String giftName;
        public final String imageUrl;
        public final int amount;
        public final long duration;
        public final Drawable background;

        private Entry(Builder builder) {
            senderId = builder.senderId;
            name = builder.name;
            avatarUrl = builder.avatarUrl;
            avatar = builder.avatar;
            giftName = builder.giftName;
            imageUrl = builder.imageUrl;
            amount = builder.amount;
            duration = builder.duration;
            background = builder.background;
        }

        public static class Builder {
            private final long senderId;
            private final String name;
            private final String avatarUrl;
            private final Drawable avatar;
            private String giftName;
            private String imageUrl;
            private int amount;
            private long duration;
            private Drawable background;

            public Builder(long senderId, String name, String avatarUrl, Drawable avatar) {
                this.senderId = senderId;
                this.name = name;
                this.avatarUrl = avatarUrl;
                this.avatar = avatar;
            }

            public Builder giftName(String giftName) {
                this.giftName = giftName;
                return this;
            }

            public Builder imageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public Builder amount(int amount) {
                this.amount = amount;
                return this;
            }

            public Builder duration(long duration) {
                this.duration = duration;
                return this;
            }

            public Builder background(Drawable background) {
                this.background = background;
                return this;
            }

            public Entry build() {
                return new Entry(this);
            }
        }
    }
}
