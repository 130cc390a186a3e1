package com.torletro.youcammakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.torletro.you.LinkEvent;
import com.torletro.you.UModuleEventManager;
import com.torletro.you.utility.CLLinkify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {
    @Test
    public void returnIntentReopensTheSendersScreenInANewTask() {
        Intent sender = new Intent().setComponent(new ComponentName("com.example.live", "com.example.live.RoomActivity"));
        Activity withSender = Robolectric.buildActivity(Activity.class, new Intent().putExtra("SENDER_INTENT", sender)).get();
        Activity withoutSender = Robolectric.buildActivity(Activity.class, new Intent()).get();

        assertTrue(SenderIntentUtils.hasSenderIntent(withSender));
        assertTrue(SenderIntentUtils.isSenderPackage(withSender, "com.example.live"));
        assertFalse(SenderIntentUtils.isSenderPackage(withSender, "com.example.other"));
        Intent back = SenderIntentUtils.createReturnIntent(withSender);
        assertEquals(sender.getComponent(), back.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, back.getFlags());
        assertFalse(SenderIntentUtils.hasSenderIntent(withoutSender));
        assertFalse(SenderIntentUtils.isSenderPackage(withoutSender, "com.example.live"));
    }

    @Test
    public void aTappedLinkIsReportedAndNotOpened() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<LinkEvent> events = new ArrayList<>();
        UModuleEventManager.getInstance().addListener(events::add);
        SpannableString text = new SpannableString("See www.example.com/looks today");
        assertTrue(CLLinkify.addLinks(text));
        assertFalse(CLLinkify.addLinks(new SpannableString("no link here")));

        URLSpan span = text.getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals("www.example.com/looks", span.getURL());
        span.onClick(new TextView(activity));
        assertEquals(1, events.size());
        assertEquals(UModuleEventManager.EventType.LINK, events.get(0).type);
        assertEquals("click", events.get(0).action);
        assertEquals(Uri.parse("http://www.example.com/looks"), events.get(0).uri);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
