package ycl.socket.msg;

import com.renvivel.model.Model;

/**
 * A line that flies over the video: who sent it (id, name, avatar) and its text.
 */
public class DanmakuMessage extends Model {
    public String userId;
    public String name;
    public String avname;
    public String text;
}
