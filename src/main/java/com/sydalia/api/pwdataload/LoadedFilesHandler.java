package com.sydalia.api.pwdataload;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.fileutilimp.FileUtil;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.files.LocalFilesUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
  * LoadedFilesHandler is the class responsible for handling the
  * dat file and its matching .sig file of successful operatons
  * duplicate files and files that exceeded the retry limit.
 */
public class LoadedFilesHandler
{
	protected final String FAIL = "FAIL";
	protected final String OK = "OK";
	
	protected boolean m_keepDeletedFiles;
	protected boolean m_keepErrorFiles;
	protected boolean m_renameErrorFiles;
	
	protected long outputMaxFiles;
	protected long outputMaxDirSize;
	
    // represent the different managed file types
	protected FileTypesHolder fileTypesHolder = null;
	
	public LoadedFilesHandler(String unused)
	{
	}
		
	public LoadedFilesHandler() throws PWDataLoadException
	{
	  Conf dataLoadConf = FPConf.getConf().getConf("pw-data-load");
      // Each option defaults to false when absent: processed and failed files are deleted, and
      // error files moved to an error directory keep their names.
      m_keepDeletedFiles = dataLoadConf.getBoolean("keep-deleted-files",false);
	  m_keepErrorFiles = dataLoadConf.getBoolean("keep-error-files",false);
	  m_renameErrorFiles = dataLoadConf.getBoolean("rename-moved-error-files",false);
	  fileTypesHolder = FileTypesHolder.getInstance();
	  // A value of 0 is the default when the option is absent. It is passed unchanged to
	  // FileUtil's capacity checks.
	  outputMaxFiles =  dataLoadConf.getLong("output-max-files",0L);
	  outputMaxDirSize = dataLoadConf.getLong("output-max-dir-size",0L);
	}

	/**
	 * <p>
      * handle one time failure of load.
 	  * the method will check how many times the file was unsuccessfuly handled
       * if the limit of retry is not breached yet - the method will create a .state file and
       * will write into it by fist increasing the retry counter
       * if the limit of retry is breached the method will call to handleErrorFiles
	  * </p>
	  * @param fileName <em>the name of the .sig file to be handled</em>
	  * @return <em>true</em> if the handling was successful otherwise false.
	  * @exception IOException
	  */ 
	public boolean handleFailLoad(String fileName) throws IOException, PWDataLoadException 
	{
	  FileWriter fw = null;
	  BufferedReader br = null;
	  boolean result = true;
	  int retryNum;
	  String msgID;
	  String[] param;

	  FileExtensions fe = getFileExtensions(fileName);
	  // An unknown file type is logged and still reported as handled (true), so the caller does
	  // not retry it.
	  if(fe == null)
	  {
            param = new String[1];
			param[0] = fileName;
            Logger.warning("9080004",param);
            return true;
      }

	  Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,"handleFailLoad - FileTypesHolder found file type",null);
	  File sigFile = new File(fe.dirPath + File.separatorChar + fileName);
	  // The state file is the sig path with its sig extension replaced. For example, x_1_ts2.psok
	  // becomes x_1_ts2.psst.
	  File stateFile = getFileFromTok(sigFile,fe.sigFileExt,fe.stateFileExt);

	  try
	  {
		// createNewFile is atomic. It returns true only when this call made the file, which marks
		// the first failure.
		if (stateFile.createNewFile())
		{
			// in this case .state file hasn't been created yet
			retryNum = 1;
			fw = new FileWriter(stateFile);
			fw.write(String.valueOf(retryNum));
			fw.close();
			fw = null;
			msgID = "9080005";
		}
		else
		{
			// in this case .state file already exists
			br = new BufferedReader(new FileReader(stateFile));
			// The state file must hold an integer on its first line. An empty or non-numeric file
			// throws an unchecked exception here, which bypasses the IOException cleanup below.
			retryNum = new Integer(br.readLine()).intValue();
			br.close();
			br = null;
			// The counter goes 1, 2, 3 across failures. The fourth failure (stored value 3) sends
			// the files to error handling, and the state file is not rewritten.
			if (retryNum >= 3)
			{
				result = handleErrorFiles(fileName);
				msgID = "9080006";
				param = new String[2];
				param[0] = sigFile.getName();
				param[1] = String.valueOf(retryNum);
				Logger.warning(msgID,param);
			}
			else
			{
				retryNum++;
				fw = new FileWriter(stateFile);
				fw.write(String.valueOf(retryNum));
				fw.close();
				fw = null;
				msgID = "9080005";
			}
		}
		param = new String[2];
		param[0] = sigFile.getName();
		param[1] = String.valueOf(retryNum);
		Logger.fine(LoggerContextInterface.FILE_HANDLER_CONTEXT,msgID,param);
		return result;
	} 
	catch (IOException ioe) 
	{
		param = new String[1];
		param[0] = sigFile.getName();
		Logger.severe("9080007",param);

		if (fw != null) 
		{
			try 
			{
				fw.close();
				fw = null;
			} 
			catch (IOException ioe1) 
			{
				fw = null;
			}
		}

		if (br != null) 
		{
			try 
			{
				br.close();
				br = null;
			} 
			catch (IOException ioe1) 
			{
				br = null;
			}
		}
		// Streams are closed before the exception is rethrown, so no handle to the state file is
		// left open.
		throw ioe;
	}
}

    /**
	 * <p>
  	  * handle the case when the file was unsuccessfuly handled after
   	  * three retries.
  	  * if the meta indicator to keep the files is <em>on</em> the method
      * will rename all the matching files (.sig .dat, .state) by adding
      * the error file extension.
      * otherwise it will delete them.
  	  * </p>
  	  *
	  * @param fileName <em>the name of the sig file to be handled</em>
	  * @return <em>true</em> if the handling was successful otherwise false.
	  */ 
	protected boolean handleErrorFiles(String fileName)
	{
      // fe is not null-checked, so an unknown type throws NullPointerException here and in
      // handleFineFiles.
      FileExtensions fe = getFileExtensions(fileName);

	  if(m_keepErrorFiles)
          return renameFiles(fe,fileName,fe.errorFileExt);
      return deleteFiles(fe,fileName);
	}

    /**
  	  * <p>
	  * handle files that were treated successfuly and shouldn't be taken
      * in account anymore. if the meta indicator to keep this files is
      * <em>on</em> the method will rename the matching files (.sig, .dat, .state)
      * by adding the old file extension to them. otherwise it will delete the files.
	  * </p>
  	  *
	  * @param fileName <em>the name of the sig file to be handled</em>
	  * @return <em>true</em> if the handling was successful otherwise false.
	  */ 
    public boolean handleFineFiles(String fileName)
	{
      FileExtensions fe = getFileExtensions(fileName);

      if(m_keepDeletedFiles)
          return renameFiles(fe,fileName,fe.oldFileExt);
      return deleteFiles(fe,fileName);
	}

   /**
	 * <p>
     * delete the file and all its matching files (.sig .dat, .state)
	 * </p>
	 * @param fe <em>the class with the extensions of the file</em>
	 * @param fileName <em>the file to handle</em>
	 * @return <em>true</em> if the deletion was successful otherwise false.
	 */
	protected boolean deleteFiles(FileExtensions fe,String fileName)
	{
	  // The method keeps going after a failed delete, so every matching file gets an attempt.
	  // result is false if any of them failed.
	  boolean result = true;
      boolean tmpResult = true;
	  File sigFile = new File(fe.dirPath + File.separatorChar + fileName);
	  File dataFile = getFileFromTok(sigFile,fe.sigFileExt,fe.dataFileExt);
	  File stateFile = getFileFromTok(sigFile,fe.sigFileExt,fe.stateFileExt);

      if (sigFile.exists())
      {

		Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,
			"before deleting file - file " + sigFile.getAbsolutePath(),null);

		// The sig file is deleted before the data file. If the process stops in between, the data
		// file is left without a sig, and the sig is what the file listing finds.
		tmpResult = sigFile.delete();
		if(!tmpResult)
		{
			printDeletionStatus(sigFile,tmpResult);
            result &= tmpResult;
		}
      }
      else
      {
        Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,
        	"delete file - file " + sigFile.getAbsolutePath() + " does not exist ",null);
      }

      if (dataFile.exists())
      {

		Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,
			"before deleting file - file " + dataFile.getAbsolutePath(),null);

		tmpResult = dataFile.delete();
		if(!tmpResult)
   		{
          printDeletionStatus(dataFile,tmpResult);
          result &= tmpResult;
   		}
      }
      else
      {
		  Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,
			"delete file - file " + dataFile.getAbsolutePath() + " does not exist ",null);
      }

 	  if(stateFile.exists())
      {

		Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,
			"before deleting file - file " + stateFile.getAbsolutePath(),null);

		tmpResult = stateFile.delete(); 
		if(!tmpResult)
		{
        	printDeletionStatus(stateFile,tmpResult);
            result &= tmpResult;
		}
      }
      else
      {

		Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,
			"delete file - file " + stateFile.getAbsolutePath() + " does not exist ",null);

      }

	  if(result)
      {
      	Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,
			"deleting all files related to " + fileName + " completed successfully",null);
      }

      return result;
	}
	
	/**
	 * <p>
     * this method add another extension to the last extension
	 * </p>
	 * @param file <em>the specific file hat its extension should be changed</em>
	 * @param fe <em>the class with the extensions of the file</em>
	 * @param ext <em>the extension that should be added to the file</em>
	 * @return <em>true</em> if the renaming was successful otherwise false.
	 */
	protected boolean changeSingleFileExtension(File file, FileExtensions fe, String ext)
	{
		boolean status = true;
        if (file.exists())
        {
            status = file.renameTo(new File(file.getAbsolutePath() + "." + ext));
            if(!status)
                printRenamingStatus(file,status);
        }
		return status;
	}
	
	
	 /**
	 * <p>
     * rename the file/ file and its extension and moves them sometimes to other directory
	 * </p>
	 * @param file <em>the specific file that should be moved</em>
	 * @param fe <em>the class with the extensions of the file</em>
	 * @param ext <em>the extension that should be added to the file</em>
	 * @param path <em>the path in which the file should bo moved to (optional)</em>
	 * @return <em>true</em> if the move was successful otherwise false.
	 */
	protected boolean renameOrMoveSingleFile(File file, FileExtensions fe, String ext, String path)
	{
		boolean status = true;
		String destDirPath = null;
		String destFinalPath = null;
		LocalFilesUtility localFilesUtility = new LocalFilesUtility();
		
		if (file.exists())
        {
        	try
        	{
        		if(path != null)
        		{
	        		String currentPath = file.getAbsolutePath();
					// This strips the file name and then fe.dirPath plus one separator, then
					// appends the error path. For example, /base/in/f.psok with dirPath "in" and
					// path "err" gives /base/err. This assumes the absolute path ends with
					// dirPath.
					String withNoNamePath = currentPath.substring(0,currentPath.length() - file.getName().length());
					destDirPath = withNoNamePath.substring(0,withNoNamePath.length() - fe.dirPath.length() - 1) + path;
					destFinalPath = destDirPath + File.separator + file.getName();
					// When moving to another directory, the extension is added only if
					// rename-moved-error-files is on. When renaming in place, it is always added.
					if(m_renameErrorFiles)
					{
						destFinalPath = destFinalPath + "." + ext;
					}
        		}
				else
				{
					destFinalPath = file.getAbsoluteFile() + "." + ext;
					destDirPath = file.getParent();
				}
				
				// A full destination must first be handled by FileUtil. If that fails, the move is
				// skipped and false is returned.
				if(FileUtil.isDirectoryReachMaxCapacity(destDirPath,outputMaxFiles,outputMaxDirSize))
					status = FileUtil.handleDirectoryOutOfCapacity(destDirPath,fe.errorFileExt,outputMaxFiles,outputMaxDirSize);
				if(status)
					localFilesUtility.moveFile(file.getAbsolutePath(),destFinalPath);
        	}
        	catch(Exception e)
				{status = false;}
            if(!status)
                printRenamingStatus(file,status);
        }
		return status;
	}

	/**
	 * This returns false if either argument is false. It is the same as currentResult &&
	 * newResult.
	 */
	protected boolean setResult(boolean currentResult, boolean newResult)
	{
		if(!newResult)
			return newResult;
		return currentResult;
	}

    /**
	 * <p>
     * rename the files and their <em>matching</em> files by adding the
     * given extension, moving them to the error files directory when one is set.
	 * </p>
	 * @param fe <em>the class with the extensions of the file</em>
	 * @param fileName <em>the file to rename</em>
	 * @param ext <em>the extension to add</em>
	 * @return <em>true</em> if the renaming was successful otherwise false.
	 */
	protected boolean renameFiles(FileExtensions fe,String fileName,String ext)
	{
	  File sigFile = new File(fe.dirPath + File.separatorChar + fileName);
	  // Replacing the sig extension with itself gives back the same sig file. It is built this way
	  // to match the other two.
	  File okFile = getFileFromTok(sigFile,fe.sigFileExt,fe.sigFileExt);
      File dataFile = getFileFromTok(sigFile,fe.sigFileExt,fe.dataFileExt);
	  File stateFile = getFileFromTok(sigFile,fe.sigFileExt,fe.stateFileExt);

	  boolean success = true;

      // The ext argument is used even when moving to errorDirPath, so handleFineFiles' old
      // extension also goes through the error directory settings.
      success &= renameOrMoveSingleFile(okFile,fe,ext,fe.errorDirPath);
	  success &= renameOrMoveSingleFile(dataFile,fe,ext,fe.errorDirPath);
	  success &= renameOrMoveSingleFile(stateFile,fe,ext,fe.errorDirPath);

      if(success)
          Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,"deleting all files " +
                       "related to " + fileName + " completed successfully",null);

	  return success;
	}

	/**
     * print out to the logger file the result of deleting a specific file
	 */
	protected void printDeletionStatus(File file,boolean status)
	{
        if(!status)
		    Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,"Error deleting file " +
        	    file.getName(),null);
	}

	/**
     * print out to the logger file the result of renaming a specific file
	 */
	protected void printRenamingStatus(File file,boolean status)
	{
        if(!status)
		    Logger.finer(LoggerContextInterface.FILE_HANDLER_CONTEXT,"Error renaming file " +
       		    file.getName(),null);
	}

	/**
     * create a File object of the <em>matched<em> file.
	 * <p>
     * @param srcFile <em>a File which already exist and please create the matching file</em>
	 *       				 <em>base on srcFile and its extension and the dstExtension</em>
	 * @param srcExt the <em>source file</em> extension.
	 * @param dstExt the <em>destination file</em> extension.
	 * @return <em>a File object of the destination file.</em>
	 */
	protected File getFileFromTok(File srcFile, String srcExt, String dstExt)
	{
		String srcFileAbsolutePath = srcFile.getAbsolutePath();
		// This cuts srcExt.length() characters off the end, assuming the path ends with srcExt. A
		// file without that suffix gets part of its name cut off.
		String newFileAbsolutePath = srcFileAbsolutePath.substring(0,srcFileAbsolutePath.length() - srcExt.length()) + dstExt;
		return new File(newFileAbsolutePath);
	}

    /**
	 * <p>
      * the method get the fileName <em>with</em> it extension and call to
      * the FileTypesHolder findFileType in order to get the specific
      * FileExtensions object which contains the different extensions
      * of a speciffic type of file.
     * @param fileName <em>the fileName.</em>
	 * @return <em>the FileExtensions object of the dealed file</em>
     * </p>
     */
	protected FileExtensions getFileExtensions(String fileName)
	{
		// The filetypesholder will use the extension of the input
		// file in order to find out which type of file the differnet
		// charactaristics of the specific file.
		return fileTypesHolder.findFileType(fileName);
	}

	public static void main(String[] args) throws Exception
	{
	  PreciseServer server = new PreciseServer(CommunicationConsts.PRODUCTCODE_INDEPTH_TRANSACTIONS);

	  server.startListeners();

	  // The loop keeps the JVM alive after the listeners start. An interrupt is ignored, and the
	  // loop never ends.
	  while(true)
	  {
		try
		{
		  Thread.sleep(200);
		}
		catch(Exception e)
		{
		}
	  }
	}
}
