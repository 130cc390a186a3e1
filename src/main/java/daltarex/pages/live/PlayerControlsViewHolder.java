package daltarex.pages.live;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.exoplayer2.Format;
import com.pf.exoplayer2.ui.LivePlayer;

import app.daltarex.R;

/**
 * The player's track controls of a live page (shown with the player status view): one button each
 * for the video, audio and text renderer (0, 1, 2), whose menu lists the renderer's tracks. The
 * menu's items are in group 1: item 1 turns the renderer off and item 2 + i picks track i; the
 * choice goes to onMenuItem with the renderer.
 */
public abstract class PlayerControlsViewHolder extends BaseViewHolder {
    private final LivePlayer player;
    private final Format[][] tracks = new Format[3][0];

    protected PlayerControlsViewHolder(Context context, View root, LivePlayer player) {
        super(context, root);
        this.player = player;
        bind(R.id.controls_video, 0);
        bind(R.id.controls_audio, 1);
        bind(R.id.controls_text, 2);
    }

    private void bind(@IdRes int buttonId, final int rendererIndex) {
        findView(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                PopupMenu menu = new PopupMenu(button.getContext(), button);
                menu.getMenu().add(1, 1, 0, R.string.daltarex_controls_off);
                for (int i = 0; i < tracks[rendererIndex].length; i++) {
                    Format format = tracks[rendererIndex][i];
                    menu.getMenu().add(1, 2 + i, i + 1, format.id != null ? format.id : format.width + "x" + format.height);
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onMenuItem(item, rendererIndex);
                    }
                });
                menu.show();
            }
        });
    }

    /**
     * The tracks of the video, audio and text renderer.
     */
    public void setTracks(Format[] video, Format[] audio, Format[] text) {
        tracks[0] = video;
        tracks[1] = audio;
        tracks[2] = text;
    }

    public void setVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected abstract boolean onMenuItem(MenuItem item, int rendererIndex);
}
