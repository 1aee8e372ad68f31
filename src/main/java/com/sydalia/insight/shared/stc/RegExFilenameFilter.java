package com.sydalia.insight.shared.stc;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * A regular expression filename filter that takes a filter as an
 * input and filters file names based on it.
 */
class RegExFilenameFilter implements FilenameFilter
{
  /** The pre-compiled pattern used to filter the directory content. **/
  Pattern tegExPatter;
  boolean isIncludePath = false;
  /**
   * Regular expression filename filter constructor.
   *
   * @param aRegEx A regular expression.
   */
  public RegExFilenameFilter(final String aRegEx)
  {
    tegExPatter  = Pattern.compile(aRegEx);
  }

    public RegExFilenameFilter(final String aRegEx, boolean isIncludePath)
    {
        tegExPatter  = Pattern.compile(aRegEx);
        this.isIncludePath = isIncludePath;
    }

  /**
   * The test method for this filter.
   *
   * @param arg0 The directory in which the file was found.
   * @param arg1 The name of the file.
   *
   * @return True if matched.
   */
  public boolean accept(final File arg0, final String arg1)
  {
      // The directory path and the file name are joined with no separator, for example "/tmp" +
      // "x.log" gives "/tmpx.log". A pattern that includes the path must allow for this.
      if (isIncludePath)
          return tegExPatter.matcher(arg0.getPath()+arg1).matches();
      else
          return tegExPatter.matcher(arg1).matches();
  }
}
