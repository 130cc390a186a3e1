package com.torletro.youcammakeup.unit.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.torletro.youcammakeup.widgetpool.dialogs.SaveMyLookCollageShareDialog;

/**
 * The event that a screen was opened for, read from its intent's extras: its type ("EventType"),
 * title ("EventTitle"), end ("EventEndTime", in ms; without one it does not end) and contest id
 * ("ContestId"); and the share dialog of the event, one at a time.
 */
public final class EventUnit {
    private static SaveMyLookCollageShareDialog shareDialog;

    private EventUnit() {
    }

    public static Event getEvent(Intent intent) {
        return new Event(intent);
    }

    /** Closes a share dialog that is still up, so that the next one is the only one. */
    public static void prepareShareDialog() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    public static void showShareDialog(Activity activity, SaveMyLookCollageShareDialog.Mode mode, DialogInterface.OnDismissListener listener) {
        shareDialog = new SaveMyLookCollageShareDialog(activity, mode);
        shareDialog.setOnDismissListener(listener);
        shareDialog.show();
    }

    public static void onShareDialogDismissed() {
        shareDialog = null;
    }

    public static final class Event {
        public enum Type {
            NONE, BC_CONTEST
        }

        private final Type type;
        private final String title;
        private final long endTime;
        private final Contest contest;

        Event(Intent intent) {
            String typeName = intent.getStringExtra("EventType");
            type = typeName != null ? Type.valueOf(typeName) : Type.NONE;
            title = intent.getStringExtra("EventTitle");
            endTime = intent.getLongExtra("EventEndTime", Long.MAX_VALUE);
            String contestId = intent.getStringExtra("ContestId");
            contest = new Contest(contestId != null ? contestId : "");
        }

        public Type getType() {
            return type;
        }

        /** An event is active until its end. */
        public boolean isActive() {
            return System.currentTimeMillis() < endTime;
        }

        public String getTitle() {
            return title;
        }

        public Contest getContest() {
            return contest;
        }
    }

    public static final class Contest {
        private final String id;

        Contest(String id) {
            this.id = id;
        }

        /** The contest's id, empty when the event has none. */
        public String getId() {
            return id;
        }
    }
}
