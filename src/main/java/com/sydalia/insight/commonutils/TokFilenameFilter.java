package com.sydalia.insight.commonutils;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * Checks are applied in order: prefix, extension, age, xml size, excluded sibling, then substring.
 */
class TokFilenameFilter implements FilenameFilter
{
	private String starter;
	private String ender;//file extension
	private long   timeDiff;
	private long   currentTime;
	private long   maxSize;
	private List   filteredMaxSizeFiles = null;
	private String excludeEnder;
	private String contains;

	//This  procedure will save all files that match all filtering conditions(excluding maxSize condition)
	//and the size is larger then maxSize
	//the list can be retrieved by calling TokFileList.getFilteredMaxSizeFileList()
	//after calling TokFileList.fileList()

	public TokFilenameFilter(String starter, 
										 			 String ender,
										 			 long   timeDiff,
										 			 long   currentTime,
										 			 long   maxSize,
										 			 List   filteredMaxSizeFiles,
										 			 String excludeEnder,
										 			 String contains)
	{
		this.starter = starter;
		this.ender   = ender;
		this.timeDiff = timeDiff;
		this.currentTime = currentTime;
		this.maxSize = maxSize;
		this.filteredMaxSizeFiles = filteredMaxSizeFiles;
		this.excludeEnder     = excludeEnder;
		this.contains = contains;
	}


	@Override
	public boolean accept(File dir,
												String name)
	{
		String lowerName;

		lowerName = EnhancedString.lower(name);
		File currFile=new File(dir, name);
		// Prefix and extension are matched against the lower-cased name, so they must be given in
		// lower case. contains is matched case-sensitively.
		if (starter.length()>0 && !lowerName.startsWith(starter))
		{
			return false;
		}

		if (ender.length()>0 && !lowerName.endsWith(ender))
		{
			return false;
		}

		// A file is kept only if it was modified after currentTime minus timeDiff. With timeDiff 0
		// and currentTime 0, any file with a positive modified time passes.
		if ( currentTime >= (currFile.lastModified()+timeDiff))
		{
			return false;
		}

		//maxSize is checked against the matching .xml file
		if(maxSize>0 && (name.lastIndexOf('.')>0))
		{
			File xmlFile = new File(dir,name.substring(0,name.lastIndexOf('.')) +".xml");

			if (xmlFile.exists() && (maxSize < xmlFile.length()))
			{
			  //The size of the xml file is larger than the maxSize allowed
			  PsiLog.logWarning(StringUtils.replaceParam(
			        "3010254",
			        String.valueOf(maxSize / 1000)));

				// Records the file as oversized, which is why this check runs before the exclude
				// check.
				filteredMaxSizeFiles.add(currFile);
				return false;
			}
		}

		if ((excludeEnder != null) && (excludeEnder.length() > 0) && (name.lastIndexOf('.') >= 0))
		{
			//skip the file if a sibling with the excluded extension exists
			File exludedFile = new File(dir, name.substring(0, name.lastIndexOf('.')) + "." + excludeEnder);
			if (exludedFile.exists())
				return false;
		}
        if ((contains != null) && (contains.length() > 0) && name.indexOf(contains) < 0)
            return false;

		return true;
	}
}
