package ycl.socket.msg;

/**
 * A line that flies over the video: who sent it (id, name, avatar) and its text.
 */
public class DanmakuMessage extends ClientMessage {
    public String userId;
    public String name;
    public String avname;
    public String text;

    public DanmakuMessage(String userId, String name, String avname, String text) {
        this.userId = userId;
        this.name = name;
        this.avname = avname;
        this.text = text;
    }
}
