/*
 * Plays a live show's snapshot images as a looping animation behind an ImageView.
 * loadPreviewWithConfig fetches the live info, takes snapshotsV2 or else snapshots, and trims the
 * list to a frame count chosen from MemoryLevel. FrameDownloader then downloads the images into a
 * per-live cache folder or reuses that folder, and FrameDecodeTask decodes them on the one-thread
 * executor into an AnimationDrawable. The returned future is true only when at least one frame was
 * shown, false when download or decode failed or gave no frames, and fails when the live info
 * request errors.
 */
package ycl.livecore.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.AppContext;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.io.BitmapIO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtility;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import app.daltarex.DaltaRex;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;
import ycl.livecore.model.network.NetworkManager;
import app.daltarex.model.network.downloader.task.DownloadTask;

public class LivePreviewImageManager {
	/**
	 * One worker thread runs both the transform step and every FrameDecodeTask, so at most one
	 * preview decodes at a time.
	 */
	private static final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(1));

	private static Point getScreenSize() {
		WindowManager wm = (WindowManager)AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		return size;
	}

	/**
	 * Each constant divides the screen's shorter side to give the target size for a decoded
	 * frame's shorter side.
	 */
	public enum PreviewImageConfig {
		HALF_SCREEN(2),
		QUARTER_SCREEN(4),
		EIGHTH_SCREEN(8),
		;
		private final int sampling;

		PreviewImageConfig(
				int sampling
		){
			this.sampling = sampling;
		}

		/**
		 * Halves sz until it is no larger than the target, doubling the sample size each time; on
		 * a 1080x1920 screen with HALF_SCREEN the target is 540, so a 2000 pixel side goes 1000
		 * then 500 and gives 4, while any side up to 540 gives 1.
		 */
		int calcSampleSize(int sz) {
			int sampleSize = 1;

			Point pt = getScreenSize();

			int target = Math.min(pt.x, pt.y) / sampling;

			int threshold = target;
			if(sz > threshold) {
				while (true) {
					sz = sz / 2;
					sampleSize *= 2;

					if (sz <= threshold) {
						break;
					}
				}
			}

			return sampleSize;
		}

		/**
		 * Fewer frames on devices with less memory; if MemoryLevel.detect throws, for instance
		 * when no level matches, 8 is used.
		 */
		int getPreferFrameCount() {
			try {
				int count;
				MemoryLevel level = MemoryLevel.detect();
				switch (level) {
					default:
					case LEVEL4: {
						count = 8;
						break;
					}
					case LEVEL3: {
						count = 4;
						break;
					}
					case LEVEL2: {
						count = 2;
						break;
					}
					case LEVEL1: {
						count = 1;
						break;
					}
				}
				return count;
			}
			catch (Throwable ignored) {
				return 8;
			}
		}

		/**
		 * Milliseconds each frame stays on screen; LEVEL1 gets Integer.MAX_VALUE, which with its
		 * single frame leaves the image still, and any throwable falls back to 300.
		 */
		int getPreferFrameDurationMs() {
			try {
				int count;
				MemoryLevel level = MemoryLevel.detect();
				switch (level) {
					default:
					case LEVEL4: {
						count = 300;
						break;
					}
					case LEVEL3: {
						count = 300;
						break;
					}
					case LEVEL2: {
						count = 500;
						break;
					}
					case LEVEL1: {
						count = Integer.MAX_VALUE;
						break;
					}
				}
				return count;
			}
			catch (Throwable ignored) {
				return 300;
			}
		}
	}

	/**
	 * Downloads one URL per frame into preview/<id> under the network cache folder, naming files
	 * preview_0.jpg, preview_1.jpg and so on by list index, and completes its future with those
	 * files.
	 */
	private static class FrameDownloader {
		final private List<String> urls;
		final private long id;
		final private SettableFuture<List<File>> future = SettableFuture.create();
		/**
		 * downloadedFiles only counts completions, which can arrive in any order; orderedFiles
		 * holds the destinations in URL order and is what the future delivers.
		 */
		final private CopyOnWriteArrayList<File> downloadedFiles = new CopyOnWriteArrayList<>();
		final private CopyOnWriteArrayList<File> orderedFiles = new CopyOnWriteArrayList<>();

		FrameDownloader (
				long id,
				List<String> urls

		){
			this.urls = urls;
			this.id = id;
		}

		private List<File> newFileList() {
			return new ArrayList<>();
		}

		private void downloadFile(final ListenableFuture<File> future) {
			FutureUtils.addCallbackOn(future, new FutureCallback<File>() {
				@Override
				public void onSuccess(File file) {
					downloadedFiles.add(file);

					// The shared future completes only once every URL has produced a file. Files
					// are delivered in URL order. CopyOnWriteArrayList is used
					// because callbacks may arrive on any thread.
					if (downloadedFiles.size() == urls.size()) {
						FrameDownloader.this.future.set(new ArrayList<>(orderedFiles));
					}
				}

				@Override
				public void onFailure(Throwable t) {
					// The failed future can't succeed on a second look: the frames fail.
					FrameDownloader.this.future.setException(t);
				}
			}, CallingThread.ANY);
		}

		ListenableFuture<List<File>> fetchFrames() {
			// A null or empty list yields an empty result, which later decodes into an animation
			// with no frames.
			if (urls == null || urls.size() == 0) {
				return Futures.immediateFuture(newFileList());
			}

			int indexer = 0;

			File dir = new File(
					NetworkManager.getCacheFolderPath() + File.separator + "preview" + File.separator + Long.toString(this.id)
			);

			if(!dir.exists()) {
				dir.mkdirs();
			}
			else {
				File[] files = dir.listFiles();
				// The cache check compares only the file count with the URL count; on a match the
				// expected names are rebuilt by index rather than taken from listFiles, whose
				// order isn't fixed.
				if(files  != null &&  urls.size() == files.length ){
					Log.debug("LivePreviewImageManager", "file cache hit");
					List<File> ordered = newFileList();
					for (int i = 0; i < files.length; i++) {
						ordered.add(new File(dir.getAbsolutePath(), "preview_" + i + ".jpg"));
					}
					return Futures.immediateFuture(ordered);
				}
				else {
					// A count mismatch means a partial or different set, so the folder is wiped
					// and recreated before downloading anew.
					FileUtility.delete(dir);
					dir.mkdirs();
				}
			}

			Log.debug("LivePreviewImageManager", "file cache miss");

			for (String url : urls) {
				File f = new File(
					dir.getAbsolutePath(),
					"preview_" + indexer + ".jpg"
				);

				final DownloadTask task = new DownloadTask(
						URI.create(url),
						f
				);
				// Each destination is added before its download starts, so orderedFiles is
				// complete by the time the last success callback compares counts.
				orderedFiles.add(f);

				downloadFile(NetworkManager.INSTANCE.download(task, true));

				indexer++;
			}

			return future;
		}

	}

	/**
	 * Decodes the downloaded frame files into an AnimationDrawable, optionally center-cropping
	 * each frame to the aspect ratio given by scale.
	 */
	private static class FrameDecodeTask implements Callable<AnimationDrawable> {
		private final Long id;
		private final List<File> frames;
		private final BitmapFactory.Options options;
		private final PreviewImageConfig config;
		private final double scale;

		@Override
		public AnimationDrawable call() throws Exception {
			return buildAnimation();
		}

		/**
		 * Reads only the bounds of one file, then sets inSampleSize from its shorter side; any
		 * exception leaves inSampleSize at its default, and inJustDecodeBounds is reset in finally
		 * so the same options decode real pixels later.
		 */
		private static BitmapFactory.Options decodeOptions (
				File file,
				PreviewImageConfig config
		) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inJustDecodeBounds = true;

			try {
				BitmapIO.decodeStream(new FileInputStream(file), true, opts);

				opts.inSampleSize = config.calcSampleSize(
						Math.min(opts.outWidth, opts.outHeight)
				);
			}
			catch (FileNotFoundException ignored) {

			}
			catch (Throwable ignored) {

			}
			finally {
				opts.inJustDecodeBounds = false;
			}

			return opts;
		}

		FrameDecodeTask(
				List<File> frames,
				Long id,
				PreviewImageConfig config,
				double scale
		) {
			this.frames = frames;
			this.id = id;
			this.config = config;

			// Options come from the first frame and apply to all frames, so a frame of another
			// size still gets the first frame's sample size.
			if(!CollectionUtils.isNullOrEmpty(frames)) {
				this.options = decodeOptions(frames.get(0), config);
			}
			else {
				this.options = null;
			}

			this.scale = scale;
		}

		public AnimationDrawable buildAnimation() throws Exception {
			AnimationDrawable animation = new AnimationDrawable();
			// This value is the per-frame duration in milliseconds from getPreferFrameDurationMs.
			int preferFrameCount = config.getPreferFrameDurationMs();
			Log.debug("LivePreviewImageManager", "getPreferFrameDurationMs:" + preferFrameCount);

			for (File file : frames) {
				InputStream stream = null;
				try {
					stream = new FileInputStream(file);

					Bitmap bitmap = BitmapIO.decodeStream(stream, true, options);

					// crop to the requested aspect ratio
					if(scale > 0) {
						long sourceW;
						long sourceH;
						// scale is width over height: at 1 or more the longer side becomes the
						// width, below 1 the shorter side does, and the height is width divided by
						// scale. A 540x960 frame with scale 2 gives 960x480, with scale 0.5 it
						// gives 540x1080; extractThumbnail scales and center-crops to that size.
						if (Double.compare(scale, 1) >= 0) {
							sourceW = Math.max(bitmap.getWidth(), bitmap.getHeight());
							sourceH = Math.round(sourceW / scale);
						} else {
							sourceW = Math.min(bitmap.getWidth(), bitmap.getHeight());
							sourceH = Math.round(sourceW / scale);
						}

						Bitmap wrapBmp = ThumbnailUtils.extractThumbnail(bitmap, (int)sourceW, (int)sourceH);

						Log.debug("LivePreviewImageManager", "extract to:" + sourceW + "x" + sourceH);

						animation.addFrame(
								new BitmapDrawable(
										DaltaRex.getContext().getResources(),
										wrapBmp),
								preferFrameCount);
					} else {
						Log.debug("LivePreviewImageManager", "decode:" + bitmap.getWidth() + "x" + bitmap.getHeight());
						animation.addFrame(
								new BitmapDrawable(
										DaltaRex.getContext().getResources(),
										bitmap),
								preferFrameCount);
					}
				}
				catch (FileNotFoundException ignore) {

				}
				finally {
					// A missing file is skipped without adding a frame, and the stream is closed
					// whether or not decoding succeeded.
					if (stream != null) {
						stream.close();
					}
				}
			}

			return animation;
		}
	}

	public static ListenableFuture<Boolean> loadPreview(
		Long id,
		final ImageView view,
		double scale
	) {
		// Plays at HALF_SCREEN size; a scale of zero or less keeps frames uncropped.
		return loadPreviewWithConfig(id, view, PreviewImageConfig.HALF_SCREEN, scale);
	}

	public static void loadPreview(
		Long id,
		final ImageView view
	) {
		// Same as above with no cropping, and the result is discarded.
		loadPreviewWithConfig(id, view, PreviewImageConfig.HALF_SCREEN, -1);
	}

	private static SettableFuture<Boolean> loadPreviewWithConfig(
		final Long id,
		final ImageView view,
		final PreviewImageConfig config,
		final double scale
	) {
		final SettableFuture<Boolean> result = SettableFuture.create();

		NetworkLive.getLiveInfo(id).then(
			new PromisedTask.TaskCallback<Live.GetLiveInfoResponse>() {

				@Override
				protected void onDone(Live.GetLiveInfoResponse success) {
					List<String> snapshots;

					// snapshotsV2 wins whenever it is present, even if empty.
					if (success.snapshotsV2 != null) {
						snapshots = success.snapshotsV2;
					} else {
						snapshots = success.snapshots;
					}

					try {
						int preferFrameCount = config.getPreferFrameCount();

						Log.debug("LivePreviewImageManager", "getPreferFrameCount:" + preferFrameCount);

						// With fewer snapshots than the preferred count, or a null list, subList
						// throws and the list is kept as is; a null list then gives
						// FrameDownloader an empty result.
						snapshots = snapshots.subList(
								0,
								preferFrameCount
						);
					} catch (Throwable ignored) {
					}

					FutureUtils.addCallback(
							Futures.transformAsync(
									new FrameDownloader(
											id,
											snapshots
									).fetchFrames(),
									new AsyncFunction<List<File>, AnimationDrawable>() {
										@Override
										public ListenableFuture<AnimationDrawable> apply(List<File> input) throws Exception {
											// Decoding is submitted only after every frame file is
											// ready, and the submitted task's future is returned
											// rather than waited on.
											return executor.submit(new FrameDecodeTask(input, id, config, scale));
										}
									},
									executor
							),
							new FutureCallback<AnimationDrawable>() {
								@Override
								public void onSuccess(AnimationDrawable animation) {
									if (animation.getNumberOfFrames() > 0) {
										animation.setOneShot(false);

										// The animation is set as the background, so the image is
										// cleared to transparent to keep it from covering the
										// frames; stop before start restarts playback from the
										// first frame.
										view.setImageResource(android.R.color.transparent);
										view.setBackground(animation);
										animation.stop();
										animation.start();

										result.set(true);
									} else {
										result.set(false);
									}
								}

								@Override
								public void onFailure(Throwable t) {
									// Download or decode failures are reported as false, not as an
									// exception.
									result.set(false);
								}
							}
					);
				}

				@Override
				protected void onError(PromisedTask.TaskError err) {
					// Only a failed live info request makes the returned future fail.
					result.setException(err);
				}
			});

		return result;
	}

}
