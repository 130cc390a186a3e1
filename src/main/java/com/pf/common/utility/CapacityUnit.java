/*
 * Converts a count in one storage unit to bytes or megabytes, using powers of 1024 and eight bits
 * per byte. Converting to a smaller count truncates by integer division. Converting to a larger
 * one goes through multiplyChecked, which clamps the result instead of letting it wrap.
 */
package com.pf.common.utility;

public enum CapacityUnit {
  BITS {
    @Override
    public long toMegabytes(long b) {
      // Truncates: 8388607 bits gives 0 MB, while 8388608 gives 1.
      return b / (1024 * 1024 * 8);
    }

    @Override
    public long toBytes(long b) {
      return b / 8;
    }
  },
  BYTES {
    @Override
    public long toMegabytes(long b) {
      return b / (1024 * 1024);
    }

    @Override
    public long toBytes(long b) {
      return b;
    }
  },
  KBS {
    @Override
    public long toMegabytes(long kb) {
      return kb / 1024;
    }

    @Override
    public long toBytes(long kb) {
      return multiplyChecked(kb, 1024, Long.MAX_VALUE / 1024);
    }
  },
  MBS {
    @Override
    public long toMegabytes(long mbs) {
      return mbs;
    }

    @Override
    public long toBytes(long mbs) {
      return multiplyChecked(mbs, 1024 * 1024, Long.MAX_VALUE / (1024 * 1024));
    }
  },
  GBS {
    @Override
    public long toMegabytes(long gbs) {
      return multiplyChecked(gbs, 1024, Long.MAX_VALUE / 1024);
    }

    @Override
    public long toBytes(long gbs) {
      // The product 1073741824 fits in an int, and the limit is 8589934591, so 8589934592 GB
      // returns Long.MAX_VALUE.
      return multiplyChecked(gbs, 1024 * 1024 * 1024, Long.MAX_VALUE / ((long) 1024 * 1024 * 1024));
    }
  };

  // saturates at Long.MAX_VALUE / Long.MIN_VALUE instead of overflowing
  private static long multiplyChecked(long value, long multiplier, long maxLimit) {
    long result;
    // The bound is checked before multiplying; values of exactly plus or minus maxLimit still
    // multiply without overflow.
    if (value > maxLimit) {
      result = Long.MAX_VALUE;
    } else if (value < -maxLimit) {
      result = Long.MIN_VALUE;
    } else {
      result = value * multiplier;
    }

    return result;
  }

  public abstract long toMegabytes(long b);

  public abstract long toBytes(long b);
}
