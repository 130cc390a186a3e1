package ycl.socket.msg;

import com.renvivel.model.Model;

/**
 * A caption line of a live, shown when the video reaches its second.
 */
public class CaptionMessage extends Model {
    public String text;

    /**
     * A caption as its file holds it: the second of the video and the text.
     */
    public static class CaptionTransformer extends Model {
        public int videoTime;
        public String text;

        /**
         * The caption as a packet of the message channel: {"videoTime": n, "caption": [{"text": ...}]}.
         */
        public String toMessageJson() {
            CaptionMessage message = new CaptionMessage();
            message.text = text;
            return "{\"videoTime\":" + videoTime + ",\"" + MessageTypeResolver.resolve(CaptionMessage.class) + "\":[" + message + "]}";
        }
    }
}
