package ycl.socket.msg;

/**
 * A line of chat; msgtype tells a plain line (null) from a gift line ("giftmsg").
 */
public class ChatMessage extends ClientMessage {
    public String userId;
    public String name;
    public String text;
    public String msgtype;
    public String avname;

    public ChatMessage(String userId, String name, String text) {
        this(userId, name, text, null);
    }

    public ChatMessage(String userId, String name, String text, String msgtype) {
        this.userId = userId;
        this.name = name;
        this.text = text;
        this.msgtype = msgtype;
    }
}
