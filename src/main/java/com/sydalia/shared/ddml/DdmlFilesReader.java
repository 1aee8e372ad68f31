/*
 * Loads the table definitions for a database pool from XML control files and caches one loaded
 * reader per pool. getInstance resolves the pool through the connection manager and builds a
 * reader on first use. The constructor scans the ddml folder for control files that match the
 * pool's dbms type and product, parses the ddml files each one lists with DdmlFileReader, and
 * appends all resulting tables into one Tables object. It then rebuilds the snapshot relations in
 * SnapshotHolder from those tables, so that step must follow loading. The query methods delegate
 * to the loaded tables, and static helpers expand %%name%% install parameters and keep a
 * segment-to-file-group map.
 */
package com.sydalia.shared.ddml;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.install.BaseSchemaInstaller;
import com.sydalia.shared.dbms.utils.InstallParamsManager;
import com.sydalia.shared.ddml.tables.FreeTable;
import com.sydalia.shared.ddml.tables.NonStatisticsTable;
import com.sydalia.shared.ddml.tables.NormalizedTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.StsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.Files;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class DdmlFilesReader
{
    /**
     * Appended to the dbms type to form the control file suffix; for "oracle" the names must end
     * in "oracle_ddmls.xml".
     */
    protected static final String DDML_SUFFIX = "ddmls.xml"; //$NON-NLS-1$
    protected static final String DDMLS_FOLDER = BaseSchemaInstaller.m_ddmlFolder;
    protected static final String PW_DDML_FILE_TAG = "pw-ddml-file"; //$NON-NLS-1$
    protected static final String PS_DDML_FILE_TAG = "ps-ddml-file"; //$NON-NLS-1$
    /**
     * Parser class handed to every DdmlFileReader that constructControlFile creates.
     */
    private static final String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser"; //$NON-NLS-1$
    /**
     * Required name of a control file's root element; any other root makes constructControlFile
     * throw.
     */
    public static final String MAIN_TAG = "ddml-files"; //$NON-NLS-1$
    public static final String FILE_TAG = "ddml-file"; //$NON-NLS-1$
    public static final String FILENAME_ATTR = "name"; //$NON-NLS-1$
    private static final Logger m_logger = 
        LogService.loadLogger("com.sydalia.shared.ddml", null, "IN", "INBA", null, null, false, null, InstanceServersController.getInstance()); //$NON-NLS-1$ //$NON-NLS-2$
    //maps pool name to its DdmlFilesReader instance
    private static HashMap<String, DdmlFilesReader> m_instances = new HashMap<String, DdmlFilesReader>();
    /**
     * Static, so segment-to-file-group entries are shared by all pools; null until the first
     * setFileGroupName call.
     */
    private static HashMap<String, String> m_fileGroupNames = null;
    /**
     * Null until a control file yields tables, and stays null if no file matched or every listed
     * file failed to read; the getters below check for this.
     */
    private Tables m_tables = null;
    
    /**
     * Created per instance, but the SnapshotHolder state it exposes lives in static fields, so
     * every reader sees the relations built by the most recently constructed reader.
     */
    private SnapshotHolder m_snapshotHolder = new SnapshotHolder();
    
    private DdmlFilesReader(String poolName, String dbmsType, 
            boolean usePartitions, String installationType, String poolVersion)
            throws JDOMException, IOException, PssInternalException
    {
        // Output written by the file readers goes into an in-memory buffer that is never read, so
        // it is discarded.
        constructDdmlFilesReader(poolName, dbmsType, new PrintStream(new ByteArrayOutputStream()), usePartitions, installationType, poolVersion);
        // Must run after loading, because it calls getSnapshotsTables and getTable on this reader;
        // it also replaces the snapshot relations built by any earlier reader.
        SnapshotHolder.setSnapshotTablesList(this);
    }
    
    private FilesHandler getFilesHandler() throws PssInternalException
    {
        return new FilesHandler();
    }
    
    private InputStream getDdmlFile(String path) throws PssInternalException
    {
        return getFilesHandler().getFileInputStream(path);
    }
    
    private void constructDdmlFilesReader(String poolName, String dbmsType, PrintStream out, 
    		boolean usePartitions, String installationType, String dbmsVersion) 
    		throws JDOMException, IOException, PssInternalException
    {
        // File names are the map keys; they are later prefixed with the folder to open each file.
        Files filesObj = getFilesHandler().listFiles(DDMLS_FOLDER);
        Map<String, FileInfo> filesHash = filesObj.getMapFiles();
        ArrayList<String> filesList = new ArrayList<String>();
        Iterator<String> keys = filesHash.keySet().iterator();
        while (keys.hasNext())
		{
            String key = keys.next();
            m_logger.fine("checking file to load "+key);
            // Keeps only control files for this dbms type, then filters by registered product: no
            // product, PW or IN accept every match. Otherwise the name must start with the
            // lower-cased product code or "pw", or be an "or_oracle" file when the product is IS.
            // For product XY on oracle, "xy_oracle_ddmls.xml" and "pw_oracle_ddmls.xml" are kept
            // and "ab_oracle_ddmls.xml" is skipped.
            if (key.endsWith(dbmsType+"_"+DDML_SUFFIX)) //$NON-NLS-1$
            {
            	String containerProductCode = PreciseServer.getAnyRegisteredProduct();
          		if (containerProductCode == null || containerProductCode.equals("PW") || //$NON-NLS-1$
						containerProductCode.equals("IN") || //$NON-NLS-1$
						key.startsWith(EnhancedString.lower(containerProductCode)) ||
						key.startsWith("pw") || //$NON-NLS-1$
						(key.startsWith("or_oracle") && containerProductCode.equalsIgnoreCase("IS"))) //$NON-NLS-1$ //$NON-NLS-2$
           		{
           			filesList.add(key);
           			m_logger.fine("file is required "+key);
           		}
            }
        }
        int listSize = filesList.size(); 
        // Each selected control file is parsed in list order and its tables are appended; a parse
        // error in a control file itself propagates out of the constructor.
        for (int counter = 0; counter < listSize; counter++)
        {
            String fileName = filesList.get(counter);
            InputStream in  = getDdmlFile(DDMLS_FOLDER + fileName);
            Tables newTables = constructControlFile(dbmsType, out, usePartitions, installationType, in, dbmsVersion);
            // A control file that yields no tables returns null; while m_tables is still null, the
            // next non-null result takes its place.
            if (m_tables == null)
            {
            	m_tables = newTables;
            } else {
            	m_tables.append(newTables);
            }
        } 
    }
    
    /**
     * Drops the reader cached under this key, so the next getInstance for that pool reads the
     * files again; getInstance keys the cache by the original pool name it resolves.
     */
    public void removeFromDfrs(String poolName)
    {
        m_instances.remove(poolName);
    }
    
    private Tables constructControlFile(String dbmsType, PrintStream out, boolean usePartitions,
    		String installationType, InputStream in, String dbmsVersion) throws JDOMException, IOException
    {
    	SAXBuilder builder = new SAXBuilder();
    	// The whole control file is parsed into memory before its entries are walked.
    	Document doc = builder.build(in);
        return constructControlFile(dbmsType, out, usePartitions, installationType, doc, dbmsVersion);
    }

    private Tables constructControlFile(String dbmsType, PrintStream out, boolean usePartitions,
    		String installationType, Document doc, String dbmsVersion) throws JDOMException
    {
    	Element root = doc.getRootElement();
    	if (!root.getName().equals(MAIN_TAG))
    	{
    		throw new JDOMException("Root element found in ddml file is not ddml-files");
    	}
     	ArrayList<Element> tablesList = new ArrayList<Element>();
    	// pw-ddml-file entries are read before ps-ddml-file entries, so pw tables come first in
    	// the appended result.
    	List<Element> pwDdmlFilesList = XmlUtility.getChildren(root, PW_DDML_FILE_TAG);
    	tablesList.addAll(pwDdmlFilesList);
    	tablesList.addAll(XmlUtility.getChildren(root, PS_DDML_FILE_TAG));
     	Iterator<Element> i = tablesList.iterator();  
     	Tables returnedTables = null;
     	while (i.hasNext()) 
     	{
     		Element ddmlFile = i.next();
            DdmlFileReader reader = null;
            // A fresh reader is used for each ddml file, and its tables are appended after the
            // read.
            reader = new DdmlFileReader(DEFAULT_SAX_DRIVER_CLASS, dbmsType, usePartitions, installationType, dbmsVersion);
            // File names in the control file are relative to the ddml folder.
            String file = DDMLS_FOLDER + ddmlFile.getAttributeValue(FILENAME_ATTR); 
			m_logger.fine("reading file "+file);
			try
			{
				// A ddml file that fails to open or parse is logged and skipped, so the rest still
				// load; the result is null when no listed file could be read.
				reader.read(file, getDdmlFile(file), out);
			} catch (Exception e)
			{
				m_logger.warning("2050172", "unable to read file", new Object[]{}, e);
				continue;
			}
            if (returnedTables == null)
            {
            	returnedTables = reader.getTables();
            } else {
            	returnedTables.append(reader.getTables());
            }
     	}
     	
     	return returnedTables;
    }
    
    public Tables getTables()
    {
    	return m_tables;
    }
    
    /**
     * Builds a name-keyed map of the loaded tables plus each statistics table's non-null summary
     * tables. Free tables are included only when withFreeTables is true, summary tables are added
     * regardless of that flag, and a later table with the same name replaces an earlier one.
     */
    public HashMap<String,Table> getAllTablesIncludingSummaryTables(boolean withFreeTables)
    {
    	HashMap<String,Table> returnedTables = new HashMap<String,Table>();
    	for (int counter = 0; counter < m_tables.getTablesNumber(); counter++)
    	{
    		Table table = m_tables.getTable(counter);
    		if (table instanceof FreeTable)
    		{
    			if (withFreeTables)
    			{
    				returnedTables.put(table.getName(), table);
    			}
    		} else {
    			returnedTables.put(table.getName(), table);
    		}
     		if (table instanceof StatisticsTable)
    		{
    			Table[] summaryTables = ((StatisticsTable)table).getSummaryTables();
    			if (summaryTables != null)
    			{
    				for (int counter1 = 0; counter1 < summaryTables.length; counter1++) 
	    			{
	    				Table tabSum = summaryTables[counter1];
	    				if (tabSum != null)
	    				{
	    					returnedTables.put(tabSum.getName(), summaryTables[counter1]);
	    				}
	    			}
	    		} 
    		}
    	}
    	return returnedTables;    	
    }
    
    public ArrayList<StatisticsTable> getStatisticsTables()
    {
    	// Like the other getters here, returns an empty collection instead of null when nothing
    	// was loaded.
    	if (m_tables == null)
    	{
    		return new ArrayList<StatisticsTable>();
    	}
    	return m_tables.getStatisticTables();
    }
    
    public ArrayList<StatisticsTable> getAllStatisticsTables()
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<StatisticsTable>();
    	}
    	return m_tables.getAllStatisticsTables();
    }
    
    public ArrayList<NormalizedTable> getNormalizedTables()
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<NormalizedTable>();
    	}
    	return m_tables.getNormalizedTables();
    }
    
    public ArrayList<Table> getAnalyzeDailyTables()
    {
    	// The result is a new list filled from the loaded tables, so the caller may change it.
    	ArrayList<Table> analyze = new ArrayList<Table>();
    	if (m_tables == null)
    	{
    		return analyze;
    	}
    	analyze.addAll(m_tables.getAnalyzeDailyTables());
    	return analyze;
    }
    
    public ArrayList<Table> getClearDeletedInstanceDataTables()
    {
    	ArrayList<Table> analyze = new ArrayList<Table>();
    	if (m_tables == null)
    	{
    		return analyze;
    	}
    	analyze.addAll(m_tables.getClearDeletedInstanceDataTables());
    	return analyze;
    }
    
    public ArrayList<NormalizedTable> getNormalizedTablesOfProduct(String productCode)
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<NormalizedTable>();
    	}
    	return m_tables.getNormalizedTablesOfProduct(productCode);
    }
    
    public ArrayList<NonStatisticsTable> getInternalTablesOfProduct(String productCode)
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<NonStatisticsTable>();
    	}
    	return m_tables.getInternalTablesOfProduct(productCode);
    }
    
    public HashMap<String,ArrayList<Object[]>> getNormalizedTablesColumns()
    {
    	if (m_tables == null)
    	{
    		return new HashMap<String,ArrayList<Object[]>>();
    	}
    	return m_tables.getNormalizedTablesColumns();
    }
    
    public ArrayList<StatisticsTable> getStatisticsTablesOfProduct(String productCode)
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<StatisticsTable>();
    	}
    	return m_tables.getStatisticsTablesOfProduct(productCode);
    }
    
    public ArrayList<StsTable> getStsTablesOfProduct(String productCode)
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<StsTable>();
    	}
    	return m_tables.getStsTablesOfProduct(productCode);
    }
    
    public ArrayList<StatisticsTable> getStatisticsTablesOfProductForLoad(String productCode)
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<StatisticsTable>();
    	}
    	return m_tables.getStatisticsTablesOfProductForLoad(productCode);
    }
    
    public ArrayList<Table> getSnapshotsTables()
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<Table>();
    	}
    	return m_tables.getSnapshotsTables();
    }
    
    /**
     * With mandatory true, an unloaded reader or an unknown name raises InfraException; with
     * false, both cases return null.
     */
    public Table getTable(String tableName, boolean mandatory) throws PssInternalException
    {
    	if (m_tables == null)
    	{
    		if (mandatory)
    		{
    			throw new InfraException(null, "tables not initialized");
    		}
    		return null;
    	}
    	Table table = m_tables.getTable(tableName);
    	if (mandatory && table == null)
    	{
    		throw new InfraException(null, "table "+tableName+" not found");
    	}
    	return table;
    }
    
    public ArrayList<StsTable> getStsTables()
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<StsTable>();
    	}
    	return m_tables.getStsTables();
    }
    
    public ArrayList<StsTable> getStsEnvironmentTables()
    {
    	if (m_tables == null)
    	{
    		return new ArrayList<StsTable>();
    	}
    	return m_tables.getStsEnvironmentTables();    	
    }
    
    public HashMap<String,Table> getStatisticsAndSummaryTables()
    {
    	if (m_tables == null)
    	{
    		return new HashMap<String, Table>();
    	}
    	return m_tables.getStatisticsAndSummaryTables();
    }
    
    public HashMap<String, Table> getStatAndSummaryTables()
    {
    	if (m_tables == null)
    	{
    		return new HashMap<String, Table>();
    	}
    	return m_tables.getStatAndSummaryTables();    	
    }
    
    public HashMap<String, StatisticsTable> getStatAndSummaryTablesOfProduct(String product)
    {
    	if (m_tables == null)
    	{
    		return new HashMap<String, StatisticsTable>();
    	}
    	return m_tables.getStatAndSummaryTablesOfProduct(product);
    }
    
    
    /**
     * Builds a reader for pool "pw" on oracle directly through the constructor, bypassing the
     * cache and pool checks of getInstance, and prints every table name.
     */
    public static void main(String[] args)
    {
        DdmlFilesReader reader = null;
        try
        {
            reader = new DdmlFilesReader("pw", "oracle", true, null, "80"); //$NON-NLS-1$
            for (int i = 0; i < reader.getTables().getTablesNumber(); i++) System.out.println(reader.getTables().getTable(i).getName()); 
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent first calls for one pool build only one reader.
     */
    public static synchronized DdmlFilesReader getInstance(String poolName) throws PssInternalException
    {
        ConnectionManager cm = null;
        cm = ConnectionManager.getInstance();
        // An undefined pool fails with ConnectionPoolException before any file is read.
        if (!cm.isPoolDefined(poolName)) {
            throw new ConnectionPoolException("pool " + poolName + " is not defined");
        }
        // Aliases resolve to the original pool name, which keys the cache, so all aliases share
        // one reader; partition use is asked for under that name too.
        String newPool = cm.getOriginalPoolName(poolName);
        String poolType = cm.getPoolType(poolName);
        boolean usePartitions = cm.isUsingPartitions(newPool, null);
        String poolVersion = cm.getPoolVersion(poolName);
        String installationType = cm.getInstallationType(poolName);
        DdmlFilesReader reader = m_instances.get(newPool);
        if (reader == null)
        {
            try
            {
                // A reader that fails to build is not cached, and the failure is wrapped in
                // InfraException, so the next call tries again.
                reader = new DdmlFilesReader(newPool, poolType, usePartitions, installationType, poolVersion);
                m_instances.put(newPool, reader);
            } catch (Exception e)
            {
                throw new InfraException(e, "ddml read error");
            }
        }
        return reader;
    }

    /**
     * Each pass replaces only the first occurrence of the first matching key and then restarts, so
     * values that hold placeholders are expanded too; it ends when a full pass finds none. With A
     * mapped to "x%%B%%" and B to "y", "run %%A%%" becomes "run x%%B%%", then "run xy".
     */
    static public String getSubstituted(String commands) throws PssInternalException
    {
        String lookFor;
        String lookForStr;
        String replaceWith;
        int index = 0;
        boolean finishedSubst = false;
        
        InstallParamsManager ipm = new InstallParamsManager();
        HashMap<String,String> parameters = ipm.getParams();
        Set<String> keySet = parameters.keySet();
        /* Repeat until there are no more substitutions */        
        while (! finishedSubst)
        {
            finishedSubst = true;
            Iterator<String> keyIter = keySet.iterator();
            while (keyIter.hasNext())
            {
                lookFor = keyIter.next();
                lookForStr = "%%" + lookFor + "%%";      //$NON-NLS-1$ //$NON-NLS-2$
                if ((index = commands.indexOf(lookForStr)) != -1)
                {
                    finishedSubst = false;
                    replaceWith = parameters.get(lookFor);
                    commands = commands.substring(0, index) + replaceWith
                            + commands.substring(index + lookForStr.length());
                    break;
                }                
            }            
        }        
        
        return commands;   
    }
    
    public SnapshotHolder getSnapshotHolder()
    {
    	return m_snapshotHolder;
    }
    
    //clears the cached readers so the ddml files are read again on next access
    public static synchronized void refresh()
    {
    	// Swaps in a new map instead of clearing it, so readers already handed out stay usable;
    	// SnapshotHolder and the file group names are not reset.
    	m_instances = new HashMap<String, DdmlFilesReader>();
    }
    
    public static synchronized void setFileGroupName(String segmentName, String fileGroupName)
    {
    	// The map is created on first use, and a later call for the same segment replaces its
    	// group.
    	if (m_fileGroupNames == null)
    	{
    		m_fileGroupNames = new HashMap<String, String>();
    	}
    	m_fileGroupNames.put(segmentName, fileGroupName);
    }
    
    public static synchronized String getFileGroupName(String segmentName)
    {
    	// Returns null both before any group was set and for an unknown segment.
    	if (m_fileGroupNames != null)
    	{
    		return m_fileGroupNames.get(segmentName);
    	}
    	return null;
    }
 }
