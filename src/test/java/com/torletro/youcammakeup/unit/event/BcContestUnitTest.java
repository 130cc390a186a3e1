package com.torletro.youcammakeup.unit.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static replacement.ServerRule.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.renvivel.model.Model;
import com.renvivel.model.network.account.Account;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.youcammakeup.activity.EditorActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.widgetpool.dialogs.SaveMyLookCollageShareDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.daltarex.DaltaRex;
import replacement.AppServer;
import replacement.ServerRule;
import start.Screen;
import w.dialogs.BusyIndicatorDialog;

@RunWith(RobolectricTestRunner.class)
public class BcContestUnitTest {
    private static final long ENDED = 1000L;

    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void signOut() {
        DaltaRex.setAccount(new Account(RuntimeEnvironment.getApplication(), null, null));
        Stylist.getInstance().setImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    /** The editor with its photo, opened for the contest event that ends at the time given. */
    private static ActivityController<EditorActivity> editor(String contestId, long eventEnd) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action_pickphoto/lipstick"))
                .putExtra("EventType", "BC_CONTEST").putExtra("EventTitle", "Spring looks")
                .putExtra("EventEndTime", eventEnd).putExtra("ContestId", contestId);
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        shadowOf(editor.get()).getNextStartedActivity(); // the photo pick
        return editor;
    }

    private static int busyIndicatorsShowing() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog instanceof BusyIndicatorDialog && dialog.isShowing() ? 1 : 0;
        }
        return showing;
    }

    private static AlertDialog signInPrompt() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        return prompt != null && prompt.isShowing()
                && "Sign in to post your look".equals(shadowOf(prompt).getTitle().toString()) ? prompt : null;
    }

    @Test
    public void aContestEventGetsTheShareDialogElseTheLookIsUploadedAndPostedToTheContest() throws Exception {
        final ActivityController<EditorActivity> during = editor("1", Long.MAX_VALUE);
        BcContestUnit.fetchContestAndShare(during.get(), "look-natural");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SaveMyLookCollageShareDialog);
        assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Share your look to the contest"));
        assertEquals("My look for the Spring looks contest #SpringLooks", during.get().getIntent().getStringExtra("ContestDescription"));
        assertEquals(0, busyIndicatorsShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Once the event has ended: sign in, export the look, upload its file, open the post screen.
        final ActivityController<EditorActivity> after = editor("1", ENDED);
        BcContestUnit.fetchContestAndShare(after.get(), "look-natural");
        waitFor(() -> signInPrompt() != null);
        signInPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(after.get()).peekNextStartedActivity() != null);
        Intent post = shadowOf(after.get()).getNextStartedActivity();
        assertEquals(ShareInActivity.class.getName(), post.getComponent().getClassName());

        assertEquals(1, rule.server.files.size());
        String url = rule.server.files.keySet().iterator().next();
        AppServer.Upload upload = rule.server.files.get(url);
        assertEquals("LookEffect", upload.fileType);
        assertEquals("look-natural.xml", upload.fileName);
        assertTrue(new String(upload.content, "UTF-8").contains("<preset guid=\"look-natural\""));

        ShareInActivity.ShareInParam param = Model.parse(ShareInActivity.ShareInParam.class, post.getStringExtra(ShareInActivity.EXTRA_PARAM));
        assertEquals(Long.valueOf(1), param.contestId);
        assertEquals("YMK_LOOK", param.postType);
        assertEquals("ymk://action_getShareLook/?version=5.0&guid=look-natural&downloadurl=" + Uri.encode(url), param.extLookUrl);
        assertTrue(param.imageUri.startsWith("file:") && param.imageUri.endsWith("look.jpg"));

        ShareInActivity screen = Robolectric.buildActivity(ShareInActivity.class, post).setup().get();
        assertTrue(Screen.texts(screen.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Spring looks", "My look for the Spring looks contest #SpringLooks")));
        screen.onBackPressed();
        assertEquals(LauncherActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The sign-in's busy indicator stays until the editor is back in front.
        assertEquals(1, busyIndicatorsShowing());
        after.pause().resume();
        assertEquals(0, busyIndicatorsShowing());
    }

    @Test
    public void aFailedFetchStillGoesOnToSignInAndAnEmptyContestIdIsNotFetched() throws Exception {
        ActivityController<EditorActivity> unknown = editor("99", ENDED);
        BcContestUnit.fetchContestAndShare(unknown.get(), "look-natural");
        waitFor(() -> signInPrompt() != null);
        assertEquals(1, rule.server.hits("/contest/getContestInfo"));
        assertNull(unknown.get().getIntent().getStringExtra("ContestDescription"));
        assertEquals(1, busyIndicatorsShowing());
        signInPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        unknown.pause().resume();

        ActivityController<EditorActivity> noId = editor("", Long.MAX_VALUE);
        BcContestUnit.fetchContestAndShare(noId.get(), "look-natural");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SaveMyLookCollageShareDialog);
        assertEquals(1, rule.server.hits("/contest/getContestInfo"));
        assertEquals(0, busyIndicatorsShowing());
    }
}
