package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.Env;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * This class is used to perform various utilities on tac files
 * 
 *
 */

public class TacFileUtils 
{
	/**
	 * This mehtod receives list of instances.
	 * The method builds a complete file names and returns it.
	 * 
	 * @param instancesList list of instances
	 * @param timeSlice the timeslice to proccess
	 * @return ArrayList
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList[] buildFileNames(ArrayList instancesList, int timeSlice)
	{	
		// Index 0 holds the .tok names for every instance; index 1 holds the extra .xok stamp
		// names, added only for JE-JDBC instances.
		ArrayList[] output = new ArrayList[2];
		output[0] = new ArrayList(); // non stamp files
		output[1] = new ArrayList(); //stamp files

		for(int i=0; i<instancesList.size(); i++)
		{
			String currInstance = (String)instancesList.get(i);
			if(currInstance.startsWith("JE-JDBC"))
			{
				// The prefix is rewritten to lower-case "jdbc" and keeps the "_instance" suffix,
				// for example "JE-JDBC_2" becomes "JE-jdbc_2".
				String jdbcInstanceName = "JE-jdbc"+currInstance.substring(currInstance.indexOf("_"));
				output[0].add(jdbcInstanceName + "_"+timeSlice+".tok");
				output[1].add(jdbcInstanceName + "_"+timeSlice+"."+"xok");
			}
			else
			{
				output[0].add(currInstance + "_"+timeSlice+".tok");
			}
		}

		return output;
	}
	
	
	@SuppressWarnings("rawtypes")
	public static ArrayList replaceStampFileWiteReal(ArrayList fileList)
	{
		ArrayList output = new ArrayList();
		for(int i=0; i<fileList.size(); i++)
		{
			String currFile = (String)fileList.get(i);
			if(currFile.endsWith(".tok"))
			{
				// Maps a stamp name to its data file, for example "x_5.tok" becomes "x_5.tac" and
				// "x_5.xok" becomes "x_5.xml". Names with other endings are dropped.
				currFile = currFile.substring(0,currFile.length()-".tok".length())+".tac";
			}
			else if (currFile.endsWith("xok"))
			{
				currFile = currFile.substring(0,currFile.length()-"xok".length())+"xml";
			}
			else
			{
				continue;
			}
			
			output.add(currFile);
		}
		
		return output;
		
	}
	
	
	public static String createOutputFile(int env, int timeSlice, boolean flushMem, boolean isFrontEnd, boolean isStamp)
	{
		String fileName = Env.get("debug-files-path", "products/insight/FocalPoint/data_files/temp/")+env + "_";
		if(isFrontEnd)
		{
			fileName += "front_";
		}
		else
		{
			fileName += "back_";
		}
		fileName += timeSlice;
		if(flushMem)
		{
			fileName += "_flush";
		}
		if(isStamp)
		{
			fileName += ".tok";
		}
		else
		{
			fileName += ".tac";
		}
		
		return fileName;
	}
	
	public static void createEmptyFile(String fileName) throws Exception
	{
		FileOutputStream fos = new  FileOutputStream(fileName); 	
		fos.close(); 
	}
	
	//will delete or replace the file names according to.tok or .tac
	//and the status of each file.
	@SuppressWarnings("rawtypes")
	public static void deleteFiles(String path, String errorPath ,ArrayList fileNames,boolean[] filesStatus) throws Exception
	{	
		String debugFilesPath = Env.get("debug-files-path", "products/insight/FocalPoint/data_files/temp/");
		
		// delete the files: *_timeslice.tok
		for(int i=0; i<fileNames.size(); i++)
		{
			File currFile = new File(path+(String)fileNames.get(i));
			if (currFile.exists())
			{
				// Stamp files are deleted first; then the data files are handled according to the
				// settings below.
				currFile.delete();
			}
		}	
		
		// delete / replace the files: *_timeslice.tac
		ArrayList tacFiles =  replaceStampFileWiteReal(fileNames);
		for(int i=0; i<tacFiles.size(); i++)
		{
			File currFile = new File(path+(String)tacFiles.get(i));
			if (currFile.exists())
			{
				// The keep-input-files setting takes precedence over the error path; the file is
				// moved to the debug folder whatever its status.
				if (Env.get("tac-keep-input-files", false))
				{
					File newFile = new File(debugFilesPath+(String)tacFiles.get(i));
					currFile.renameTo(newFile);
				}
				else if (errorPath != null)
				{
					// filesStatus is indexed by position in the converted list, so it must line up
					// with fileNames after names with other endings are dropped.
					if (filesStatus[i])
					{
						currFile.delete();
					}
					else
					{
						File newFile = new File(errorPath+(String)tacFiles.get(i));
						
						// The old copy in the error folder is removed first so that the rename is
						// not blocked by an existing file.
						if (newFile.exists()) 
							newFile.delete();
						
						currFile.renameTo(newFile);
					}
				}
				else
				{
					currFile.delete();
				}
			}
		}
		
	}
	
	
	/**
	 * This method create a stamp file per load file
	 * the stamp file has only the name of the load file and the extension xok
	 */
	public static void createStampFiles(LoadingStatus loadingStatus) throws Exception
	{
		if(loadingStatus == null || loadingStatus.status == false || loadingStatus.fileName.equals(""))
		{
			return;
		}
		
		String loadFolder = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
		// Replaces the last three characters of the load file name, so "a.xml" becomes "a.xok".
		String stampFileName = loadFolder+loadingStatus.fileName.substring(0,loadingStatus.fileName.length()-3)+"xok";
		
		try
		{
			// If the first try to create the stamp file fails, we try once more.
			TacFileUtils.createEmptyFile(stampFileName);
		}
		catch(Exception e)
		{
			try
			{
				TacFileUtils.createEmptyFile(stampFileName);
			}
			catch(Exception e1)
			{
				// The exception from the first attempt is the one reported.
				throw new InsightException(StringUtils.replaceParam("3010330",stampFileName), e);
			}
		}
		
		
	}
	
	
	/**
	 * This method receives fileList (ArrayList of strings to names of files)
	 * and a path where the file should be found. The method returns an ArrayList
	 * of filse.
	 * 
	 * @param filesPath
	 * @param fileList
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList convertFileNamesToFileObject(String filesPath,ArrayList fileList)
	{
		ArrayList output = new ArrayList();
		for (int i=0; i<fileList.size(); i++)
		{
			String currFile = filesPath +(String)fileList.get(i);
			output.add(new File(currFile));
		}
		
		return output;
	}

}
