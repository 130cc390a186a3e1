package daltarex.pages.live.message;

import static org.junit.Assert.assertEquals;
import static replacement.ServerRule.waitForFrames;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.daltarex.DaltaRex;
import replacement.ServerRule;
import ycl.socket.MessengerBase;
import ycl.socket.msg.CaptionMessage;

@RunWith(RobolectricTestRunner.class)
public class CaptionPollingMessengerTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @After
    public void tearDown() {
        DaltaRex.getLogger().putInt("PREF_KEY_CAPTION_FUZZY_MODE", 0);
    }

    /** The captions given out up to each second, the poller started at file 400 of live 101. */
    List<String> captions(long... seconds) throws Exception {
        String[] texts = {"Welcome to the show", "Today: lipsticks", "Today: lipsticks!", "Rose first"};
        for (int i = 0; i < texts.length; i++) {
            rule.server.captionFiles.put("101/en/" + (400 + i), "{\"videoTime\":" + (i < 3 ? 35 : 40) + ",\"text\":\"" + texts[i] + "\"}");
        }
        final CaptionPollingMessenger poller = new CaptionPollingMessenger("http://127.0.0.1:" + rule.server.getPort() + "/captions/101", "en", "400");
        final List<String> shown = new ArrayList<>();
        poller.addListener(CaptionMessage.class, new MessengerBase.MessageListener<CaptionMessage>() {
            @Override
            public void onMessage(MessengerBase messenger, CaptionMessage caption) {
                shown.add(caption.text);
            }
        });
        final Field pending = CaptionPollingMessenger.class.getDeclaredField("pendingMessages");
        pending.setAccessible(true);
        waitForFrames(() -> ((Collection<?>) pending.get(poller)).size() == 4);
        for (long second : seconds) {
            poller.dispatchDue(second * 1000);
            shown.add("|");
        }
        poller.close();
        return shown;
    }

    @Test
    public void differentCaptionsOfOneSecondGoToTheNextSecondsWhenFuzzyMatchingIsOn() throws Exception {
        assertEquals("[Welcome to the show, Today: lipsticks, Today: lipsticks!, |, |, Rose first, |]", captions(35, 36, 40).toString());
        DaltaRex.getLogger().putInt("PREF_KEY_CAPTION_FUZZY_MODE", 2);
        // A different text a second on; a similar one (ratio 80 or more) stays with it.
        assertEquals("[Welcome to the show, |, Today: lipsticks, Today: lipsticks!, |, Rose first, |]", captions(35, 36, 40).toString());
    }
}
