/*
 * Grouping-specific PssInternalException with the same three constructor forms, which the event
 * handlers catch and rewrap.
 */
package com.sydalia.insight.grouping;

import com.sydalia.shared.util.exception.PssInternalException;

public class GroupingException extends PssInternalException {
  public GroupingException() {
  }

  public GroupingException(String message) {
    super(message);
  }

  public GroupingException(String message, Throwable cause) {
    super(message, cause);
  }
}
