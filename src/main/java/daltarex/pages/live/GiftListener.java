package daltarex.pages.live;

import ycl.livecore.pages.live.entry.DanmakuEntry;
import ycl.livecore.pages.live.entry.GiftPopupEntry;

/**
 * Shows what viewers pay for in a live: lines over the video, gift popups and notices.
 */
public interface GiftListener {
    void show(DanmakuEntry.Entry entry);

    void show(GiftPopupEntry.Entry entry);

    void showNotice(String notice);
}
