package ycl.socket.msg;

import com.renvivel.model.Model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The name of each message type on the wire, where a SocketMessage lists its messages under the
 * names of their types: {"chat": [...], "gift": [...]}.
 */
public class MessageTypeResolver {

    public static final Serializer serializer = new Serializer();

    private static final Map<String, Class<?>> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("chat", ChatMessage.class);
        TYPES.put("gift", GiftMessage.class);
        TYPES.put("host", HostMessage.class);
        TYPES.put("product", ProductMessage.class);
        TYPES.put("danmaku", DanmakuMessage.class);
        TYPES.put("system", SystemMessage.class);
        TYPES.put("heart", MessageType.class);
        TYPES.put("caption", CaptionMessage.class);
    }

    /**
     * The wire name of the type, or null for a type that has none.
     */
    public static String resolve(Class<?> type) {
        for (Map.Entry<String, Class<?>> entry : TYPES.entrySet()) {
            if (entry.getValue() == type) {
                return entry.getKey();
            }
        }
        return null;
    }

    static Class<?> typeOf(String name) {
        return TYPES.get(name);
    }

    /**
     * JSON of the wire, as the models read and write it.
     */
    public static class Serializer {
        public String serialize(Object object) {
            return Model.toJson(object);
        }

        public <T> T parse(String json, Class<T> type) {
            return Model.parse(type, json);
        }
    }
}
