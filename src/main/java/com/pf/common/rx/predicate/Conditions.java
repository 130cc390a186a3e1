package com.pf.common.rx.predicate;

/**
 * Holder of predicate interfaces.
 */
public final class Conditions {
  /**
   * A predicate with no input. Its answer depends only on state the implementation holds.
   */
  public interface Condition2 {
    boolean evaluate();
  }
}
