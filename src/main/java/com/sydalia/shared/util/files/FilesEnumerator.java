package com.sydalia.shared.util.files;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds files whose name matches the prefix, infix or suffix. A name matches if any one of them
 * matches.
 */
public class FilesEnumerator
{
	private File m_lookUpDir;
	private String m_prefix = null;
	private String m_infix = null;
	private String m_suffix = null;
	private boolean m_caseSensitive = false;
	

	public FilesEnumerator(String lookUpPath)
	{
		m_lookUpDir = new File(lookUpPath);
	}
	
    /**
     * Set prefix of files to be searched for.
     * @param prefix the value to search for as a prefix.
     */
    public void setSearchPrefix(String prefix)
    {
		m_prefix = prefix;
	}

    /**
     * Set infix of files to be searched for.
     * @param infix the value to search for as an infix.
     */
    public void setSearchInfix(String infix)
    {
		m_infix = infix;
	}

    /**
     * Set suffix of files to be searched for.
     * @param suffix the value to search for as a suffix.
     */
    public void setSearchSuffix(String suffix)
    {
		m_suffix = suffix;
	}
    
    /**
     * Set if the search, in perameters, is case sensitive.
     * @param sensitive true for case sensitive search. false - for case insensitive.
     */
    public void setSearchCaseSensitive(boolean sensitive)
    {
		m_caseSensitive = sensitive;
	}

    /**
     * Gets the list of files that match the search conditions, 
     * in the folder that was initialized.
     * @return the array of File instances of the found files. In case that no
     * files where found, the returned array is of 0 length. 
     */
    public File [] fileList()
    {
		// listFiles returns null, not an empty array, when the folder does not exist.
		return m_lookUpDir.listFiles(new FilesEnumeratorFilter(m_prefix, m_infix, m_suffix, m_caseSensitive, false));
	}
	
    /**
     * Gets the list of files, in a tree recursively, of the folder that was initialized. 
     * @return the array of File instances of the found files. In case that no
     * files where found, the returned array is of 0 length. 
     */
	public File[] filesInTree()
	{
        ArrayList<File> filesList = new ArrayList<File>();
		// Directories are accepted here so that the search can descend into them; only files end
		// up in the result.
		FilesEnumeratorFilter fef = new FilesEnumeratorFilter(m_prefix, m_infix, m_suffix, m_caseSensitive, true);
		File [] files = m_lookUpDir.listFiles(fef);
		if (files == null)
			files = new File[0];
		
		// A folder that cannot be listed contributes no files.
		for (int i=0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				FilesEnumerator fe = new FilesEnumerator(files[i].toString());
				fe.setSearchCaseSensitive(m_caseSensitive);
				fe.setSearchInfix(m_infix);
				fe.setSearchPrefix(m_prefix);
				fe.setSearchSuffix(m_suffix);
				
				File [] filesInDir = fe.filesInTree();
				for (int j=0; j < filesInDir.length; j ++)								
					filesList.add(filesInDir[j]);
			}
			else filesList.add(files[i]);
		}
		File [] returnedFiles = new File[filesList.size()];
		filesList.toArray(returnedFiles);
		
		return returnedFiles;
	}
}
