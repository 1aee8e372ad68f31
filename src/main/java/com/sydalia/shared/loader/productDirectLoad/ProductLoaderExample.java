/*
 * Loads each XML rowset file in a fixed directory through the ProductLoader flow. getFiles parses
 * a matching file with readFile into three maps keyed by file name, runs loadFile on it at once,
 * then clears the maps. getTables, getTableColumns and rowLoading then read only the current
 * file's entry through m_curFile. getFiles is called after m_loader is created, so loadFile can
 * use the loader there.
 */
package com.sydalia.shared.loader.productDirectLoad;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class ProductLoaderExample extends ProductLoader
{
	
	public static final String ROWSET = "rowset";
	public static final String XML = ".xml";
	public static final String LOAD_DIRECTORY = "D:\\i3\\ver8.5\\SQLServer-Load-Port20390\\products\\insight\\FocalPoint\\data_files\\load";
	/**
	 * Filled by readFile and cleared after each file, so each map holds at most the file being
	 * loaded.
	 */
	private Map<String, Set<String>> m_fileTables = null;
	private Map<String, List<Object>> m_fileColumns = null;
	private Map<String, Set<String>> m_fileRows = null;

	public ProductLoaderExample(boolean pwResponse, int procId, int jobGroupId, Timestamp jobGroupStart, ServerClassDataInterface data)
	{
		super(pwResponse, procId, jobGroupId, jobGroupStart, data);
	}

	public ProductLoaderExample(boolean pwResponse, JobGroup jobGroup, ServerClassDataInterface data)
	{
		super(pwResponse, jobGroup, data);
	}

	/**
	 * Each field is one digit n, then n digits giving the value length, then the value, then one
	 * end character; e.g. "15hello;" yields "hello" and the next field starts at index 8
	 * (0+1+5+1+1).
	 */
	@Override
	public List<String> buildRowValues(String row)
	{
		List<String> values = new ArrayList<String>();
		String currValue = null;
		int charLength, charNum, mul, currChar = 0;
		
        while(currChar < row.length())
        {
            charLength = Character.digit(row.charAt(currChar),10);
            // get  number of chars
            charNum = 0;
            int i;
            mul = 1;
            // Reads the length digits from the last one backwards with a growing multiplier, so
            // "212" gives 2*1 + 1*10 = 12.
            for (i = charLength; i > 0; i--) 
            {
            	charNum = charNum + Character.digit(row.charAt(currChar + i),10)*mul;
				mul = mul*10;
            }
            
            // get string
            currValue = row.substring(currChar + charLength + 1, charNum + currChar + charLength + 1);
        	if (currValue != null)
        	{
        		currValue = StringUtil.findAndReplace(currValue, "]|>", "]]>");
        	}
        	values.add(currValue);
        	currValue = null;
        	currChar = currChar + charLength + charNum + 1 + 1; // increase 1 for start and 1 for end 
        }
        return values;
	}

	/**
	 * Returns an empty set after loading the files itself, so the loop in loadProcess has nothing
	 * left to load. It returns null when the directory is missing or cannot be listed, which makes
	 * loadProcess throw.
	 */
	@Override
	public Set<File> getFiles()
	{
		Set<File> fileNames = new HashSet<File>();
		m_fileColumns = new HashMap<String, List<Object>>();
		m_fileTables = new HashMap<String, Set<String>>();
		m_fileRows = new HashMap<String, Set<String>>();
		File[] files = null;
		File curFile = null;
		File loadDirectory = new File(LOAD_DIRECTORY);
		if (loadDirectory.isDirectory())
		{
			files = loadDirectory.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					curFile = files[i];
					// Matches any name containing .xml after its first character, so "a.xml.bak"
					// also qualifies.
					if (curFile.isFile() && curFile.getName().indexOf(XML) > 0)
					{
						readFile(curFile);
						loadFile(curFile);

						m_fileColumns.clear();
						m_fileTables.clear();
						m_fileRows.clear();
					}
				}
			}
			else
			{
				fileNames = null;
			}

		}
		else
		{
			fileNames = null;
		}
			
		return fileNames;
	}
	
	@Override
	public int getInstanceID(String tableName)
	{
		return 0;
	}

	/**
	 * Ignores tableId because each file holds one table. The columns are plain strings, so
	 * startTableLoading gives each one the load type "1".
	 */
	@Override
	public List<Object> getTableColumns(String tableId)
	{
		return m_fileColumns.get(m_curFile.getName());
	}

	@Override
	public Set<String> getTableStatments(String tableId)
	{
		return null;
	}

	@Override
	public Set<String> getTables()
	{
		return m_fileTables.get(m_curFile.getName());
	}

	@Override
	public Timestamp getTimestamp(String tableName)
	{
		return null;
	}

	@Override
	public boolean isLoadDataToTable(String tableName)
	{
		return true;
	}

	/**
	 * Replaces the base options; only single commit is set, which makes the commit length 0.
	 */
	@Override
	public void setTableOptions()
	{
		m_loader.setSingleCommit(true);
	}

	@Override
	public void rowLoading() throws PwLoadException
	{
		Set<String> tableRows = m_fileRows.get(m_curFile.getName());
		List<String> curValues = null;
		Iterator<String> it = tableRows.iterator();
		while (it.hasNext())
		{
			String row = it.next();
			curValues = buildRowValues(row);
			m_loader.addRow(curValues);
		}
	}
	
	/**
	 * With pwResponse false no response is sent. The finally block sets the job group's end time
	 * and marks it finished whether or not the load failed.
	 */
	public static void main(String[] args)
	{
		JobGroup jobGroup = null;
		try
		{
			 
			jobGroup = JobGroup.produce(34);
			ProductLoaderExample loader = new ProductLoaderExample(false, jobGroup , null);
			loader.runLoadProcess();
		} catch (Exception e1)
		{
			e1.printStackTrace();
		} finally
		{
			try
			{
				
				if (jobGroup != null)
				{
					jobGroup.updateEndTime();
					jobGroup.setFinished();
				}
			} catch (Exception e2)
			{
			}
		}
	}
	
	/**
	 * Expects a rowset root whose object attribute names the table, a columns child whose
	 * children's text gives the column names, and row children each holding one encoded row. Rows
	 * go into a HashSet, so identical rows load once and file order is lost. A non-rowset root or
	 * a parse error stores no entry, so getTables returns null and the file fails.
	 */
	private void readFile(File file)
	{
		Set<String> tables = new HashSet<String>();
		List<Object> curColumnList = new ArrayList<Object>();
		Set<String> curRows = new HashSet<String>();
		try
		{
			XmlBuilder xmlBuild = new XmlBuilder(file);
			Document doc = xmlBuild.getDocument();
			Element root = doc.getRootElement();
			// 1. check that it is a rowset xml
			if (root.getName().equals(ROWSET))
			{
				// add table name to list
				tables.add(root.getAttributeValue("object"));
				// get column element
				Element columns = root.getChild("columns");
				// get columns list
				List<Element> column = XmlUtility.getChildren(columns);
				Iterator<Element> colIt = column.iterator();
				Element curColumn;
				while (colIt.hasNext())
				{
					curColumn = colIt.next();
					curColumnList.add(curColumn.getValue());
				}
				m_fileColumns.put(file.getName(), curColumnList);
				// get rows list
				List<Element> rows = XmlUtility.getChildren(root, "row");
				Iterator<Element> rowIt = rows.iterator();
				Element curRow;
				while(rowIt.hasNext())
				{
					curRow = rowIt.next();
					curRows.add(curRow.getValue());
				}
				m_fileRows.put(file.getName(), curRows);
				m_fileTables.put(file.getName(), tables);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
