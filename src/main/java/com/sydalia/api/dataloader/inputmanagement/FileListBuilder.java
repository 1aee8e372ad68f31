/*
 * Lists the files in the data directory that pass the configured name filter, sorted by the
 * configured comparator. init builds the filter and comparator from their sub-configurations and
 * creates the directory if it is missing.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

public class FileListBuilder implements Configurable
{
  protected java.io.FilenameFilter m_ff;
  protected FileComparator m_fc;
  protected String m_signatureFileExt;

  protected String m_fileDirPath;

  /**
   * Creates a new FileListBuilder object.
   */
  public FileListBuilder(java.io.FilenameFilter ff, FileComparator fc,
                         String fileDirPath, String signatureFileExt)
  {
    m_ff = ff;
    m_fc = fc;
    m_fileDirPath = fileDirPath;
    m_signatureFileExt = signatureFileExt;
  }

  public FileListBuilder()
  {
  }

  public void init(Conf conf)
  {
    Conf ffConf = conf.getConf("file-name-filter");
    m_ff = (java.io.FilenameFilter)(InstanceFactory.newInstance(ffConf));
    Conf fcConf = conf.getConf("file-comparator");
    m_fc = (FileComparator)(InstanceFactory.newInstance(fcConf));
    Conf confFiles = conf.getConf("files");
    m_signatureFileExt = confFiles.getString("signature-file-ext");
    m_fileDirPath = confFiles.getString("file-dir-path");
    File temp = new File(m_fileDirPath);
    // mkdirs may not succeed, so the state is checked again, and loading goes on with only a
    // warning.
    if(!temp.exists() || !temp.isDirectory()){
      temp.mkdirs();
      if(!temp.exists() || !temp.isDirectory()){
        Logger.warning("9010038", temp.getAbsolutePath());
      }
    }
  }

  /**
   * Builds a new LinkedList on each call, so callers such as getFileList may remove from it
   * freely; a missing directory gives an empty list.
   */
  public Collection<File> getFiles()
  {
    LinkedList<File> files = new LinkedList<File>();
    File fileDir = new File(getFileDirPath());
    if(fileDir.exists()){
    File[] fileList = fileDir.listFiles(m_ff);
    Arrays.sort(fileList, m_fc);
    for(int i = 0;i < fileList.length;i++)
    {
      files.add(fileList[i]);
    }
    }
    return(files);
  }

  /**
   * Read through this method by getFiles, so a subclass can supply another directory.
   */
  protected String getFileDirPath()
  {
    return(m_fileDirPath);
  }
}
