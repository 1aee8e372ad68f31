/*
 * Holds the extensions for one file type (data, signature, state, error and old files) together
 * with its data directory and an optional error directory. The seven-argument constructor sets
 * every field, while the no-argument one keeps the default extension literals and leaves both
 * paths null. The two existence checks test the directories through FileUtil, and the getters
 * return each field.
 */
package com.sydalia.api.pwdataload;

import com.sydalia.api.sharedutil.utilities.fileutilimp.FileUtil;

/**
  * FileExtensions contains the class responsible for holding the
  * different valid extensions for various types of files
 */
public class FileExtensions
{
    public String dataFileExt = "psat";
    public String sigFileExt = "psok";
    public String stateFileExt = "psst";
    public String errorFileExt = "pser";
    public String oldFileExt = "pold";
    public String dirPath  = null;
	public String errorDirPath = null;
	public FileExtensions(String dataFileExtP,
	 					 String sigFileExtP,
	 					 String stateFileExtP,
		   				 String errorFileExtP,
						 String oldFileExtP,
						 String dirPathP,
						 String errorDirPathP)
    {
      dataFileExt = dataFileExtP;
      sigFileExt = sigFileExtP;
      stateFileExt = stateFileExtP;
      errorFileExt = errorFileExtP;
      oldFileExt = oldFileExtP;
      dirPath = dirPathP;
	  errorDirPath = errorDirPathP;
    }

    /**
     * Leaves the default extensions in place with dirPath and errorDirPath still null.
     */
    public FileExtensions()
    {

    }

    public boolean isDataFilesDirExist()
    {
      return FileUtil.isFileExists(dirPath);
    }

    public boolean isErrorFilesDirExist()
    {
      // A null or empty error path counts as existing, so false comes only from a configured path
      // that is absent; for example, "" returns true without touching the file system.
      return (errorDirPath == null || errorDirPath.equals("") || 
	  		  (errorDirPath != null && FileUtil.isFileExists(errorDirPath)));
    }
	
	public String getDataFileExt()
	{
		return dataFileExt;
	}

	public String getDirPath()
	{
		return dirPath;
	}

	public String getErrorDirPath()
	{
		return errorDirPath;
	}

	public String getErrorFileExt()
	{
		return errorFileExt;
	}

	public String getOldFileExt()
	{
		return oldFileExt;
	}

	public String getSigFileExt()
	{
		return sigFileExt;
	}

	public String getStateFileExt()
	{
		return stateFileExt;
	}

}
