package com.sydalia.ifweb.Shared;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 IniManager is a class to parse, modify and store windows-style INI files. It also provides
 a method to dump its storage content to a file or to the standard output.
 */
public class IniManager
{

	/**
	 * Maps section name to a map of key to value. HashMap gives no order, so sections and keys are
	 * written in arbitrary order and file order is lost.
	 */
	HashMap lhmSections = null;

	public IniManager()
	{

		lhmSections = new HashMap();
	}


	/*
	 addSection(String) add a section to the in-memory storage. Note that adding two
	 section with the same name will destroy the first added section
	 */
	public void addSection(String sSection)
	{

		// Null section names are ignored. A duplicate name replaces the old section and its keys
		// with an empty map.
		if (null == sSection)
			return;

		HashMap lhmKeys = new HashMap();
		lhmSections.put(sSection, lhmKeys);
	}


	/*
	 get Section to read its Keys and Values...
	 */
	public Map getSectionMap(String section)
	{
		return (Map)lhmSections.get(section);
	}


	/*
	 setKey(String, String, String) add a key-value pair to a section in the
	 in-memory storage.
	 */
	public void setKey(String sSection, String sKeyName, String sKeyValue)
	{

		// Keys for a section that was never added are silently dropped; the section is not
		// created.
		if (null == sKeyName || null == sKeyValue)
			return;

		// get Section
		HashMap lhmSectionKeys = (HashMap)lhmSections.get(sSection);
		if (null == lhmSectionKeys)
			return;

		lhmSectionKeys.put(sKeyName, sKeyValue);
	}


	/*
	 deleteSection(String) removes a section from the in-memory storage.
	 */
	public void deleteSection(String sSection)
	{

		lhmSections.remove(sSection);
	}


	/*
	 deleteKey(String, String) remove a key-value pair from a section in the
	 in-memory storage.
	 */
	public void deleteKey(String sSection, String sKeyName)
	{

		HashMap lhmSectionKeys = (HashMap)lhmSections.get(sSection);
		if (null == lhmSectionKeys)
			return;

		lhmSectionKeys.remove(sKeyName);
	}


	/*
	 getKeyValue(String, String) reads a key value from a section in the
	 in-memory storage.
	 */
	public String getKeyValue(String sSection, String sKeyName)
	{

		HashMap lhmSectionKeys = (HashMap) lhmSections.get(sSection);
		if (null == lhmSectionKeys)
			return null;
		else
			return (String) lhmSectionKeys.get(sKeyName);
	}


	/**
	 * Returns defVal for a missing section, a missing or empty key, or text that is not an int.
	 * For example, "42" gives 42 and "4x" gives defVal.
	 */
	public int getIntValue(String sSection, String sKeyName, int defVal)
	{

		HashMap lhmSectionKeys = (HashMap) lhmSections.get(sSection);
		if (null == lhmSectionKeys)
			return defVal;

		String val = (String) lhmSectionKeys.get(sKeyName);

		if ( (val==null) || (val.length()==0))
			return defVal;

		try
		{
			return Integer.parseInt(val);
		}
		catch (NumberFormatException e)
		{
			return defVal;
		}

	}


	/**
	 * @return An array containing the section names. The size of the array is determined
	 * by the number of sections in the IniManager.
	 */

	public String[] getAllSections()
	{
		// Returns an empty array when there are no sections.
		Set set = lhmSections.keySet();
		return (String[])set.toArray(new String[]{});
	}


	/**
	 * @return An array containing the key names of the given section. The size
	 * of the array is determined by the number of keys in the given section.
	 */
	public String[] getAllSectionKeys(String sSection)
	{
		// Returns null for an unknown section, not an empty array.
		HashMap lhmSectionKeys = (HashMap) lhmSections.get(sSection);
		if (null == lhmSectionKeys)
			return null;

		Set set = lhmSectionKeys.keySet();
		return (String[]) set.toArray(new String[]{});
	}


	/**
	 * Loads the content from a Windows INI file.
	 * @param filename
	 */
	public void loadFromFile(String filename)
			throws Exception
	{

		FileReader fileReader = new FileReader(filename);
		BufferedReader bufferedReader = new BufferedReader(fileReader);

		String sSection = "";
		String buf;
		while ( (buf = bufferedReader.readLine()) != null)
		{
			buf = buf.trim();

			if (buf.startsWith("["))
			{
				//This is a section - add it
				sSection = buf.substring(1, buf.indexOf(']'));
				addSection(sSection);
				continue;
			}

			// This is a reference comparison; it works only because sSection still holds the
			// literal assigned above. Keys before any header go to "default", but that section is
			// never added, so setKey drops them.
			if (sSection=="")
				//There is no section, use the default section
				sSection = "default";

			if (buf.indexOf('=') == -1)
				//Does not have a '='
				continue;

			String name = buf.substring(0, buf.indexOf('='));
			String value = buf.substring(buf.indexOf('=') + 1);
			setKey(sSection, name.trim(), value.trim());
		}

		// The reader is not closed if an exception is thrown above.
		bufferedReader.close();
	}


	/*
	 writeToFile(String) dumps the content of the in-memory storage into
	 a file with given name in windows-like INI format. No warning, no exception is
	 given if the file with given name already exists.
	 */
	public void writeToFile(String filename)
			throws IOException
	{

		// Any existing file is truncated. The file handle leaks if dump throws.
		FileWriter fileWriter = new FileWriter(filename);
		PrintWriter printWriter = new PrintWriter(fileWriter);

		dump(printWriter);

		printWriter.close();
	}


	/*
	 dumpToStdout() dumps the content of the in-memory storage into
	 standard output windows-like INI format.
	 */
	public void dumpToStdout()
			throws Exception
	{

		// The writer is flushed but not closed, so System.out stays open.
		PrintWriter printWriter = new PrintWriter(System.out);
		dump(printWriter);
	}


	/*
	dump(PrintWriter) prints the content of the in-memory storage into
	given PrintWriter in windows-like INI format.
	 */
	public void dump(PrintWriter printWriter)
	{
		String sBuf;

		// walk sections
		Iterator itSecs = lhmSections.entrySet().iterator();
		while (itSecs.hasNext())
		{
			Map.Entry entSec = (Map.Entry) itSecs.next();

			// print section name
			sBuf = "[" + entSec.getKey() + "]";
			printWriter.println(sBuf);

			// print the sections keys and values
			HashMap tmpSect = (HashMap) entSec.getValue();
			Iterator itKeys = tmpSect.entrySet().iterator();
			while (itKeys.hasNext())
			{
				Map.Entry entKey = (Map.Entry) itKeys.next();
				sBuf = entKey.getKey() + "=" + entKey.getValue();
				printWriter.println(sBuf);
			}

			//an empty line
			printWriter.println("");
		}

		printWriter.flush();
	}


}
