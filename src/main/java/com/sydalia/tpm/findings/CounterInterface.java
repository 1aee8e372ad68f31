package com.sydalia.tpm.findings;

/**
 * The Counter Interface.
 * Used by the findings-related counters to perform their operations.
 * All metrics calculation cells in the findings result set must implement the Counter interface. 
 */
public interface CounterInterface extends Cloneable
{
  /**
   * Returns the threshold value for the current finding and metrics combination.
   * @return The threshold value.
   */
  public double getThresholdValue();

  /**
   * Returns the finding's absolute counter value (e.g., number of sent queries, number of errors etc.).
   * @return The finding's counter absolute value. 
   */
  public double getCounterAbsValue();

  /**
   * Returns the finding's counter value to display (e.g., AverageResponseTime, ErrorRate, etc.)
   * @return The finding's counter value to display.
   */
  public double getCounterDisplayValue();

  /**
   * Clones the {@code CounterInterface}.
   * NOTE: The counters must be cloned using at least a shallow copy.
   * @return A clone of the counter.
   * @throws CloneNotSupportedException
   */
  public CounterInterface clone() throws CloneNotSupportedException;
}
