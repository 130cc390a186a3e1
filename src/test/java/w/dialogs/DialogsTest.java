package w.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivel.beautycircle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> clicks = new ArrayList<>();
    private final DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(String.valueOf(which));

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void alertsShowTheirMessageAndButtonsAndChoices() {
        AlertDialog alert = new AlertDialog.Builder(activity).setTitleRes(R.string.camera_record_done).setDefaultLayout()
                .setMessageRes(R.string.dialog_Ok).setNegativeButton(R.string.dialog_Cancel, listener)
                .setPositiveButton(R.string.dialog_Ok, listener).createAndShow();
        assertTrue(alert.isShowing());
        assertEquals("OK", ((TextView) alert.findViewById(R.id.alertDialog_text)).getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.alertDialog_buttonsContainer).getVisibility());
        alert.findViewById(R.id.alertDialog_buttonPositive).performClick();
        assertFalse(alert.isShowing());
        assertEquals(Collections.singletonList(String.valueOf(DialogInterface.BUTTON_POSITIVE)), clicks);

        AlertDialog choice = new AlertDialog.ThemedBuilder(activity).withRadioGroup(Arrays.asList("Normal", "High"), 0, listener).createAndShow();
        RecyclerView items = (RecyclerView) choice.findViewById(R.id.radio_group);
        items.measure(0, 0);
        items.layout(0, 0, 300, 300);
        items.getChildAt(1).performClick();
        assertEquals("1", clicks.get(1));

        final String[] typed = new String[1];
        AlertDialog input = new AlertDialog.ThemedBuilder(activity).useInputStyle().enableInput().setInputText("Rose")
                .setPositiveButton(R.string.dialog_Ok, new AlertDialog.TextInputClickListener() {
                    @Override
                    public void onTextInput(DialogInterface dialog, int which, String text) {
                        typed[0] = text;
                    }
                }).createAndShow();
        ((EditText) input.findViewById(R.id.alert_dialog_input_edit_text)).append(" red");
        input.findViewById(R.id.alertDialog_buttonPositive).performClick();
        assertEquals("Rose red", typed[0]);

        // A finishing activity shows no alert.
        activity.finish();
        assertFalse(new AlertDialog.Builder(activity).setMessage("late").createAndShow().isShowing());
    }

    @Test
    public void theBusyIndicatorAppearsAfterItsDelayAndStaysItsMinimumTime() {
        BusyIndicatorDialog busy = new BusyIndicatorDialog.Builder(activity).setShowDelay(500).setMinShowTime(1000).buildAndShow();
        View switcher = busy.findViewById(R.id.busy_indicator_switcher);
        assertEquals(View.INVISIBLE, switcher.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        idle(200);
        busy.dismiss();
        assertTrue(busy.isShowing());
        idle(800);
        assertFalse(busy.isShowing());
        try {
            busy.show();
            fail();
        } catch (IllegalStateException expected) {
        }

        // Custom content has no minimum time; the back press goes to the interceptor first.
        BusyIndicatorDialog custom = new BusyIndicatorDialog.Builder(activity).setMinShowTime(1000).buildAndShow();
        custom.setContentLayout(R.layout.loading_indicator);
        custom.setBackPressInterceptor(() -> true);
        custom.onBackPressed();
        assertTrue(custom.isShowing());
        custom.dismiss();
        assertFalse(custom.isShowing());
    }

    @Test
    public void theBusyIndicatorsBarrierLetsTouchesOnItsViewsThrough() {
        Activity host = Robolectric.buildActivity(TouchRecorder.class).setup().get();
        View button = new View(host);
        host.setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
        BusyIndicatorDialog busy = new BusyIndicatorDialog.Builder(host).buildAndShow();
        busy.setBarrierViews(Collections.singletonList(button));
        View barrier = busy.findViewById(R.id.barrier_view);
        assertTrue(barrier.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertEquals(1, ((TouchRecorder) host).touches);
        assertFalse(barrier.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5000, 0)));
        assertEquals(1, ((TouchRecorder) host).touches);
    }

    public static class TouchRecorder extends Activity {
        int touches;

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            touches++;
            return super.dispatchTouchEvent(ev);
        }
    }
}
