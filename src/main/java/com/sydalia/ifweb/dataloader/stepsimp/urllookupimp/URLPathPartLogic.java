package com.sydalia.ifweb.dataloader.stepsimp.urllookupimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;

/**
 * Path variant: removes the session id marker and the fragment before applying the rules.
 */
public class URLPathPartLogic extends URLPartLogic
{
	final static int PATH_PART = 1;
	final static String EMPTY_FILE_EXT = "";
	//	Fields
	
	protected String fileExtensionSplitter;
	
	public URLPathPartLogic()
	{
		super();
	}
	
	public URLPathPartLogic(long delimiterID, long partRuleType, String partSeparator, String partAssignment, String fileExtensionSplitter)
	{
		super();
		this.pathPart = PATH_PART;
		this.delimiterID = delimiterID;
		this.partRuleType = partRuleType;
		this.partSeparator = partSeparator;
		this.partAssignment = partAssignment;
		this.fileExtensionSplitter = fileExtensionSplitter;
	}
	
	public void manage(long delimiterID, long partRuleType, String partSeparator, String partAssignment, String fileExtensionSplitter)
	{
		this.pathPart = PATH_PART;
		this.fileExtensionSplitter = fileExtensionSplitter;
		super.manage(delimiterID, partRuleType, partSeparator, partAssignment);
	}	
	
	public String analyzePart(String part) throws DataRepositoryException
	{
		if ( (this.partRuleType == 1L) && (this.delimiterID == 0) )
			return "";
		
		// cut off the session id marker and the fragment
		int idx;
		// Everything after the marker is removed, including anything after it in the part.
		idx = part.indexOf(";$sessionid$");
		if (idx > -1)
		{
			part = part.substring(0, idx);
		}
		idx = part.indexOf("#");
		if (idx > -1)
		{
			part = part.substring(0, idx);
		}

		RuleCounts ruleCounts = this.getRuleCounts();
		
		if ( (this.partRuleType == 1L) &&
				(ruleCounts.getRuleTypeCount() == 0) && ((ruleCounts.getRuleType2Count() == 0) || (ruleCounts.getRuleType3Count() == 0)) )
			return "";
		
		if ( (this.partRuleType == 3L) &&
				(ruleCounts.getRuleTypeCount() == 0) && ((ruleCounts.getRuleType1Count() == 0) || (ruleCounts.getRuleType2Count() == 0)) )
			return part;
		
		return super.analyzePart(part);
	}

	/**
	 *  extract the file extension from the URL path part.
	 *	file extension is the part after the last file extension splitter, when it follows the last path separator.
	 *  the length of the file extension must be equal or LESS than maxFileExtLength
	 *  
	 * 
	 */
	public String extractFileExtension(String part,int maxFileExtLength)
	{
		// For example, with separator "/" and splitter ".", "a/b.htm" gives "htm". With a trailing
		// separator, "a/b.htm/" gives "htm", and that slash is not counted.
		int fileExtPos = part.lastIndexOf(fileExtensionSplitter);
		int pathSeparatorPos;
	
		boolean endWithSeparator = part.endsWith(partSeparator);
		
		int reduceFromEnd = 0; // if the url is http://mail.yahoo.com/file/ , we want to remove the ending path separator.
				
		// get the path separator position
		if (endWithSeparator)
		{
			//	search the separator from the path end.
			pathSeparatorPos =  part.lastIndexOf(partSeparator, part.length() - 2);
			reduceFromEnd=1;
		}
		else
		{
			pathSeparatorPos = part.lastIndexOf(partSeparator);
		}

			
		String fileExt = EMPTY_FILE_EXT;
		
		//	if the this file extension splitter is after the last separator
		if (fileExtPos > pathSeparatorPos)
		{
			//	the file extension length must be <= maxFileExtLength.
			if (part.length() - (fileExtPos + 1)<=maxFileExtLength)
			{
				fileExt = part.substring(fileExtPos + 1,part.length()-reduceFromEnd);
				if (fileExt.length() == 0)
					fileExt = EMPTY_FILE_EXT;

			}
		}
		
		return fileExt;
	}
}
