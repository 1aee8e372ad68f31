/*
 * Lists the .ssa files in the STS processor folder and fails the check for each file whose
 * instance ID is missing from the merged instance maps of all STC environments. The instance ID is
 * the second underscore-separated part of the file name. The failure message lists every such
 * file. A missing folder or any exception also fails the check, with the reason passed as the
 * message parameter.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.FileListFilter;
import com.sydalia.insight.stc.StcSingleton;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Checks that there are no unexpected files in the ssa/STC folder.
 * Files that belong to no STC environment make the check fail; the check
 * status is set only while there are fewer than 1000 such files.
 */
public class StcCheckForUnexpectedFiles extends ValidityCheck
{
  public StcCheckForUnexpectedFiles()
  {
  }

  public StcCheckForUnexpectedFiles(Element checkElm)
  {
    super(checkElm);
  }

  public boolean isRelevant()
  {
    return true;
  }

  private List<File> getListOfFiles(String fld)
  {
    File folder = new File(fld);
    if (folder.exists() && folder.isDirectory())
    {
      FileListFilter filter = new FileListFilter("", ".ssa", 0, 0);
      folder.listFiles(filter);
      return Arrays.asList(folder.listFiles(filter));
    }
    return null;
  }

  public void runCheck()
  {
    String output = "";
    List<File> ssaFiles = getListOfFiles("products/insight/FocalPoint/data_files/sts/processor_files/");
    
    if (ssaFiles == null)
    {
      output += "ssa directory does not exist";
      getErrorBlock().setMsgParamsValues(new String[]{output});
      setFailStatus();
      return;
    }

    long numOfUnexpectedFiles = 0;

    try
    {
      List<String> envLst = StcSingleton.getStcEnvsList();

      Map<String, String> instanceMap = null;
      // If the environment list is empty, instanceMap stays null, and the lookup below throws a
      // NullPointerException that the catch turns into a failure.
      for (String envId : envLst)
      {
        if (instanceMap == null)
        {
          instanceMap = StcSingleton.getInstances(envId);
        }
        else
        {
          instanceMap.putAll(StcSingleton.getInstances(envId));
        }
      }

      for (File ssaFile : ssaFiles)
      {
        if (instanceMap.get(getSTCFileInstanceID(ssaFile)) == null)
        {
          numOfUnexpectedFiles++;
          output += ErrorConstants.CR + ssaFile.getName() + " does not belong to any SMT environment";
        }
      }

      if(!output.equals(""))
      {
        getErrorBlock().setMsgParamsValues(new String[]{output});
        setFailStatus();
        // With 1000 or more unexpected files, setCheckStatus(true) is not called after
        // setFailStatus.
        if (numOfUnexpectedFiles < 1000)
        {
          setCheckStatus(true);
        }
      }
      else
      {
        setSuccessStatus();
        setCheckStatus(true);
      }
    }
    catch (Exception e)
    {
      output += e.getMessage();
      getErrorBlock().setMsgParamsValues(new String[]{output});
      setFailStatus();
      return;
    }
  }

  private String getSTCFileInstanceID(File file)
  {
    // For example, "a_123_b.ssa" gives "123". A name without an underscore throws
    // ArrayIndexOutOfBoundsException, which runCheck's catch handles.
    return file.getName().split("_")[1];
  }

}
