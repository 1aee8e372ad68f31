/*
 * A data model error for bad entered values that can also carry a tag and a minimum/maximum bound
 * pair. Both bounds are set only by the five-argument constructor. Otherwise they keep -1.0, and
 * the has* methods report false so callers can tell that placeholder apart from a real bound.
 */
package com.sydalia.javaperf.analysis;

public class DataEntryError extends DataModelError {

  private String tag = null;
  private boolean minimumValueProvided = false;
  private boolean maximumValueProvided = false;
  private double minimumValue = -1.0;
  private double maximumValue = -1.0;

  public DataEntryError(long code, String detailedDescription) {
      super(code, detailedDescription);
  }

  public DataEntryError(long code, String detailedDescription, String tag) {
    super(code, detailedDescription);
    this.tag = tag;
  }

  public DataEntryError(long code, String detailedDescription, String tag, double minimumValue, double maximumValue) {
    super(code, detailedDescription);
    this.tag = tag;
    this.minimumValueProvided = true;
    this.minimumValue = minimumValue;
    this.maximumValueProvided = true;
    this.maximumValue = maximumValue;
  }

  public DataEntryError(long code, Exception exception) {
    super(code, exception);
  }

  public DataEntryError(long code, String detailedDescription, Exception exception) {
    super(code, detailedDescription, exception);
  }

  public String getTag() {
    return tag;
  }

  public boolean hasMinimumValue() {
    return minimumValueProvided;
  }

  public double getMinimumValue() {
    return minimumValue;
  }

  public boolean hasMaximumValue() {
    return maximumValueProvided;
  }

  public double getMaximumValue() {
    return maximumValue;
  }

  /**
   * Bounds are added only when provided. Code 12, tag "rate" and bounds 0 and 100 give "Data Entry
   * Error [12,rate,0.0,100.0] " plus the description, and a missing tag prints as null.
   */
  public String toString() {
    return "Data Entry Error [" +
    this.getCode() +
    "," +
    tag +
    (this.minimumValueProvided ?
     ("," + this.minimumValue) :
     "") +
    (this.maximumValueProvided ?
     ("," + this.maximumValue) :
     "") +
    "] " +
    this.getDetailedDescription();
  }

}
