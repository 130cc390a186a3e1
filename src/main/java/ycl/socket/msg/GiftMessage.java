package ycl.socket.msg;

/**
 * A gift sent in a live: who sent it (id, name, avatar), which gift and how many.
 */
public class GiftMessage extends ClientMessage {
    public String userId;
    public String name;
    public String avname;
    public String giftId;
    public long amount;

    public GiftMessage(String userId, String name, String avname, String giftId, long amount) {
        this.userId = userId;
        this.name = name;
        this.avname = avname;
        this.giftId = giftId;
        this.amount = amount;
    }
}
