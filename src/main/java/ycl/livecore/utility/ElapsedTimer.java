/*
 * Measures elapsed time per integer key as a stack of System.nanoTime stamps: recordTick pushes
 * one and elapsedSince pops the latest, so nested ticks on one key pair up last in, first out. One
 * shared instance is reached through getInstance.
 */
package ycl.livecore.utility;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ElapsedTimer {
	private ElapsedTimer() {}

	private SparseArray<List<Long>> timestamps = new SparseArray<>();

	public void recordTick(int key) {
		long now = System.nanoTime();

		List<Long> list = timestamps.get(key);
		if (list == null) {
			list = new ArrayList<>();
			timestamps.put(key, list);
		}

		list.add(now);
	}

	public long elapsedSince(int key, TimeUnit timeUnit) {

		List<Long> list = timestamps.get(key);
		// Returns -1 when the key was never ticked or all its stamps were already consumed.
		if (list == null) {
			return -1;
		}

		final int sz = list.size();
		if (sz - 1 < 0) {
			return -1;
		}

		long elapsed = list.remove(sz - 1);
		elapsed = System.nanoTime() - elapsed;

		return timeUnit.convert(elapsed, TimeUnit.NANOSECONDS);
	}

	private static class InstanceHolder {
		public static ElapsedTimer INSTANCE = new ElapsedTimer();
	}

	public static ElapsedTimer getInstance() {

		return InstanceHolder.INSTANCE;
	}

}
