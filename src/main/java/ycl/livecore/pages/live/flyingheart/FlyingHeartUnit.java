/*
 * Turns chat likes and gifts into particles on a ParticleView. A subclass supplies the messenger.
 * register attaches either a chat listener that skips the current user's live messages or a
 * refresh listener that emits for every message, plus a gift listener that loads the gift's send
 * image through Glide and adds a GiftParticle. Like particles are throttled through the static
 * particleCount and receiveFilterCount: each message raises the filter count, and a particle
 * appears only when that count reaches particleLimit, which grows with the particles on screen and
 * shrinks with device memory. ReplayUnit and DispatcherUnit also let the user add and send a like
 * directly, capped at 40 particles unless memory exceeds 1800 MB.
 */
package ycl.livecore.pages.live.flyingheart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.view.particle.ParticleView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.daltarex.DaltaRex;
import app.daltarex.R;
import ycl.livecore.model.Gift;
import daltarex.pages.live.MessageDispatcher;
import daltarex.pages.live.message.MessageHub;
import daltarex.pages.live.message.ReplayMessenger;
import app.daltarex.service.GiftCache;
import ycl.socket.MessengerBase;
import ycl.socket.msg.GiftMessage;
import ycl.socket.msg.MessageType;

public abstract class FlyingHeartUnit {


    private static final String TAG = "FlyingHeartUnit";
    /**
     * Static and shared by every unit and both particle classes; raised when this class adds a
     * like particle, lowered when a particle's animator ends, and reset to 0 by DispatcherUnit's
     * constructor.
     */
    static int particleCount;
    /**
     * Messages counted since the last emitted particle; static, so all units share it.
     */
    private static int receiveFilterCount;
    private final MessengerBase.MessageListener<MessageType> chatListener = new MessengerBase.MessageListener<MessageType>() {
        @Override
        public void onMessage(MessengerBase messenger, MessageType chatMessage) {
            Log.debug(TAG, "particles: " + particleCount + " receiveFilterCount: " + receiveFilterCount + " ratio: " + particleLimit(particleCount));
            // Own live messages were already shown when sent, so only others' (or replayed) ones emit here
            if (isReplay(messenger) || chatMessage.getUserId() == null || !(DaltaRex.getAccount().getUserId() != null && chatMessage.getUserId().equals(String.valueOf(DaltaRex.getAccount().getUserId())))) {
                emitParticle();
            }
        }
    };
    private final MessengerBase.MessageListener<MessageType> refreshListener = new MessengerBase.MessageListener<MessageType>() {
        @Override
        public void onMessage(MessengerBase messenger, MessageType chatMessage) {
            emitParticle();
        }
    };
    final ParticleView particleView;
    private final Random random = new Random();
    /**
     * Read once, when the class loads.
     */
    private final static double MEMORY_MB = readTotalMemoryMb();
    /**
     * Assigned from outside; CloudFlyingLikeParticle compares it with "Brand".
     */
    public static String deviceBrand;

    /**
     * Adds a gift particle for a loaded gift image; each load uses its own target from newGiftTarget().
     */
    private final SimpleTarget bitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            particleView.addParticle(GiftParticle.create(resource));
        }
    };

    private SimpleTarget<Bitmap> newGiftTarget() {
        // Glide clears an earlier request on a target that is reused, so each gift load gets its
        // own target, and concurrent gifts all show.
        return new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                bitmapTarget.onResourceReady(resource, transition);
            }
        };
    }

    private final MessengerBase.MessageListener<GiftMessage> giftListener = new MessengerBase.MessageListener<GiftMessage>() {
        @Override
        public void onMessage(MessengerBase messenger, GiftMessage message) {
            handleGift(messenger, message);
        }

        protected void handleGift(MessengerBase messenger, final GiftMessage message) {
            // Gifts sent by this user are skipped; message.userId must be non-null here.
            if (!message.userId.equals(String.valueOf(DaltaRex.getAccount().getUserId()))) {
                Gift.GiftItem giftItem = GiftCache.getInstance().getGift(Integer.valueOf(message.giftId));
                if (giftItem == null) {
                    // On a cache miss the gift list is fetched and the lookup is retried; on
                    // failure nothing is shown.
                    Futures.addCallback(GiftCache.getInstance().fetchGiftsFromServer(), new FutureCallback<List<Gift.GiftItem>>() {
                        @Override
                        public void onSuccess(@android.support.annotation.Nullable List<Gift.GiftItem> result) {
                            onGiftsLoaded(result);
                        }

                        private void onGiftsLoaded(List<Gift.GiftItem> giftItems) {
                            // The gift was not cached when the message arrived, so look it up again
                            Gift.GiftItem loadedItem = GiftCache.getInstance().getGift(Integer.valueOf(message.giftId));
                            // If the gift is still unknown after the fetch, no particle is added.
                            if (loadedItem != null) {
                                Glide.with(AppContext.getContext())
                                        .asBitmap()
                                        .load(loadedItem.images.send)
                                        .into(newGiftTarget());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Throwable t) {

                        }

                    });
                } else {
                    Glide.with(AppContext.getContext())
                            .asBitmap()
                            .load(giftItem.images.send)
                            .into(newGiftTarget());
                }
            }
        }
    };


    private FlyingHeartUnit(Activity activity) {
        // The activity's layout has to contain unit_flying_heart as a ParticleView.
        particleView = (ParticleView) activity.findViewById(R.id.unit_flying_heart);
    }

    final void register(boolean chat) {
        // A null messenger registers nothing, as with DisabledUnit.
        if (getMessenger() != null) {
            MessengerBase messenger = getMessenger();
            // The chat listener skips this user's own live messages; the refresh listener emits
            // for every message. Gifts of others add a gift particle.
            MessengerBase.MessageListener listener = chat ? chatListener : refreshListener;
            messenger.addListener(MessageType.class, listener);
            messenger.addListener(GiftMessage.class, giftListener);
        }
    }

    private void emitParticle() {
        receiveFilterCount++;
        // The limit can be fractional; any value at or below 1 lets every message emit.
        if (receiveFilterCount >= particleLimit(particleCount)) {
            receiveFilterCount = 0;
            // Reseeds from nanoTime, then delays the particle by 0 to 3999 ms.
            random.setSeed(System.nanoTime());
            long delay = random.nextInt(4 * 1000);
            particleView.addParticle(new CloudFlyingLikeParticle(), delay);
            // Counted when scheduled, before the delayed particle appears.
            particleCount++;
        }
    }

    public boolean canEmit() {
        // The base answer is false, and nothing is emitted or sent.
        return false;
    }


    private boolean isReplay(MessengerBase messenger) {
        // Replayed messages include the user's own, so the chat listener does not filter them.
        return messenger != null && messenger instanceof ReplayMessenger;
    }

    /**
     * get particle limit threshold according to particle count
     *
     * @param particle_count particle count on YCL screen now
     * @return ceiling to limit particle count
     */
    private static double particleLimit(int particle_count) {
        double base_Multiplier = 0.05;
        double exp_Multiplier = 0.075;
        double exp = Math.exp((double) particle_count * exp_Multiplier);
        // Example: with 1800 MB, 0 particles gives 0.05, so every message emits; 40 gives about
        // 1.0, so every second message emits; 60 gives about 4.5, so every fifth does. Doubling
        // the memory halves each value.
        return base_Multiplier * exp * 1800 / MEMORY_MB;
    }

    public void setVisible(boolean visible) {
        particleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    abstract MessengerBase getMessenger();

    public static final class ReplayUnit extends FlyingHeartUnit {
        private final ReplayMessenger replayMessenger;
        /**
         * Captured when the unit is built, so sent likes carry the id from that moment.
         */
        private final String userIdString = String.valueOf(DaltaRex.getAccount().getUserId());

        public ReplayUnit(Activity activity, ReplayMessenger replayMessenger) {
            super(activity);
            this.replayMessenger = replayMessenger;

            // The refresh listener emits for every replayed message.
            register(false);
        }

        @Override
        MessengerBase getMessenger() {
            return replayMessenger;
        }

        public boolean emitAt(int playPosition) {
            // The particle is added at once without a delay, and the like is sent tagged with the
            // play position.
            if (replayMessenger != null && (MEMORY_MB > 1800 || particleCount <= 40)) {
                particleView.addParticle(new CloudFlyingLikeParticle());
                particleCount++;
                MessageType chatMessage = new MessageType(userIdString);
                replayMessenger.send(chatMessage, playPosition);

                return true;
            } else {
                return false;
            }
        }
    }

    public static final class DispatcherUnit extends FlyingHeartUnit {
        private final String userIdString = String.valueOf(DaltaRex.getAccount().getUserId());
        private final MessageHub dispatcher;

        public DispatcherUnit(Activity activity) {
            super(activity);
            this.dispatcher = (MessageHub) MessageDispatcher.getInstance().getMessageHub();

            // Resets the shared count for the new session.
            particleCount = 0;
            register(true);
        }

        @Override
        public boolean canEmit() {
            // Same cap as ReplayUnit; the particle is added at once and the same message object is
            // passed to both dispatch and send.
            if (dispatcher != null && (MEMORY_MB > 1800 || particleCount <= 40)) {
                particleView.addParticle(new CloudFlyingLikeParticle());
                particleCount++;
                MessageType chatMessage = new MessageType(userIdString);
                dispatcher.dispatch(chatMessage);
                dispatcher.send(chatMessage);

                return true;
            } else {
                return false;
            }
        }


        @Override
        MessengerBase getMessenger() {
            return dispatcher;
        }
    }

    public static final class DisabledUnit extends FlyingHeartUnit {

        public DisabledUnit(Activity activity) {
            super(activity);
        }

        @android.support.annotation.Nullable
        @Override
        MessengerBase getMessenger() {
            return null;
        }

    }

    /**
     * Reads the total device memory in MB from /proc/meminfo, or 1800 if it cannot be read.
     */
    private static double readTotalMemoryMb() {
        // The 1800 fallback makes the memory ratio in particleLimit exactly 1.
        double rst = 1800;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            Pattern p;
            // Only the first line is read, and it must match in full; otherwise the fallback
            // stays. Example: "MemTotal: 3922624 kB" gives about 3830.7 MB.
            p = Pattern.compile("^MemTotal:\\s+(\\d+)\\s+kB$");
            Matcher m = p.matcher(load);
            reader.close();
            if (m.find() && m.groupCount() >= 1) {
                rst = Integer.parseInt(m.group(1)) / 1024.0;
                return rst;
            }
            return rst;
        } catch (IOException e) {
            Log.debug(TAG, "", e);
            return rst;
        }
    }
}
