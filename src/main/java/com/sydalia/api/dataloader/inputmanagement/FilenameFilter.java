/*
 * Accepts file names that start with the configured data-file-start prefix, with
 * EnhancedString.lower applied to both name and prefix, and that also pass the parent's suffix
 * check.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;

public class FilenameFilter extends SuffixFilenameFilter
{
  private String m_starter;

  /**
   * Creates a new FilenameFilter object.
   */
  public FilenameFilter()
  {
  }

  /**
   * Creates a new FilenameFilter object.
   */
  public FilenameFilter(String ender, String starter)
  {
    super(ender);
    m_starter = starter;
  }

  public void init(Conf conf)
  {
    super.init(conf);
    // The prefix is read from the same files section that FileListBuilder reads.
    m_starter = conf.getConf("files").getString("data-file-start");
  }

  public boolean accept(File dir, String name)
  {
    String lowerName = EnhancedString.lower(name);
    return(lowerName.startsWith(EnhancedString.lower(m_starter)) && super.accept(dir, name));
  }
}
