package ycl.livecore.pages.live.entry;

/**
 * A line sent over the video by a viewer, as the paid-text view shows it.
 */
public class DanmakuEntry {

    public static class Entry {
        public final long userId;
        public final String name;
        public final String avatar;
        public final String text;

        private Entry(Builder builder) {
            userId = builder.userId;
            name = builder.name;
            avatar = builder.avatar;
            text = builder.text;
        }

        public static class Builder {
            private final long userId;
            private final String name;
            private final String avatar;
            private String text;

            public Builder(long userId, String name, String avatar) {
                this.userId = userId;
                this.name = name;
                this.avatar = avatar;
            }

            public Builder text(String text) {
                this.text = text;
                return this;
            }

            public Entry build() {
                return new Entry(this);
            }
        }
    }
}
