/*
 * Formats a value given a maximum size and an encoding.
 */
package com.sydalia.db.loader.conf.steps;

public abstract interface TextFormatter
{
  public abstract String format(String value, int maxSize, String pwEncoding);
}
