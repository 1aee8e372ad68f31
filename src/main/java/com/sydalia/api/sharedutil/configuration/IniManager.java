/*
 * Keeps INI-style configuration in memory as named sections of key/value strings, and reads it
 * from or writes it to text files. Both map levels are LinkedHashMaps, so sections and keys keep
 * insertion order and are written back in that order. loadFromFile turns each parsed line into
 * addSection and setKey calls, and writeToFile and dumpToStdout both format through dump.
 */
package com.sydalia.api.sharedutil.configuration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IniManager
{
	/**
	 * Maps each section name to its key map; a section exists only after addSection has put it
	 * here.
	 */
	LinkedHashMap<String, LinkedHashMap<String, String>> lhmSections = null;

	public IniManager()
	{
		this.lhmSections = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	}

	/**
	 * Adding a name that already exists replaces its map with an empty one, losing its keys; a
	 * null name is ignored.
	 */
	public void addSection(String sSection)
	{
		if (null == sSection)
		{
			return;
		}
		LinkedHashMap<String, String> lhmKeys = new LinkedHashMap<String, String>();
		this.lhmSections.put(sSection, lhmKeys);
	}

	public boolean hasSection(String sSectionName)
	{
		return this.lhmSections.containsKey(sSectionName);
	}

	/**
	 * Keys for an unknown section are dropped without notice, so addSection must come first; an
	 * existing key keeps its position and gets the new value.
	 */
	public void setKey(String sSection, String sKeyName, String sKeyValue)
	{
		if ((null == sKeyName) || (null == sKeyValue))
		{
			return; //Do not allow "null" keyname or value
		}

		LinkedHashMap<String, String> lhmSectionKeys = this.lhmSections.get(sSection);

		if (null != lhmSectionKeys)
		{
			lhmSectionKeys.put(sKeyName, sKeyValue);
		}
	}

	public void deleteSection(String sSection)
	{
		this.lhmSections.remove(sSection);
	}

	public void deleteKey(String sSection, String sKeyName)
	{
		LinkedHashMap<String, String> lhmSectionKeys = this.lhmSections.get(sSection);

		if (null != lhmSectionKeys)
		{
			lhmSectionKeys.remove(sKeyName);
		}
	}

	/**
	 * Null means either an unknown section or a missing key; callers cannot tell which.
	 */
	public String getKeyValue(String sSection, String sKeyName)
	{
		LinkedHashMap<String, String> lhmSectionKeys = this.lhmSections.get(sSection);

		if (null == lhmSectionKeys)
		{
			return null;
		}
		else
		{
			return lhmSectionKeys.get(sKeyName);
		}
	}

	public String[] getAllSections()
	{
		Set<String> set = this.lhmSections.keySet();
		return set.toArray(new String[0]);
	}

	/**
	 * Null for an unknown section, an empty array for a section with no keys.
	 */
	public String[] getAllSectionKeys(String sSection)
	{
		LinkedHashMap<String, String> lhmSectionKeys = this.lhmSections.get(sSection);

		if (null == lhmSectionKeys)
		{
			return null;
		}
		else
		{
			Set<String> set = lhmSectionKeys.keySet();
			
			return set.toArray(new String[0]);
		}
	}

	public void loadFromFile(String filename) throws Exception
	{
		FileReader fileReader = new FileReader(filename);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		String buf;
		String name;
		String value;
		String sSection = "";
		while ( (buf = bufferedReader.readLine()) != null )
		{
			buf = buf.trim();

			if (buf.startsWith("["))
			{
				// The name runs up to the first ']', so "[db] x" gives "db"; a header without ']'
				// throws StringIndexOutOfBoundsException. A repeated header empties the section
				// read earlier, because addSection replaces it.
				sSection = buf.substring(1, buf.indexOf(']'));

				this.addSection(sSection);
			}
			else
			{
				// Lines before any header target a section named default, which setKey fills only
				// if that section was added.
				if (sSection == "")
				{
					sSection = "default";
				}

				if (buf.indexOf('=') == -1)
				{
					continue;
				}

				// The line is split at the first '=', so "url=a=b" gives key "url" and value
				// "a=b"; lines without '=', including blank ones, were skipped above.
				name = buf.substring(0, buf.indexOf('='));
				value = buf.substring(buf.indexOf('=') + 1);

				this.setKey(sSection, name.trim(), value.trim());
			}
		}
		bufferedReader.close();
	}

	public void writeToFile(String filename) throws Exception
	{
		FileWriter fileWriter = new FileWriter(filename);
		PrintWriter printWriter = new PrintWriter(fileWriter);
		this.dump(printWriter);
		printWriter.close();
	}

	public void dumpToStdout() throws Exception
	{
		PrintWriter printWriter = new PrintWriter(System.out);
		this.dump(printWriter);
	}

	/**
	 * Each section becomes a "[name]" line, then its key=value lines, then a blank line; the
	 * writer is flushed but left open for its owner to close.
	 */
	public void dump(PrintWriter printWriter)
	{		
		Map.Entry<String, LinkedHashMap<String, String>> entSec;
		Iterator<Map.Entry<String, LinkedHashMap<String, String>>> itSecs = this.lhmSections.entrySet().iterator();
		while (itSecs.hasNext())
		{
			entSec = itSecs.next();
			printWriter.println("[" + entSec.getKey() + "]");

			Map.Entry<String, String> entKey;
			Iterator<Map.Entry<String, String>> itKeys = entSec.getValue().entrySet().iterator();

			while (itKeys.hasNext())
			{
				entKey = itKeys.next();
				printWriter.println(entKey.getKey() + "=" + entKey.getValue());
			}

			printWriter.println("");
		}
		printWriter.flush();
	}

}
