/*
 * Tracks which SSA input files a correlation pass is still waiting for, for one environment and
 * timeslice. The constructor builds the expected list from the environment's file prefixes plus a
 * timestamp suffix under the input path. It then adds matching .ssa files from the continuous
 * folder and copies everything into remainFilesList. getExistFilesAndRemove returns the files
 * whose .ssa and companion .sok both exist and drops them from the remaining list, so repeated
 * calls hand out each file once. IsLeftExpectedFiles reports whether any files are still pending.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.shared.RegExFilenameFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpectedFilesManager
{
	public List filesList;
	public List remainFilesList;
	
	//-----------------------------------------------------------------------------
	ExpectedFilesManager(String envId, long TS)
	{
		getFilesList(envId, TS);
	}
	
	//-----------------------------------------------------------------------------
	public boolean IsLeftExpectedFiles()
	{
		return (remainFilesList.size() > 0);
	}

	//-----------------------------------------------------------------------------
	List AddFilesSuffix(List filesPrefix, long TS)
	{
		ArrayList filesNameList = new ArrayList();
		// Example: prefix ABCDEFG and TS 1111 give ABCDEFG_1111.ssa.
		String suffix = "_" + String.valueOf(TS) + ".ssa";
		
		// Null prefixes yield an empty list rather than an exception.
		if( filesPrefix==null )
			return filesNameList;
		
		for( int i=0; i < filesPrefix.size(); i++)
		{
			filesNameList.add(filesPrefix.get(i) + suffix);
		}
		
		return filesNameList;
	}
	
	//-----------------------------------------------------------------------------
	List getFilesList(List filesNameList)
	{
		ArrayList filesList = new ArrayList();
		
		// Names are appended to this path with no separator added, so the path must end with one.
		String destPath = Env.get("smartlink-input-files-path", "products/insight/FocalPoint/data_files/stc/");
		
		for (int i=0; i<filesNameList.size(); i++) 
		{
			File file = new File(destPath + filesNameList.get(i));
			filesList.add(file);
		}
		
		return filesList;
	}
	
	
	//-----------------------------------------------------------------------------
	public static boolean IsFilesInContinues()
	{
		String continueDestPath = Env.get("smartlink-continuous-input-files", "products/insight/FocalPoint/data_files/stc/continuous/");

		File destPathFile = new File(continueDestPath);
		if( destPathFile.exists() )
		{
			String[] ssaFiles = destPathFile.list(new RegExFilenameFilter(".*\\.ssa$"));
			if (ssaFiles.length > 0) {
				return true;
			}
		}
		
		return false;
	}

	//-----------------------------------------------------------------------------
	List GetContinuesFilesList(List<String> aPrefixList)
	{
		List filesList = new ArrayList();
		
		String continueDestPath = Env.get("smartlink-continuous-input-files", "products/insight/FocalPoint/data_files/stc/continuous/");

		File destPathFile = new File(continueDestPath);
		if( destPathFile.exists() )
		{
			File[] files = destPathFile.listFiles(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					// The first seven characters of the name must equal a listed prefix exactly,
					// so only prefixes of exactly seven characters can match.
					return (name.endsWith(".ssa") && aPrefixList.contains(name.substring(0, 7)));
				}
			});
			
			for (int i=0; i<files.length; i++) 
			{
				filesList.add(files[i]);
			}
		}
		
		return filesList;
	}
	
	//-----------------------------------------------------------------------------
	void getFilesList(String envId, long TS)
	{
		List<String> filesPrefix = StcSingleton.getStcExpectedFiles(envId);
		List filesNameList = AddFilesSuffix(filesPrefix, TS);
		
		this.filesList = getFilesList(filesNameList);

		PsiLog.log(PsiConstants.PSI_STC_DBG, "Expecting the following SSA files: " + filesNameList, "ExpectedFilesManager.java", "getFilesList(" + envId + ", " + TS + ")");
		
		// Continuous files carry no expected timestamp: any .ssa file there whose first seven
		// characters match a prefix is added, whatever TS is.
		List continuesFilesList = GetContinuesFilesList(filesPrefix);
		filesList.addAll(continuesFilesList);
		
		if (continuesFilesList.isEmpty() == false) {
			List<String> names = new ArrayList<String>();
			for (Object object : continuesFilesList) {
				names.add(((File)object).getName());
			}
			
			PsiLog.log(PsiConstants.PSI_STC_DBG, "Found the following continuous SSA files: " + names, "ExpectedFilesManager.java", "getFilesList(" + envId + ", " + TS + ")");
		}
		
		// A separate copy, so that removals during polling leave filesList as the full set
		// expected for this pass.
		this.remainFilesList = new ArrayList(filesList);
	}
	
	//-----------------------------------------------------------------------------
	List getExistFilesAndRemove()
	{
		List existFiles = new ArrayList();
	    Iterator it = remainFilesList.iterator();

	    while (it.hasNext()) {
	    	File file = (File) it.next();
	    	if ( file.exists() )
	    	{
	    		String fileName = file.getPath();
	    		// Swaps the last four characters, the .ssa extension, for .sok, so data/x_1111.ssa
	    		// pairs with data/x_1111.sok; a file counts as received only once both exist.
	    		File sokFile = new File(fileName.substring(0, fileName.length()-4) + ".sok");
	    		if ( sokFile.exists() )
	    		{
	    			existFiles.add(file);
	    			// Removing through the iterator avoids ConcurrentModificationException and
	    			// ensures each file is returned only once.
	    			it.remove();
	    		}
	    	}
	    }
	    
	    if (existFiles.isEmpty() == false) {
	    	List<String> names = new ArrayList<String>();
	    	for (Object object : existFiles) {
				names.add(((File)object).getName());
			}
	    	
	    	PsiLog.log(PsiConstants.PSI_STC_DBG, "Received SSA files: " + names, "ExpectedFilesManager.java", "getExistFilesAndRemove()");
	    }
		
		return existFiles;
	}

	//-----------------------------------------------------------------------------
	List getExistFiles()
	{
		// Applies the same .ssa/.sok check as getExistFilesAndRemove but leaves remainFilesList
		// untouched, so it can be called repeatedly to look without consuming.
		List existFiles = new ArrayList();
	    Iterator it = remainFilesList.iterator();

	    while (it.hasNext()) {
	    	File file = (File) it.next();
	    	if ( file.exists() )
	    	{
	    		String fileName = file.getPath();
	    		File sokFile = new File(fileName.substring(0, fileName.length()-4) + ".sok");
	    		if ( sokFile.exists() )
	    			existFiles.add(file);
	    	}
	    }
		
		return existFiles;
	}
	
	//-----------------------------------------------------------------------------
    public static void main(String[] args) 
    {
    	
    	try
    	{
        	// The data must be loaded before construction, because the constructor reads the
        	// expected prefixes from StcSingleton.
        	StcSingleton.loadData();
	   		ExpectedFilesManager efm = new ExpectedFilesManager("1093", 1111L);
	   		List l = efm.getExistFilesAndRemove();
	   		System.out.println(l.toString());
    	}
        catch (Exception e)
    	{
        	e.printStackTrace();
    	}
    }
	


}
