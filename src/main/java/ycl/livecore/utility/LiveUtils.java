/*
 * Wraps NetworkLive list queries with fixed time windows and status sets, and reads status and
 * start time from live info. Timestamps are exchanged as UTC text in the yyyy-MM-dd'T'HH:mm:ss'Z'
 * form through a per-thread SimpleDateFormat, while day boundaries come from the device's default
 * calendar, so on a UTC+8 device local midnight is sent as 16:00Z of the previous day.
 */
package ycl.livecore.utility;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;

public class LiveUtils {
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * ThreadLocal gives each thread its own formatter because SimpleDateFormat keeps mutable parse
	 * state and isn't safe to share between threads.
	 */
	private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected java.text.SimpleDateFormat initialValue() {
			return startOfTodayFormat();
		}

		protected java.text.SimpleDateFormat startOfTodayFormat() {
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'",
					Locale.US
			);
			sdf.setTimeZone(UTC);
			return sdf;
		}
	};

	public static long lastTimestamp = 0;
	private static Object lock = new Object();

	public static PromisedTask<?, ?, Live.ListLiveResponse>  fetchTodayLives(
			List<String> authorIds,
			boolean includeAll,
			long cursor) {

		// The window runs from local midnight today to 23:59:59 tomorrow, taking the first 5
		// results at offset 0, for pending, paused and started lives.
		return NetworkLive.listLiveWithDefaultBrands(
				authorIds,
				formatter.get().format(startOfToday()),
				formatter.get().format(endOfTomorrow()),
				0,
				5,
				includeAll,
				Arrays.asList(
						NetworkLive.Status.Pending,
						NetworkLive.Status.Paused,
						NetworkLive.Status.Started
				),
				cursor
		);
	}

	public static ListenableFuture<Live.ListLiveResponse> fetchStartedLives(List<String> authorIds, long cursor, List<String> extraId) {
		// Adapts the PromisedTask callback into a ListenableFuture; an error becomes a
		// RuntimeException wrapping the task error.
		final SettableFuture<Live.ListLiveResponse> result = SettableFuture.create();

		// An empty start and an end of now, with started and paused statuses, first 5 results at
		// offset 0.
		NetworkLive.listLive(
				authorIds,
				"",
				formatter.get().format(new Date()),
				0,
				5,
				false,
				Arrays.asList(
					NetworkLive.Status.Started,
					NetworkLive.Status.Paused
				),
				cursor,
				extraId
		).then(new PromisedTask.TaskCallback<Live.ListLiveResponse>() {
			@Override
			protected void onDone(Live.ListLiveResponse success) {
				result.set(success);
			}

			@Override
			protected void onError(PromisedTask.TaskError failure) {
				super.onError(failure);
				result.setException(new RuntimeException(failure));
			}
		});

		return result;
	}

	public static PromisedTask<?, ?, Live.ListLiveResponse>  fetchLiveSchedule(
			List<String> authorIds,
			long limit,
			long offset,
			long cursor) {

		// Covers today only, local midnight to 23:59:59.
		return NetworkLive.listLiveWithDefaultBrands(
				authorIds,
				formatter.get().format(startOfToday()),
				formatter.get().format(endOfToday()),
				offset,
				limit,
				true,
				Arrays.asList(
						NetworkLive.Status.Pending,
						NetworkLive.Status.Paused,
						NetworkLive.Status.Started
				),
				cursor
		);
	}

	public static PromisedTask<?, ?, Live.ListLiveResponse>  fetchTomorrowPendingLives(
			List<String> authorIds,
			long limit,
			long offset,
			long cursor) {

		// An empty end leaves the window open from local midnight tomorrow onward.
		return NetworkLive.listLiveWithDefaultBrands(
				authorIds,
				formatter.get().format(startOfTomorrow()),
				"",
				offset,
				limit,
				true,
				Arrays.asList(
						NetworkLive.Status.Pending
				),
				cursor
		);
	}

	public static PromisedTask<?, ?, Live.ListLiveResponse> fetchEndedLives(
			List<String> authorIds,
			long limit,
			long offset,
			long cursor) {

		// An empty start and an end of now select ended lives up to the present.
		return NetworkLive.listLiveWithDefaultBrands(
				authorIds,
				"",
				formatter.get().format(new Date()),
				offset,
				limit,
				false,
				Arrays.asList(
						NetworkLive.Status.Ended
				),
				cursor
		);
	}

	public static PromisedTask<?, ?, Live.ListVideoWallResponse> fetchVideoWall(
			long userId,
			long page,
			String sortBy,
			long limit) {
		return NetworkLive.listVideoWall(userId, page, sortBy, limit);
	}

	public static PromisedTask<?, ?, Live.ListBrandLiveResponse> fetchBrandLives(
			String locale,
			long cursor,
			List<Long> authorIds,
			@Nullable Integer page,
			@Nullable Integer pageSize,
			@Nullable Boolean history) {

		return NetworkLive.listBrandLive(locale, cursor, authorIds ,page, pageSize, history);
	}

	public static boolean isLiveOngoing(Live.GetLiveInfoResponse liveInfoResponse) {
		return NetworkLive.Status.fromValue(liveInfoResponse.status) == NetworkLive.Status.Started
				|| NetworkLive.Status.fromValue(liveInfoResponse.status) == NetworkLive.Status.Paused;
	}

	public static boolean isStarted(Live.GetLiveInfoResponse liveInfo) {
		return NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Started;
	}

	public static boolean isPaused(Live.GetLiveInfoResponse liveInfo) {
		return NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Paused;
	}

	public static boolean isStartTimePassed(Live.GetLiveInfoResponse liveInfo) {
		// False when startTime fails to parse, as well as when it lies in the future.
		boolean after = false;

		try {
			Date time = formatter.get().parse(liveInfo.startTime);
			Date current = new Date();
			after = time.before(current);

		} catch (ParseException e) {
			Log.error("LiveUtils", "", e);
		}

		return after;
	}

	public static long parseTimeMillis(String timeStr) {
		// Returns 0 on a parse failure, the same value as the epoch itself.
		long millis = 0;

		try {
			Date time = formatter.get().parse(timeStr);
			millis = time.getTime();

		} catch (ParseException e) {
			Log.error("LiveUtils", "", e);
		}

		return millis;
	}

	/**
	 * Only hour, minute and second are set; milliseconds stay as they were, but the format pattern
	 * doesn't print them.
	 */
	private static Date startOfToday() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		return today.getTime();
	}

	private static Date endOfToday() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 23);
		today.set(Calendar.MINUTE, 59);
		today.set(Calendar.SECOND, 59);
		return today.getTime();
	}

	private static Date startOfTomorrow() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);

		// The day is added after the time is set, and Calendar carries it across month and year
		// ends.
		today.add(Calendar.DATE, 1);
		return today.getTime();
	}

	private static Date endOfTomorrow() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 23);
		today.set(Calendar.MINUTE, 59);
		today.set(Calendar.SECOND, 59);

		today.add(Calendar.DATE, 1);
		return today.getTime();
	}

	public static boolean isPendingFromTomorrow(Live.GetLiveInfoResponse liveInfoResponse) {
		// an empty or unparsable start time counts as pending
		boolean after = true;

		if (!TextUtils.isEmpty(liveInfoResponse.startTime)) {
			try {
				Date time = formatter.get().parse(liveInfoResponse.startTime);
				// True only for a Pending live whose start is after local midnight tomorrow; a
				// parse failure leaves the default true.
				after = time.after(startOfTomorrow()) &&
						NetworkLive.Status.fromValue(liveInfoResponse.status) == NetworkLive.Status.Pending;

			} catch (ParseException e) {
				Log.error("LiveUtils", "", e);
			}
		}

		return after;
	}

	/**
	 *
	 * display each big number as format: "4.8K", "13M"
	 */
	public static String formatCount(@NonNull Long count) {
		// Below 1000 the number prints as is; a remainder under a tenth of the unit drops the
		// decimal, so 1050 gives 1K and 13050000 gives 13M, while 4820 gives 4.8K. String.format
		// uses the default locale, so the decimal separator may differ.
		if (count < 1000) {
			return Long.toString(count);
		} else if (count < 1000000) {
			if (count % 1000l < 100) {
				return String.format("%dK", count / 1000l);
			}

			return String.format("%.1fK", count / 1000.0);
		}

		if (count % 1000000l < 100000) {
			return String.format("%dM", count / 1000000l);
		}

		return String.format("%.1fM", count / 1000000.0);
	}

}
