/*
 * Loads rowset XML data files into tables through the inherited ProductLoader cycle. getFiles
 * reads the request's prefix parameters, finds signature files for each configured file type and
 * maps each one to its data file. It then calls parseFileContent and loadFile for that data file.
 * parseFileContent fills four maps keyed by the data file's name: tables, column list, row strings
 * and rowset attributes. The overridden getters and hooks read these maps through m_curFile, so
 * they find entries only while m_curFile names the file last parsed. preLoadProcess must run
 * first, because the handler it creates is used both for failed parses in getFiles and by the
 * post-load hooks.
 */
package com.sydalia.api.pwdataload;

import static com.sydalia.api.pwdataload.DataLoadTags.DATA_LOAD_FILES;
import static com.sydalia.api.pwdataload.DataLoadTags.FILE_NAME_SEPARATOR;
import static com.sydalia.api.pwdataload.DataLoadTags.LOADED_FILES_HANDLER;
import static com.sydalia.api.pwdataload.DataLoadTags.NAME;
import static com.sydalia.api.pwdataload.DataLoadTags.PREFIX_FIELDS;
import static com.sydalia.api.pwdataload.DataLoadTags.PW_DATA_LOAD;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.loader.productDirectLoad.ProductLoader;
import com.sydalia.shared.loader.productDirectLoad.PwLoadException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class CommonDataLoader extends ProductLoader
{    
    /**
     * Element names expected in a data file: a rowset root, one columns child and any number of
     * row children.
     */
    protected static final String ROWSET_XML_TAG_ELEMENT = "rowset";
    protected static final String COLUMNS_XML_TAG_ELEMENT = "columns";
    protected static final String ROW_XML_TAG_ELEMENT = "row";
    
    /**
     * Attribute names read from the rowset root by parseFileContent.
     */
    protected static final String OBJECT_XML_ATTR = "object";
    protected static final String SINGLE_COMMIT_XML_ATTR = "single-commit";
    protected static final String IGNORE_DUPLICATES_XML_ATTR = "ignore-duplicates";
    protected static final String SINGLE_INSERTS_XML_ATTR = "single-inserts";
    protected static final String FILE_NAME_XML_ATTR = "name";
    
    protected static final String XML = ".xml";

    protected static final String CLASS_NAME = "class-name";
    
    /**
     * Handler class used when the loaded-files-handler configuration is absent or has no class
     * name.
     */
    private static final String DEFAULT_HANDLER = "com.sydalia.api.pwdataload.LoadedFilesHandler";
    
    /** Configurable attributes */
    protected Conf m_dataLoadConf = null;
    /**
     * Parameter names whose request values, each followed by m_fieldSeparator, form the file name
     * prefix; the default is the single field "name".
     */
    protected String[] m_prefixFieldOrder = null;
    protected String m_fieldSeparator;
    /** Map of tables */
    protected Map<String, Set<String>> m_fileTables = null;
    /** Column names for each data file */
    protected Map<String, List<Object>> m_fileColumns =  null;
    /** Content of each data file */
    protected Map<String, Set<String>> m_fileRows =  null;
    /** attributes kept from reading an xml file */
    protected Map<String,Map<String,String>> m_fileAttributes = null;
    
    /** The handler that will handle loaded files */
    protected LoadedFilesHandler m_loadedFilesHandler = null;
     
	
    public CommonDataLoader(boolean pwResponse, int procId, int jobGroupId, Timestamp jobGroupStart, ServerClassDataInterface data)
    {
        // init runs after the super constructor, so the maps are not yet created while
        // ProductLoader's constructor runs.
        super(pwResponse, procId, jobGroupId, jobGroupStart, data);
        init();
    }
    
    
    public CommonDataLoader(boolean pwResponse, JobGroup jobGroup, ServerClassDataInterface data)
    {
        super(pwResponse, jobGroup, data);
        init();
    }
	
    
    /** basic initialization */
	protected void init()
	{
		// Reads the prefix settings again from the global configuration rather than from any
		// handler's Conf, with the same keys and defaults as AbstractDataLoadHandler.init.
		Conf pwDataLoadConf = FPConf.getConf().getConf( PW_DATA_LOAD );
		m_dataLoadConf = pwDataLoadConf.getConf( DATA_LOAD_FILES );
		m_prefixFieldOrder = m_dataLoadConf.getStringArray(PREFIX_FIELDS, NAME);
		m_fieldSeparator = m_dataLoadConf.getString(FILE_NAME_SEPARATOR, "_");
		// The four maps start empty and are keyed by data file name; getFiles clears them after
		// each file that loads without a PWDataLoadException.
		m_fileColumns = new HashMap<String, List<Object>>();
		m_fileTables = new HashMap<String, Set<String>>();
		m_fileRows = new HashMap<String, Set<String>>();
		m_fileAttributes = new HashMap<String,Map<String,String>>();
	}
    

	/**
	 * Splits a row into its values; each value is preceded by the digit count
	 * of its length, the length itself and one separator character.
	 */
	@Override
	public List<String> buildRowValues(String row){
		// Each value is coded as one digit d, then d decimal digits giving its length n, then the
		// n value characters, then one further character that is skipped. For example,
		// "15hello;211hello world;" gives "hello" (start 0, next start 0+1+2+5=8) and then "hello
		// world" (d=2, n=11, next start 8+2+2+11=23, the end).
		List<String> values = new ArrayList<String>();
		String currValue = null;
		int currChar=0;
		while(currChar < row.length()){
			// A single character holds the digit count, so lengths are limited to nine digits.
			int charLength =Character.digit(row.charAt(currChar),10);
			int charNum = 0;
			int mul =1;
			// Reads the length digits from last to first, multiplying each by a growing power of
			// ten: for "211", i=2 adds 1 and i=1 adds 10, giving 11.
			for (int i=charLength; i>0; i--){
				charNum = charNum + (mul* Character.digit(row.charAt(currChar+i),10));
				mul = mul*10;
			}
			
			currValue = row.substring(currChar+charLength+1,currChar+charLength+1+charNum);
			
			if(currValue!=null){
				// Every "]|>" inside the value becomes "]]>" before the value is handed to the
				// loader.
				currValue = StringUtil.findAndReplace(currValue,"]|>","]]>");
			}
			values.add(currValue);
			currValue = null;
			// Skips the digit count character, the length digits, the value and the one trailing
			// character.
			currChar = currChar + charLength+2+charNum;
			}
		return values;
	}
    
    
	@Override
	public Set<File> getFiles() 
	{
		Set<File> fileNames = new HashSet<File>();
		
		try
		{
			// The request parameters named in m_prefixFieldOrder select which signature files
			// belong to this request.
			Document request = m_responseData.getXml();
			DataLoadRequest dataLoadRequest = new DataLoadRequest(request);
			
	    	// Each FileExtensions entry gives a directory, a signature file extension and a data
	    	// file extension; every entry is scanned in turn.
	    	Iterator<FileExtensions> fileTypeIter = FileTypesHolder.getInstance().getIterator();
	    	// go over all the files of connectivity (e.g. xml, stream) 
	    	while(fileTypeIter.hasNext())
	    	{
	    		FileExtensions fe = fileTypeIter.next();
	    		
	    		// The prefix depends only on the request, so every file type is searched with the
	    		// same prefix.
	    		String prefix = getFilePrefix(dataLoadRequest);
	    		// get the sig files
	    		Iterator<File> filesIter = new FileIterator(fe.dirPath, prefix, fe.sigFileExt);
	    		// Logs that no signature files matched, or that some were found, before the scan
	    		// loop starts.
	    		if (!filesIter.hasNext())
	    		{
	    			Logger.finest(LoggerContextInterface.PW_DATA_LOAD_CONTEXT,"No " + fe.sigFileExt +" files were found in " + fe.dirPath,null);
	    		}
	    		else
	    		{
	    			Logger.finer(LoggerContextInterface.PW_DATA_LOAD_CONTEXT,"Before loading - "+ fe.sigFileExt +" files found in " + fe.dirPath,null);
	    		}
	    		// work on the files that we have found
	    		while (filesIter.hasNext())
	    		{
	    			File tokFile = filesIter.next();
	    			// get the actual data to load
	    			File dataFile = getFileFromTok(tokFile,fe.sigFileExt,fe.dataFileExt);
	    			// A signature file whose data file is absent is deleted without loading.
	    			if(dataFile.exists()){
	    				try
	    				{
	    					// Parsing must come before loadFile because the loader's getters read
	    					// the maps that parseFileContent fills.
	    					parseFileContent(dataFile);
	    					loadFile(dataFile);
	    					// if we have reached this point the file has loaded properly
	    					m_fileColumns.clear();
	    					m_fileTables.clear();
	    					m_fileRows.clear();
	    					m_fileAttributes.clear();
                            
                        } catch (PWDataLoadException e)
                        {
                            // report the error and continue
                            Logger.info(LoggerContextInterface.PW_DATA_LOAD_CONTEXT, "Failed to parse file: " + dataFile.getName(), null);
                            // m_loadedFilesHandler is created in preLoadProcess, so that must have
                            // run before a parse failure reaches here; it receives the signature
                            // file's name, not the data file's.
                            try
                            {
                                if (!m_loadedFilesHandler.handleFailLoad(tokFile.getName()))
                                {
                                    String[] param = {dataFile.getName()};
                                    Logger.warning("9080014", param);
                                }
                            }catch (IOException ioe)
                            {
                                String[] param = {dataFile.getName()};
                                Logger.severe("9080014", new Object[]{param}, new Object[]{ioe});
                            }
                        }
	    			}
	    			// this part of the data does not exist so delete the empty tok file 
	    			else
	    			{
	    				Logger.fine(LoggerContextInterface.PW_DATA_LOAD_CONTEXT,dataFile.getName()+" does not exist!!! deleting tok file " + tokFile,null);
	    				tokFile.delete();
	    			}
	    		}
	    	}
	    	// Reached after all file types are scanned; the three catches below log the error and
	    	// make the method return null.
	    	return fileNames;
		} catch (PWDataLoadException e)
		{
			Logger.severe("9080010",e);
		} catch (CommunicationException e)
		{
			Logger.severe("9080010",e);
		}catch (ParseException e)
		{
			Logger.severe("9080010",e);
		}
		return null;
	}
	
	
	/**
	 * get the pointer of the left file according to the pointer 
	 * of the right file extension (e.g. tok file for stream data file)
	 * @param tokFile pointer to the tok file
	 * @param tokExt extension of the tok file
	 * @param dstExt extension of the actual needed file
	 * @return the pointer to the needed file
	 */
	protected File getFileFromTok(File tokFile, String tokExt, String dstExt) {
		// Swaps the trailing extension by length: "/in/a_x.tok" with ".tok" and ".xml" becomes
		// "/in/a_x.xml". The path is assumed to end with tokExt.
		String tokFileAbsolutePath =  tokFile.getAbsolutePath();
		String newFileAbsolutePath = tokFileAbsolutePath.substring(0,tokFileAbsolutePath.length()-tokExt.length()) + dstExt;
		return new File(newFileAbsolutePath);
	}
	
	
	protected String getFilePrefix(DataLoadRequest dataLoadRequest)
	{
		String prefix = "";
		// With no prefix fields configured the prefix is empty.
		if(m_prefixFieldOrder == null)
		{
			return prefix;
		}
		for (int i=0; i<m_prefixFieldOrder.length; i++)
		{
			// A parameter missing from the request adds "" and still adds the separator: with
			// fields {"name"}, separator "_" and name "abc" the prefix is "abc_", and without a
			// name it is "_".
			prefix += dataLoadRequest.getParameter(m_prefixFieldOrder[i]) + m_fieldSeparator;
		}
		return prefix;
	}
	
	
    protected void parseFileContent(File file) throws PWDataLoadException
    {
        // All four collections are new for each call, so entries stored for an earlier file keep
        // their own objects.
        Set<String> tables = new HashSet<String>();
        List<Object> curColumnList = new ArrayList<Object>();
        Set<String> curRows = new HashSet<String>();
        Map<String,String> curProperties = new HashMap<String, String>();
        try
        {
            Document doc = new XmlBuilder(file).getDocument();
            Element root = doc.getRootElement();
            
            // A root other than rowset stores nothing for this file, so the getters later return
            // null for it.
            if (root.getName().equals(ROWSET_XML_TAG_ELEMENT))
            {
                // A file holds exactly one table, named by the root's object attribute.
                tables.add(root.getAttributeValue(OBJECT_XML_ATTR));
                
                // attributes of the current document
                curProperties.put(NAME, root.getAttributeValue(FILE_NAME_XML_ATTR));
                // Missing attributes are stored as null and handled as defaults in
                // setTableOptions.
                curProperties.put("single-commit", root.getAttributeValue(SINGLE_COMMIT_XML_ATTR));
                curProperties.put("ignore-duplicates", root.getAttributeValue(IGNORE_DUPLICATES_XML_ATTR));
                curProperties.put("single-inserts", root.getAttributeValue(SINGLE_INSERTS_XML_ATTR));
                m_fileAttributes.put(file.getName(),curProperties);
                
                //column names of the current document
                Element columns = root.getChild(COLUMNS_XML_TAG_ELEMENT);
                // Column names keep their document order in a list, which getTableColumns returns
                // for the file.
                List<Element> column = XmlUtility.getChildren(columns);
                for (Element curColumn: column)
                {
                    curColumnList.add(curColumn.getValue());
                }
                
                // current document data
                m_fileColumns.put(file.getName(),curColumnList);
                // Rows go into a HashSet, so identical row strings are stored once and row order
                // is not kept.
                List<Element> rows = XmlUtility.getChildren(root,ROW_XML_TAG_ELEMENT);
                for (Element curRow: rows)
                {
                    curRows.add(curRow.getValue());
                }
                m_fileRows.put(file.getName(),curRows);
                m_fileTables.put(file.getName(), tables);
            }
        } catch (PssInternalException e)
        {
            // XML build errors are logged and rethrown as PWDataLoadException, which getFiles
            // catches to pass the file to the failed-load handler.
            Logger.severe("9080011",e);
            throw new PWDataLoadException(e);
        }
    }

	
	@Override
	public void rowLoading() throws PwLoadException
	{
		// Each stored row string is decoded with buildRowValues and added to the loader.
		Set<String> tableRows = m_fileRows.get(m_curFile.getName());
		List<String> curValues = null;
		
		for (String row: tableRows) 
		{
			curValues = this.buildRowValues(row);
			m_loader.addRow(curValues);
		}
	}

	
	@Override
	public void setTableOptions() 
	{
		// A missing or empty attribute sets single commit on; any other value is parsed with
		// Boolean.parseBoolean, so only a case-insensitive "true" gives true and, for example,
		// "yes" gives false.
		String singleCommitStr = m_fileAttributes.get(m_curFile.getName()).get("single-commit");
		if(singleCommitStr != null && !singleCommitStr.equals(""))
		{
			m_loader.setSingleCommit(Boolean.parseBoolean(singleCommitStr));
		} else
			m_loader.setSingleCommit(true);
		
		// A missing or empty ignore-duplicates attribute sets duplicate ignoring off.
		String ignoreDuplicatesStr = m_fileAttributes.get(m_curFile.getName()).get("ignore-duplicates");
		if(ignoreDuplicatesStr != null && !ignoreDuplicatesStr.equals(""))
		{
			m_loader.setIgnoreDups(Boolean.parseBoolean(ignoreDuplicatesStr));	
		} else
			m_loader.setIgnoreDups(false);
		
		// A missing or empty single-inserts attribute sets single inserts off.
		String singleInsertsStr = m_fileAttributes.get(m_curFile.getName()).get("single-inserts");
		if(singleInsertsStr != null && !singleInsertsStr.equals(""))
		{
			m_loader.setSingleInserts(Boolean.parseBoolean(singleInsertsStr));	
		} else
			m_loader.setSingleInserts(false);
	}

	
	@Override
	public int getInstanceID(String tableName) 
	{
		// Every table gets instance id 0, whatever its name.
		return 0;
	}
	
	
	@Override
	public List<Object> getTableColumns(String tableName) 
	{
		// The table name is not used; the column list of the current file serves its single table.
		return m_fileColumns.get(m_curFile.getName());
	}
	
	
	@Override
	public Set<String> getTableStatments(String tableName) 
	{
		// Returns no statements for any table.
		return null;
	}
	
	
	@Override
	public Set<String> getTables() 
	{
		// Returns the one-element set built from the rowset's object attribute.
		return m_fileTables.get(m_curFile.getName());
	}
	
	
	@Override
	public Timestamp getTimestamp(String tableName) 
	{
		// Returns no timestamp for any table.
		return null;
	}
	
	
	@Override
	public boolean isLoadDataToTable(String tableName) 
	{
		// Every table of a parsed file is loaded.
		return true;
	}


    @Override
    public void preLoadProcess()
    {
        // className keeps the default if the configuration lookup throws, so the catch below can
        // log the name that failed.
        String className = DEFAULT_HANDLER;
        try
        {
            try
            {
                Conf dataLoadConf = FPConf.getConf().getConf( PW_DATA_LOAD ).getConf( LOADED_FILES_HANDLER);
                className = dataLoadConf.getString(CLASS_NAME, DEFAULT_HANDLER);
            } catch (ConfigurationException ce)
            {
                Logger.fine(ce.getMessage() + "\nUsing default loaded files handler.");
                className = DEFAULT_HANDLER;
            }
            // The class must be a LoadedFilesHandler with a public no-argument constructor;
            // otherwise the cast or newInstance fails.
            Class<?> handlerClass = Class.forName(className);
            m_loadedFilesHandler = (LoadedFilesHandler)handlerClass.newInstance();
        } catch (ClassNotFoundException ex)
        {
            // Each load or instantiation failure is logged with the class name and rethrown
            // unchecked, stopping the load.
            Logger.severe("9080012", new Object[]{className, ex}, new Object[]{ex});
            throw new ApiRTException(ex);
        } catch (InstantiationException e)
        {
            Logger.severe("9080012", new Object[]{className, e}, new Object[]{e});
            throw new ApiRTException(e);
        } catch (IllegalAccessException e)
        {
            Logger.severe("9080012", new Object[]{className, e}, new Object[]{e});
            throw new ApiRTException(e);
        }
    }

    
    @Override
    public void postFileLoading()
    {
        // Without a handler, the hook logs and returns, and no file handling is done.
        if (m_loadedFilesHandler == null)
        {
            Logger.severe("9080013");
            return;
        }
        // The name passed to the handler is the rowset's name attribute stored by
        // parseFileContent, not the data file's own name.
        String fileName = m_fileAttributes.get(m_curFile.getName()).get(NAME);
        Logger.fine(LoggerContextInterface.FILE_HANDLER_CONTEXT, "loaded file handler - file " + fileName + " loaded status is OK", null);
        // A false result from the handler is only logged as a warning.
        if (!m_loadedFilesHandler.handleFineFiles(fileName))
        {
            String[] param = {fileName};
            Logger.warning("9080002", param);
        }
    }

    
    @Override
    public void postFileLoadingWithError()
    {
        if (m_loadedFilesHandler == null)
        {
            Logger.severe("9080013");
            return;
        }
        // Uses the same rowset name attribute as postFileLoading when reporting the failed file.
        String fileName = m_fileAttributes.get(m_curFile.getName()).get(NAME);
        Logger.fine(LoggerContextInterface.FILE_HANDLER_CONTEXT, "loaded file handler - file " + fileName + " loaded status is FAIL", null);
        try
        {
            if (!m_loadedFilesHandler.handleFailLoad(fileName))
            {
                String[] param = {fileName};
                Logger.warning("9080003", param);
            }
        } catch (IOException e)
        {
            // I/O and data load errors from the handler are logged and not rethrown, so the load
            // continues.
            String[] param = {fileName};
            Logger.severe("9080003", new Object[]{param}, new Object[]{e});
        } catch (PWDataLoadException e)
        {
            String[] param = {fileName};
            Logger.severe("9080003", new Object[]{param}, new Object[]{e});
        }
    }
}
