package ycl.livecore.clflurry;

/**
 * How long a live's playback stalled in total, built by its Builder and sent with
 * CLFlurryAgentHelper.logEvent.
 */
public class YMKLiveBufferingEndEvent {
    public enum Operation {
        none
    }

    public enum Source {
        HD
    }

    private final String text;

    private YMKLiveBufferingEndEvent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private final StringBuilder text = new StringBuilder("YMK_Live_Buffering_End");

        public Builder(Operation operation) {
            text.append(" operation=").append(operation);
        }

        public Builder duration(String duration) {
            text.append(" duration=").append(duration);
            return this;
        }

        public Builder liveId(String liveId) {
            text.append(" live_id=").append(liveId);
            return this;
        }

        public Builder source(Source source) {
            text.append(" source=").append(source);
            return this;
        }

        public YMKLiveBufferingEndEvent build() {
            return new YMKLiveBufferingEndEvent(text.toString());
        }
    }
}
