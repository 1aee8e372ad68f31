/*
 * Builds a single process-wide registry of file types from the "files" entries under
 * pw-data-load/data-load-files, keyed by each type's signature extension. Construction throws
 * PWDataLoadException when a data directory is missing. When a configured error directory is
 * missing, it creates that directory and logs it. findFileType maps a file name to its type by
 * suffix, and getIterator walks all types in key order.
 */
package com.sydalia.api.pwdataload;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;

/**
  * FileTypesHolder contains the class responsible for holding the
  * different valid file types and their representitive
  * FileExtensions objects.
 */
public class FileTypesHolder
{
	/**
	 * Static and sorted by signature extension; the constructor only adds entries, so a retry
	 * after a failed construction overwrites entries with the same keys.
	 */
	private static TreeMap<String, FileExtensions> fileTypeCol = new TreeMap<String, FileExtensions>();
	private static FileTypesHolder m_instance = null;

	/**
      * the class is singleton
     */
	public static synchronized FileTypesHolder getInstance() throws PWDataLoadException
	{
		// If the constructor throws, m_instance stays null and the next call reads the
		// configuration again.
		if(m_instance == null)
			m_instance = new FileTypesHolder();
		return m_instance;
	}
	
	private FileTypesHolder() throws PWDataLoadException
	{
		Conf filesConf = FPConf.getConf().getConf("pw-data-load").getConf("data-load-files");
		Iterator<Conf> iter = filesConf.getConfs("files");
		while(iter.hasNext())
		{
			Conf fileTypeConf = iter.next();
		 	FileExtensions fe = new FileExtensions(fileTypeConf.getString("data-file-ext"),
												   fileTypeConf.getString("sig-file-ext"),
												   fileTypeConf.getString("state-file-ext"),
											       fileTypeConf.getString("error-file-ext"),
												   fileTypeConf.getString("old-file-ext"),
												   fileTypeConf.getString("file-dir-path"),
												   fileTypeConf.getString("error-files-dir-path",null));
			if(!fe.isDataFilesDirExist())
			{
			  String errorCode = "9080008";
			  String param[] = new String[1];
			  param[0] = fe.getDirPath();
			  Logger.severe(errorCode,param);
			  throw new PWDataLoadException(Logger.getLogMSG(errorCode,param));
			}
			// Reached only for a non-empty error path that does not exist; File.mkdir creates just
			// the last directory level.
			if(!fe.isErrorFilesDirExist())
			{
				String errorDirName = fe.getErrorDirPath();
				File errorFilesDir = new File(errorDirName);
				errorFilesDir.mkdir();
				String warningErrorCode = "9080009";
				String param[] = new String[1];
				param[0] = errorDirName;
				Logger.fine(warningErrorCode,param);
			}
			
			// A later type with the same signature extension replaces the earlier one.
			fileTypeCol.put(fileTypeConf.getString("sig-file-ext"),fe);
		}
	}
	
	/*
	 * @param the fileName with the extensions. the method will examine the extension and will
	 * 		  return the FileExtension object of the specific file type.
	 */
	public FileExtensions findFileType(String fileName)
	{
		try
		{
			Iterator<String> iter = fileTypeCol.keySet().iterator();
			String key = "";
			while(iter.hasNext())
			{
				key = iter.next();
				// Keys are scanned in ascending order and the first suffix match wins: with keys
				// "ok" and "psok", "a.psok" maps to "ok".
				if(fileName.endsWith(key))
					break;
			}
			
			// no registered extension matches the file name
			if(key.equals("") || !fileName.endsWith(key))
				return null;
			else
				return fileTypeCol.get(key);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public Iterator<FileExtensions> getIterator()
	{
		return fileTypeCol.values().iterator();
	}
}
