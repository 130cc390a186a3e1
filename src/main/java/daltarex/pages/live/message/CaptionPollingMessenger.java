/*
 * Polls a numbered sequence of caption files, downloads each into a cache folder, parses it into a
 * caption message and queues it by video time until playback reaches it. A successful download
 * advances the sequence number and schedules the next fetch after 100 ms. A failed one deletes the
 * file and retries the same name after 500 ms. Parsing runs as a background task that detects
 * captions repeating the previous video time and pushes each repeat one second later. dispatchDue
 * drains the time-ordered queue up to a playback position, and close stops further polling.
 */
package daltarex.pages.live.message;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.Model;
import com.pf.common.android.DeveloperUtils;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.FileUtility;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Comparator;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Queue;

import me.xdrop.fuzzywuzzy.FuzzySearch;
import app.daltarex.LivePrefs;
import ycl.livecore.model.network.NetworkManager;
import app.daltarex.model.network.downloader.task.DownloadTask;
import ycl.socket.MessengerBase;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.SocketMessage;

public class CaptionPollingMessenger extends MessengerBase {
    private static final String TAG = "CaptionPollingMessenger";

    private final String baseUrl;
    /**
     * Name of the next caption file: either a plain integer such as "7" or a prefix and an integer
     * joined by an underscore such as "a_7". It advances after each successful download.
     */
    private String currentFileName;
    private String liveId;
    /**
     * Selects the FuzzySearch scorer used by computeDistance. A value of 0 turns repeat detection
     * off, and any value outside 2 to 6 gives a score of 0.
     */
    private final int distanceType;
    /**
     * A similarity score below this value, for a caption sharing the previous video time,
     * increments repeatCount.
     */
    private final long threshold;

    private final Handler handler = new Handler();
    private verifyRunnable pendingRunnable;
    /**
     * Cleared by cancel; both download callbacks check it, so no new fetch is scheduled after
     * close.
     */
    private boolean running = true;

    /**
     * Ordered by videoTime ascending, so peek returns the earliest caption. Parse tasks add to it
     * off the main thread while dispatchDue removes, so every access synchronizes on the queue
     * itself.
     */
    private final Queue<SocketMessage> pendingMessages = new PriorityQueue<>(3,
                                                                                  new Comparator<SocketMessage>() {
                                                                                      @Override
                                                                                      public int compare(
                                                                                              final SocketMessage me,
                                                                                              final SocketMessage you) {
                                                                                          return me.videoTime
                                                                                                  .compareTo(
                                                                                                          you.videoTime);
                                                                                      }
                                                                                  });

    /**
     * State of the previously parsed caption. repeatCount counts how many repeats have shared
     * lastVideoTime so far.
     */
    private String lastText = null;
    private long lastVideoTime = -1;
    private long repeatCount = 0;

    public CaptionPollingMessenger(final String baseUrl, final String liveId,
            final String startOffset) {
        this.baseUrl = baseUrl;
        this.liveId = liveId;
        this.currentFileName = startOffset;

        this.distanceType = LivePrefs.getCaptionFuzzyMode();
        this.threshold = LivePrefs.getCaptionFuzzyThreshold();

        // The first fetch is issued from the constructor, so polling begins as soon as the object
        // is built.
        fetchCaption(currentFileName);
    }

    /**
     * Posted by scheduleFetch to fetch one file name after a delay.
     */
    private class verifyRunnable implements Runnable {
        private String fileName;

        verifyRunnable(final String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void run() {
            fetchCaption(fileName);
        }
    }

    private void fetchCaption(final String fileName) {
        // Files are cached under a folder named by TAG inside the network cache folder, keeping
        // the server file name.
        String destinationFolder = NetworkManager.getCacheFolderPath() + File.separator + TAG + File.separator;
        File destination = new File(destinationFolder + fileName);
        File downloadFolder = new File(destination.getParent());
        downloadFolder.mkdirs();
        // A failure to create the file is only logged; the download is still attempted.
        try {
            destination.createNewFile();
        } catch (IOException e) {
            Log.log(TAG, "", e);
        }

        // The URL joins baseUrl, liveId and the file name with File.separator, which is "/" on
        // Android.
        final String url = baseUrl + File.separator + liveId + File.separator + currentFileName;

        final ListenableFuture<File> future = NetworkManager.INSTANCE.download(new DownloadTask(URI.create(url), destination, 10000, 10000));
        FutureUtils.addCallback(future, new FutureCallback<File>() {
            @Override
            public void onSuccess(@NonNull File file) {
                // After close, a late success is ignored: nothing is parsed and no next fetch is
                // scheduled.
                if (running) {
                    parseCaption(file);
                    // Example: "a_7" splits into ["a", "7"] and becomes "a_8", while "7" becomes
                    // "8". Only the first two parts are kept, so "a_7_x" also becomes "a_8". A
                    // number part that is not an integer makes Integer.valueOf throw.
                    final String[] names = currentFileName.split("_");
                    if (names.length > 1) {
                        int seq = Integer.valueOf(names[1]);
                        currentFileName = names[0] + "_" + (++seq);
                    } else {
                        int seq = Integer.valueOf(names[0]);
                        currentFileName = String.valueOf(++seq);
                    }

                    scheduleFetch(currentFileName, 100);
                    Log.log(TAG, "success offset: " + currentFileName);
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                // The file is deleted even when polling has stopped. While running, the same name
                // is retried after 500 ms.
                FileUtility.delete(destination);
                if (running) {
                    scheduleFetch(currentFileName, 500);
                    Log.log(TAG, "fail offset: " + currentFileName);
                }
            }
        });
    }

    /**
     * Only the latest runnable is remembered; cancel relies on removeCallbacksAndMessages to drop
     * earlier ones as well.
     */
    private synchronized void scheduleFetch(final String fileName, final long millis) {
        this.pendingRunnable = new verifyRunnable(fileName);
        handler.postDelayed(this.pendingRunnable, millis);
    }

    private synchronized void cancel() {
        running = false;
        handler.removeCallbacks(this.pendingRunnable);
        // Passing null removes every runnable and message posted to this handler, including ones
        // whose reference pendingRunnable no longer holds.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns a FuzzySearch score from 0 to 100, chosen by distanceType. A null text on either
     * side, or an unsupported mode, yields 0.
     */
    private int computeDistance(final String current, final String previous) {
        int distance = 0;
        if (current != null && previous != null) {
            switch (this.distanceType) {
                case 2:
                    distance = FuzzySearch.ratio(current, previous);
                    break;

                case 3:
                    distance = FuzzySearch.partialRatio(current, previous);
                    break;

                case 4:
                    distance = FuzzySearch.tokenSortRatio(current, previous);
                    break;

                case 5:
                    distance = FuzzySearch.tokenSetRatio(current, previous);
                    break;

                case 6:
                    distance = FuzzySearch.weightedRatio(current, previous);
                    break;

                default:
                    break;
            }
        }
        return distance;
    }

    private void parseCaption(final File file) {
        // Runs as a PromisedTask, separate from the download callback, and reads and writes
        // lastText, lastVideoTime and repeatCount.
        new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void run(Void aVoid) throws TaskError {
                try {
                    final InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    in.close();
                    final String json = new String(buffer, "UTF-8");
                    final CaptionMessage.CaptionTransformer captionTransformer = Model.parse(
                            CaptionMessage.CaptionTransformer.class, json);

                    if (captionTransformer != null) {
                        // Example with threshold 80: the previous caption was at 12 s and this one
                        // is also at 12 s with a score of 40, so repeatCount becomes 1 and the
                        // caption is queued at 13 s. A third one at 12 s, also scoring below 80,
                        // goes to 14 s. A score at or above the threshold keeps the count
                        // unchanged. A new video time, or distanceType 0, resets the count to 0.
                        if (lastVideoTime == captionTransformer.videoTime && distanceType != 0) {
                            if (computeDistance(captionTransformer.text, lastText) < threshold) {
                                ++repeatCount;
                            }
                        } else {
                            repeatCount = 0;
                        }

                        // The unshifted time is stored, so the next comparison uses the server's
                        // time and not the adjusted one.
                        lastText = captionTransformer.text;
                        lastVideoTime = captionTransformer.videoTime;

                        // In developer mode, the shown text is prefixed with the shifted second
                        // value.
                        if (DeveloperUtils.isDeveloperMode()) {
                            captionTransformer.text = String.format(Locale.US, "S: %d sec %s%s",
                                                                    captionTransformer.videoTime + repeatCount,
                                                                    " ||| ",
                                                                    captionTransformer.text);
                        }

                        captionTransformer.videoTime += (int) repeatCount;

                        // Round-trips through the message JSON. A message that fails to parse, or
                        // that has no videoTime, is not queued.
                        final SocketMessage socketMessage = SocketMessage.parse(captionTransformer.toMessageJson());
                        if (socketMessage != null && socketMessage.videoTime != null) {

                            synchronized (pendingMessages) {
                                pendingMessages.add(socketMessage);
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.log(TAG, "", e);
                }
                return null;
            }
        }.execute(null);
    }

    @Override
    public void close() {
        // Polling stops before the base class closes, so no callback schedules a fetch afterwards.
        cancel();
        super.close();
    }

    /**
     * The position is in milliseconds and queued times are in whole seconds, so 1500 ms gives 1.
     * Every caption at or before that second is dispatched in ascending time order.
     */
    public void dispatchDue(long position) {
        long sec = position / 1000;
        synchronized (pendingMessages) {
            while (!pendingMessages.isEmpty() && pendingMessages.peek().videoTime <= sec) {
                dispatch(pendingMessages.poll());
            }
        }
    }
}
