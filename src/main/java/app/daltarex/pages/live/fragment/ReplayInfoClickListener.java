/*
 * Survey button handler installed by ReplayInfoTask; a tap opens the survey through the replay
 * fragment.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

class ReplayInfoClickListener implements View.OnClickListener {
    final ReplayInfoTask task;

    ReplayInfoClickListener(ReplayInfoTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.fragment.openSurvey();
    }
}
