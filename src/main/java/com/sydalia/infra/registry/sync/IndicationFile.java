/*
 * Keeps an ordered list of proxy ids backed by a plain text file at a fixed path. The constructor
 * can load the file, splitting its text on whitespace and parsing each token as an integer.
 * addProxy appends in memory only. save replaces the whole file content with the current list
 * joined by newlines, so nothing reaches disk until save is called.
 */
package com.sydalia.infra.registry.sync;

import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class IndicationFile
{
	private String m_path;
	/**
	 * Keeps insertion order and allows duplicates; getProxies hands out this same list, so changes
	 * a caller makes to it are what save writes.
	 */
	private LinkedList<Integer> m_proxies = null;
	
	/***********************************************************************************
	 * 
	 * @param path
	 * @throws PssInternalException 
	 ***********************************************************************************/
	public IndicationFile(String path, boolean loadFile) throws PssInternalException
	{
		 m_path = path;
		 m_proxies = new LinkedList<Integer>();
		 if (loadFile)
		 {
			load();
		 }
	}
	
	/***********************************************************************************
	 * 
	 * @param indicationFile
	 * @throws PssInternalException 
	 ***********************************************************************************/
	public IndicationFile(File indicationFile, boolean loadFile) throws PssInternalException
	{
		this(indicationFile.getPath(), loadFile);
	}
	
	/***********************************************************************************
	 * 
	 * @return
	 * @throws PssInternalException 
	 ***********************************************************************************/
	public LinkedList<Integer> getProxies() throws PssInternalException
	{
		return m_proxies;
	}
	
	/***********************************************************************************
	 * 
	 * @param proxyId
	 ***********************************************************************************/
	public void addProxy(int proxyId)
	{
		m_proxies.add(Integer.valueOf(proxyId));
	}
	
	/***********************************************************************************
	 * 
	 * @throws PssInternalException 
	 ***********************************************************************************/
	private void load() throws PssInternalException
	{
		String data = new EnhancedFile(m_path).getAllData();
		// Default StringTokenizer delimiters (space, tab, newline, carriage return, form feed), so
		// text "3\n 7" loads ids 3 and 7, and an empty file loads none.
		StringTokenizer tok = new StringTokenizer(data);
		while (tok.hasMoreElements())
		{
			String proxyString = tok.nextToken();
			// A token that is not an integer throws NumberFormatException, ending the load
			// part-way.
			Integer proxy = new Integer(proxyString);
			m_proxies.add(proxy);
		}
	}
	
	public void save() throws PssInternalException
	{
		StringBuilder data = new StringBuilder();
		boolean first = true;
		for (Iterator<Integer> iter = m_proxies.iterator(); iter.hasNext(); )
		{
			Integer proxy = iter.next();
			if (first)
			{
				first = false; 
			}
			else
			{
				data.append("\n");
			}
			data.append(proxy);
		}
		// The file content comes from EnhancedSet.toNiceString over m_proxies with a newline
		// separator, and createWithData overwrites what was there.
		new EnhancedFile(m_path).createWithData(EnhancedSet.toNiceString("\n", m_proxies));
	}
}
