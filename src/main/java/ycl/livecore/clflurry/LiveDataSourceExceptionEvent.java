package ycl.livecore.clflurry;

/**
 * A failed load of a live's stream (its error type and message), built by its Builder and sent
 * with CLFlurryAgentHelper.logEvent.
 */
public class LiveDataSourceExceptionEvent {
    public enum Operation {
        none
    }

    public enum Source {
        HD
    }

    private final String text;

    private LiveDataSourceExceptionEvent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private final StringBuilder text = new StringBuilder("Live_DataSource_Exception");

        public Builder(Operation operation) {
            text.append(" operation=").append(operation);
        }

        public Builder liveId(String liveId) {
            text.append(" live_id=").append(liveId);
            return this;
        }

        public Builder source(Source source) {
            text.append(" source=").append(source);
            return this;
        }

        public Builder error(String type, String message) {
            text.append(" error_type=").append(type).append(" error=").append(message);
            return this;
        }

        public LiveDataSourceExceptionEvent build() {
            return new LiveDataSourceExceptionEvent(text.toString());
        }
    }
}
