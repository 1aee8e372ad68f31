package com.sydalia.insight.shared;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * This class is used as a filter for the files in a directory.
 * The filter is defined in a regular expression pattern and only file names matching that 
 * pattern will be accepted by this filter.
 */
public class RegExFilenameFilter implements FilenameFilter
{
  Pattern tegExPatter;
  boolean isIncludePath = false;

  /**
   * This function creates a RegExFilenameFilter instance.
   * @param regEx The pattern of the files that are accepted to the list.
   * @throws java.util.regex.PatternSyntaxException If the regular expression patren has a syntax
   * error.
   */
  public RegExFilenameFilter(String regEx) {
    tegExPatter = Pattern.compile(regEx);
  }

  public RegExFilenameFilter(String regEx, boolean isIncludePath) {
    tegExPatter = Pattern.compile(regEx);
    this.isIncludePath = isIncludePath;
  }

  /**
   * With isIncludePath the pattern sees the directory path and name joined with no separator in
   * between.
   */
  public boolean accept(File arg0, String arg1) {
    if (isIncludePath)
      return tegExPatter.matcher(arg0.getPath()+arg1).matches();
    // matches() requires the whole name to match, not just a part of it.
    return tegExPatter.matcher(arg1).matches();
  }
}
