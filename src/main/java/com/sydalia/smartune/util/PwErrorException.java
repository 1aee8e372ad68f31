/*
 * A checked exception with an optional message; the no-argument form leaves the message null.
 */
package com.sydalia.smartune.util;

public class PwErrorException extends java.lang.Exception {
	public PwErrorException() {
    super();
  }
	public PwErrorException(String msg) {
    super(msg);
  }
}
