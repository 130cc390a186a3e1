package daltarex.pages.live;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.daltarex.DaltaRexResources;
import ycl.livecore.model.Live;
import ycl.livecore.pages.live.adapter.PaidMessageAdapter;
import ycl.livecore.pages.live.entry.DanmakuEntry;
import ycl.livecore.pages.live.entry.GiftPopupEntry;

/**
 * Shows the paid messages of a live in its container, each for its time: gift popups for their
 * duration, lines over the video and notices for TEXT_DURATION ms. A tap on a message from a viewer
 * goes to the viewer listener.
 */
public class PaidTextHolder implements GiftListener {
    private static final long TEXT_DURATION = 5000L;

    private final ViewGroup container;
    private final PaidMessageAdapter.OnViewerClickListener viewerListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PaidTextHolder(View container, PaidMessageAdapter.OnViewerClickListener viewerListener) {
        this.container = (ViewGroup) container;
        this.viewerListener = viewerListener;
    }

    @Override
    public void show(DanmakuEntry.Entry entry) {
        addMessage(entry.name + ": " + entry.text, null, viewer(entry.userId, entry.name, entry.avatar), TEXT_DURATION);
    }

    @Override
    public void show(GiftPopupEntry.Entry entry) {
        View message = addMessage(container.getContext().getString(DaltaRexResources.string.daltarex_gift_popup,
                entry.name, entry.amount, entry.giftName), entry.imageUrl,
                viewer(entry.senderId, entry.name, entry.avatarUrl), entry.duration);
        message.setBackground(entry.background);
        ((TextView) message.findViewById(DaltaRexResources.id.paid_text)).setCompoundDrawablesWithIntrinsicBounds(entry.avatar, null, null, null);
    }

    @Override
    public void showNotice(String notice) {
        addMessage(notice, null, null, TEXT_DURATION);
    }

    public void setVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void clear() {
        handler.removeCallbacksAndMessages(null);
        container.removeAllViews();
    }

    public void release() {
        clear();
    }

    private View addMessage(String text, String imageUrl, final Live.Viewer viewer, long duration) {
        final View message = LayoutInflater.from(container.getContext())
                .inflate(DaltaRexResources.layout.daltarex_view_item_paid_text, container, false);
        ((TextView) message.findViewById(DaltaRexResources.id.paid_text)).setText(text);
        ImageView image = (ImageView) message.findViewById(DaltaRexResources.id.paid_image);
        if (imageUrl != null) {
            image.setVisibility(View.VISIBLE);
            Glide.with(container.getContext()).load(imageUrl).into(image);
        }
        if (viewer != null) {
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewerListener.onViewerClick(viewer);
                }
            });
        }
        container.addView(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(message);
            }
        }, duration);
        return message;
    }

    private static Live.Viewer viewer(long userId, String name, String avatarUrl) {
        Live.Viewer viewer = new Live.Viewer();
        viewer.userId = userId;
        viewer.displayName = name;
        viewer.avatarUrl = avatarUrl;
        return viewer;
    }
}
