package ycl.socket.msg;

/**
 * A heart (like) sent in a live by a user.
 */
public class MessageType extends ClientMessage {
    public String userId;

    public MessageType(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
