/*
 * Buckets the device's total memory in KB into four levels; detect returns the first level whose
 * range, lower bound exclusive and upper inclusive, holds it, and throws when none does, such as
 * at 0 KB.
 */
package ycl.livecore.utility;

import com.pf.common.android.DeviceUtils;

public enum MemoryLevel {
	//low end
	LEVEL1(0, 800*1024),
	LEVEL2(800*1024, 1024*1024),
	LEVEL3(1024*1024, 2048*1024),
	LEVEL4(2048*1024, Long.MAX_VALUE)
	;

	private final long lowerBoundKB;
	private final long upperBoundKB;

	MemoryLevel(long lower, long upper) {
		lowerBoundKB = lower;
		upperBoundKB = upper;
	}

	public static MemoryLevel detect() {
		long memoryKb = DeviceUtils.getTotalMemoryKb();

		for(MemoryLevel level : MemoryLevel.values()) {
			if (memoryKb > level.lowerBoundKB && memoryKb <= level.upperBoundKB) {
				return level;
			}
		}

		throw new RuntimeException("undefined!");
	}
}
