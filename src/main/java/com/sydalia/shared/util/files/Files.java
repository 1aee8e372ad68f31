/*
 * Collects FileInfo entries into a map, either parsed from a file-list XML answer or gathered by
 * walking a local folder, and renders them as a name-sorted XML element. The XML form keys entries
 * by their path, while the local form keys them by a slash-separated path relative to the starting
 * folder, descending into subfolders only when recursive is true.
 */
package com.sydalia.shared.util.files;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.jdom.Element;

/**
 * This class manages the files.
 */

public class Files
{
	/**
	 * The files including sub directories.
	 */
	private Map<String,FileInfo> m_files = new HashMap<String,FileInfo>();
	
	public Files(Element main) throws PssInternalException
	{
		//verify result successful
		try
		{
			// Any error reported by the answer, or thrown while checking it, is rethrown as an
			// InfraException before any file-info is read.
			XmlAnswer.checkNoError(main);
		}
		catch (Exception ex)
		{
			throw new InfraException(ex,"error in result from file-list");
		}

		//catch the fill list section
		Iterator<?> filesI = main.getChild("file-list").getChildren("file-info").iterator();
		
		while (filesI.hasNext())
		{
			Element fileInfoElement = (Element) filesI.next();
			// Uses the throwing FileInfo constructor, so an entry with zero size and zero time
			// aborts the whole list.
			FileInfo fileInfo = new FileInfo(fileInfoElement);
			
			// An entry sharing a path with an earlier one replaces it.
			m_files.put(fileInfo.getPath(),fileInfo);
		}
	}

	public Files(String localPath, boolean recursive) throws PssInternalException
	{
		addFiles(localPath, recursive, "");
	}

	private void addFiles(String localPath, boolean recursive, String prefix) throws PssInternalException
	{
		File[] files = new File(localPath).listFiles();
		
		// listFiles returns null when the path is not a folder that can be listed, so such a
		// folder adds nothing.
		if (files == null) return;
		
		for (int i = 0; i< files.length; i++)
		{
			File currentFile = files[i];
			FileInfo fileInfo = new FileInfo(currentFile);
			
			// For example, a.txt inside folder sub under the starting folder is stored as
			// sub/a.txt, using / whatever the OS separator.
			m_files.put(prefix + currentFile.getName(),fileInfo);
			
			if (recursive && currentFile.isDirectory())
			{
				//update prefixed
				String newPrefix;
				
				// Both branches yield prefix + name + "/", since an empty prefix contributes
				// nothing.
				if (prefix.length() == 0)
				{
					newPrefix = currentFile.getName() + "/";
				}
				else
				{
					newPrefix = prefix + currentFile.getName() + "/";
				}
				
				addFiles(currentFile.getPath(), recursive, newPrefix);
			}
		}
	}
	/**
	 * Get an hashtable that contains the files (including the dirs)
	 */
	
	@Deprecated
	public java.util.Hashtable<String,FileInfo> getFiles()
	{
		// Returns a copy, so changes to it do not reach this object; getMapFiles instead exposes
		// the live map.
		return new java.util.Hashtable<String,FileInfo>(m_files);
	}

	public Map<String,FileInfo> getMapFiles()
	{
		return m_files;
	}		

	public String toString()
	{
		return m_files.toString();
	}	
	
	public Element toXml()
	{
		//sort names
		LinkedList<FileInfo> files = new LinkedList<FileInfo>();
		files.addAll(m_files.values());
		// Sorted by FileInfo.compareTo, that is by name ignoring case, not by map key.
		Collections.sort(files);
		
		Element root = new Element("files");

		for (FileInfo info : files)
			root.addContent(info.toXml());
		
		return root;
	}	
}
