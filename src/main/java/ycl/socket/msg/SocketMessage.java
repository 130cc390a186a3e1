package ycl.socket.msg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.renvivel.model.Model;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One packet of live messages: the messages by type, and the second of the video that they belong
 * to, when they have one.
 */
public class SocketMessage {
    public Integer videoTime;
    private final Map<Class<?>, List<Object>> messages = new HashMap<>();

    /**
     * Reads {"videoTime": 12, "chat": [...], ...}; names of unknown types are skipped.
     */
    public static SocketMessage parse(String json) throws InvalidObjectException {
        SocketMessage message = new SocketMessage();
        try {
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if ("videoTime".equals(entry.getKey())) {
                    message.videoTime = entry.getValue().isJsonNull() ? null : entry.getValue().getAsInt();
                    continue;
                }
                Class<?> type = MessageTypeResolver.typeOf(entry.getKey());
                if (type != null && entry.getValue().isJsonArray()) {
                    List<Object> list = new ArrayList<>();
                    for (JsonElement item : entry.getValue().getAsJsonArray()) {
                        list.add(Model.parse(type, item.toString()));
                    }
                    message.messages.put(type, list);
                }
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new InvalidObjectException("not a socket message: " + json);
        }
        return message;
    }

    /**
     * The messages of that type, in the list that this packet holds (empty when it has none).
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getMessages(Class<T> type) {
        List<Object> list = messages.get(type);
        return list != null ? (List<T>) list : new ArrayList<T>();
    }
}
