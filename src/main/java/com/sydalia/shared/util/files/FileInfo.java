/*
 * Holds one file's name, path, size, modification time and directory, existence and pipe flags,
 * built either from an XML file-info element or from a local File. It serialises back to a smaller
 * XML element, and instances sort by name ignoring case, which Files relies on to order its XML
 * output.
 */
package com.sydalia.shared.util.files;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.File;

import org.jdom.Element;

public class FileInfo implements Comparable<FileInfo>{
	
	private String m_path;
	private String m_name;
	private long m_size;
	private long m_time;
	private boolean m_isDirectory;
	private boolean m_exists;
	private boolean m_isPipe;

	public FileInfo(Element main) throws PssInternalException{

		this(main, true);
	}
	
	public FileInfo(Element main, boolean throwExIfFileNotFound) throws PssInternalException{

		m_path = main.getChildText("file-path");
		m_name = main.getChildText("file-name");		
		
		// Without a file-path child the name serves as the path.
		if (m_path == null)
			m_path = m_name;
		
		m_size = new Long(main.getChildText("file-size"));
		m_time = new Long(main.getChildText("write-time"));
        
        // Size and write time both zero mark a missing file; the directory and pipe flags then
        // stay false, and with throwExIfFileNotFound false the object is returned with exists()
        // false.
        if (m_size == 0 && m_time == 0) {

        	m_exists = false;

        	if(throwExIfFileNotFound)
				throw new InfraException(null,"file (" + m_name + ") does not exist");
			return;
		}
		
        m_exists = true;
		// write-time arrives in seconds, so a value of 2 becomes 2000 ms here.
		m_time *= 1000; // convert seconds to milliseconds for Date class        
        m_isDirectory = new Boolean(main.getChildText("is-directory"));
        // is-pipe is optional; when it is absent the flag keeps its default of false.
        if (main.getChildText("is-pipe") != null)
            m_isPipe = new Boolean(main.getChildText("is-pipe"));
	}
	
	public FileInfo(File file) throws PssInternalException
	{
		// The path is not set here, so getPath() returns null for instances built from a File.
		m_name = file.getName();
		m_size = file.length();
		m_time = file.lastModified();
		m_exists = true;
		m_isDirectory = file.isDirectory();
		m_isPipe = false;
	}
	
	public boolean exists(){
		return m_exists;
	}

	public String getName(){
		return m_name;
	}

	public String getPath(){
		return m_path;
	}

	public boolean isDirectory(){
		return m_isDirectory;
	}

	public long getSize(){
		return m_size;
	}

	public long getModifiedTime(){
		return m_time;
	}

	public boolean getIsPipe()	{
		return m_isPipe;
	}

	public String toString() {
		return m_name;
	}

	public Element toXml() {
		
		// Only name, size, formatted time and the directory flag are written; path, existence and
		// the pipe flag are left out.
		Element file = new Element("file");
		file.addContent(new Element("name").setText(m_name));
		file.addContent(new Element("size").setText(Long.toString(m_size)));
		file.addContent(new Element("time").setText(new EnhancedTime(m_time).getTimeForTextMessage()));
		file.addContent(new Element("is-directory").setText(Boolean.toString(m_isDirectory)));
		return file;
	}

	/**
	 * Compares lowercased names, so "B.txt" sorts after "a.txt".
	 */
	public int compareTo(FileInfo other) {		
		return EnhancedString.lower(m_name).compareTo(EnhancedString.lower(other.m_name));
	}
	
}
