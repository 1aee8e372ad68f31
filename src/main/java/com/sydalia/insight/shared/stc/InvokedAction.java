package com.sydalia.insight.shared.stc;

/**
 * Contains summary information about an action.
 */
class InvokedAction extends ActionCounters
{
  /**
   * These are plain package-private fields with no behaviour of their own.
   */
  String invokedTechId;
  String invokedSpecificParameters;
  String invokedactivityAddition;
  String debugInfo;
  boolean isDeleted = false;
}
