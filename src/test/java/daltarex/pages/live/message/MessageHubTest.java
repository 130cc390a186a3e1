package daltarex.pages.live.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.ServerRule;
import ycl.livecore.model.network.NetworkGift;
import ycl.livecore.model.network.NetworkManager;
import ycl.socket.MessengerBase;
import ycl.socket.msg.ChatMessage;
import ycl.socket.msg.GiftMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageHubTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void chatAndGiftReachTheOtherClientsOfTheLive() throws Exception {
        NetworkManager.begin(NetworkManager.DEFAULT).get();
        MessageHub sender = new MessageHub(101, null);
        MessageHub viewer = new MessageHub(101, null);
        MessageHub otherLive = new MessageHub(102, null);
        final List<Object> seen = new ArrayList<>();
        final List<Object> seenElsewhere = new ArrayList<>();
        viewer.addListener(ChatMessage.class, new MessengerBase.MessageListener<ChatMessage>() {
            @Override
            public void onMessage(MessengerBase from, ChatMessage message) {
                seen.add(message);
            }
        });
        viewer.addListener(GiftMessage.class, new MessengerBase.MessageListener<GiftMessage>() {
            @Override
            public void onMessage(MessengerBase from, GiftMessage message) {
                seen.add(message);
            }
        });
        otherLive.addListener(ChatMessage.class, new MessengerBase.MessageListener<ChatMessage>() {
            @Override
            public void onMessage(MessengerBase from, ChatMessage message) {
                seenElsewhere.add(message);
            }
        });

        sender.send(new ChatMessage("7", "Ann", "hello"));
        assertEquals(80L, (long) NetworkGift.sendGift("token-7", 2, 101, 1).get().remain);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen.size() == 2;
            }
        });
        ChatMessage chat = (ChatMessage) (seen.get(0) instanceof ChatMessage ? seen.get(0) : seen.get(1));
        GiftMessage gift = (GiftMessage) (seen.get(0) instanceof GiftMessage ? seen.get(0) : seen.get(1));
        assertEquals("hello", chat.text);
        assertEquals("Ann", chat.name);
        assertEquals("2", gift.giftId);
        assertTrue(seenElsewhere.isEmpty());
        sender.disconnect();
        viewer.disconnect();
        otherLive.disconnect();
    }
}
