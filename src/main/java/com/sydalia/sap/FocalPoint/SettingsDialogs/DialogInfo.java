package com.sydalia.sap.FocalPoint.SettingsDialogs;

import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.sap.FocalPoint.ResponseBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * DialogInfo - Handles a settings dialog request: builds the SQL commands described by the
 * dialog's resource file and executes them in the PW
 * 
 */
public class DialogInfo {
	
	// Internal attributes
	private boolean m_ok;
	private Element m_dlgRequest;
	private Element m_dlgResource;
	private String m_name;
	private String m_oper;
	private ArrayList m_sqlCmds;
	private boolean m_inMainProcess;
	private HashMap m_mainValues;
	private Element m_errResponse;
	private Document m_pwResponse;
	
	// Initialized the attributes
	public DialogInfo(){
		m_ok = true;
		m_dlgRequest = null;
		m_dlgResource = null;
		m_name = null;
		m_oper = null;
		m_sqlCmds = null;
		m_inMainProcess = false;
		m_mainValues = null;
		m_errResponse = null;
		m_pwResponse = null;
	}
    
	/**
	 * Returns the output response
	 * @return The output response
	 */
    public Document getResponse(){
    	// A PW response, set only when execution succeeds, takes precedence over the error
    	// response.
    	if(m_pwResponse != null)
    		return m_pwResponse;
    	
    	return new Document(m_errResponse);
    }
    
	/**
	 * Finds which settings dialog to execute and executes its SQL commands in the PW
	 *                          
	 * @param dlgRequest The settings dialog request XML document
	 */
	public void execute(Document dlgRequest){
        // The error response exists before any step, so a failure at any step still has a response
        // to fill.
        m_errResponse = ResponseBuilder.createResponse();
        try{
        	getRequestBasicInfo(dlgRequest);      	
        	loadCommandsFileToExecute();
        	buildSqlCommands();
        	executeSqlCommands();
        }catch(Exception e){
            ISLogger.writeLogString(Level.SEVERE, "Settings Dialogs: " + e.getMessage());
            // A FocalPointException carries its own external id. Any other exception is reported
            // as 25400.
            if(e instanceof FocalPointException)
            	ResponseBuilder.setResponseError(m_errResponse, ((FocalPointException)e).getExternalErrorId());
            else
            	ResponseBuilder.setResponseError(m_errResponse, 25400);
            
            ISLogger.writeLogXML(Level.FINER, m_errResponse, "Settings Dialogs: the response returned:", true);
        }
	}
	
	/**
	 * Get and check the basic parts of the request dialog XML
	 * @param dlgRequest The settings dialog request XML document
	 * @throws FocalPointException
	 */
	public void getRequestBasicInfo(Document dlgRequest) throws FocalPointException
	{
		try
		{
			// Get the main settings-dlg
			m_dlgRequest = dlgRequest.getRootElement().getChild(Constants.XML_REQUEST).getChild(Constants.XML_DLG);
			// Get the screen and operation
			m_name = m_dlgRequest.getAttributeValue(Constants.XML_SCREEN);
			m_oper = m_dlgRequest.getAttributeValue(Constants.XML_OPER);
		}
		catch(Exception e)
		{
			throw FocalPointException.createException(25401, e);
		}
	}
	
	/**
	 * Loads the resource file with the specified SQL command
	 * @throws FocalPointException
	 */
	public void loadCommandsFileToExecute() throws FocalPointException
	{
		try
		{
			String folder = FocalPointConfig.getConfig().getSettingsDlgFolder();
			// m_name comes from the request. The file is read only if its canonical path lies
			// under baseFolder; otherwise the error is 25402.
			String cmdsFile = folder + Constants.DLG_RESOURCE_PREFIX + m_name + ".xml";
			// The parent of folder + prefix, which is the settings folder itself, in canonical
			// form.
			File baseFolder = new File(folder + Constants.DLG_RESOURCE_PREFIX).getCanonicalFile().getParentFile();
			if(!isInsideFolder(new File(cmdsFile), baseFolder))
				throw FocalPointException.createException(25402);
			SAXBuilder sb = new SAXBuilder();
			Document resource = sb.build(new File(cmdsFile));
			m_dlgResource = resource.getRootElement();
			ISLogger.writeLogXML(Level.FINER, resource, "Settings Dialogs: the commands resource file:", false);
		}
		catch(Exception e)
		{
			throw FocalPointException.createException(25402, e);
		}
	}
	
	/**
	 * Checks that a file lies within the given folder
	 * @param file The file
	 * @param folder The folder
	 * @return true if the file is located under the folder
	 * @throws IOException
	 */
	private static boolean isInsideFolder(File file, File folder) throws IOException
	{
		if(folder == null)
			return false;
		String folderPath = folder.getCanonicalPath();
		// The trailing separator keeps a folder "dlg" from matching a sibling "dlg2".
		if(!folderPath.endsWith(File.separator))
			folderPath += File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}
	
	/**
	 * Unfolds all the SQL commands to execute according to the rules and data of the request
	 * @throws FocalPointException
	 */
	private void buildSqlCommands() throws FocalPointException
	{
		String[] tableCommands = { Constants.DLG_OPER_ADD, Constants.DLG_OPER_REMOVE, Constants.DLG_OPER_UPDATE};
		Element mainVals;
		Element val;
		List mainList;
		List rowsList;
		List tablesList;
		Element table;
		Element rowVals;
		String tableName;
		Element tableRows;
		
		m_sqlCmds = new ArrayList();
		m_mainValues = new HashMap();		
		
		// Build first the main table commands
		mainVals = m_dlgRequest.getChild(Constants.XML_MAIN).getChild(m_oper);
		mainList = mainVals.getChildren();
		for(int i=0; i<mainList.size(); i++){
			val = (Element)mainList.get(i);
			m_mainValues.put(val.getName(), val.getText());
		}
		// Only while main commands are built does translateLogicalName write translated values
		// back. Table commands then see those values, for example one sequence number shared with
		// the main row.
		m_inMainProcess = true;
		addSqlCommands(Constants.XML_MAIN, m_oper, mainVals, null);
		m_inMainProcess = false;
		
		// Build the multiple table commands
		tablesList = m_dlgRequest.getChildren(Constants.XML_TABLE);
		for(int idxTables=0; idxTables<tablesList.size(); idxTables++){
			table = (Element)tablesList.get(idxTables);
			tableName = table.getAttributeValue(Constants.XML_NAME);			
			
			// For each table, sections run in the order add, remove, update. Each row in a section
			// produces that section's commands.
			for(int idxTableCmds=0; idxTableCmds<tableCommands.length; idxTableCmds++){
				tableRows = table.getChild(tableCommands[idxTableCmds]);
				if(tableRows != null){
					rowsList = tableRows.getChildren();				
					for(int idxTableRows=0; idxTableRows<rowsList.size(); idxTableRows++){
						rowVals = (Element)rowsList.get(idxTableRows);				
						addSqlCommands(tableName, tableCommands[idxTableCmds], mainVals, rowVals);
					}
				}
			}
		}		
	
		logSqlCommands();
	}
	
	/**
	 * Unfolds all the SQL commands for a particular operation
	 * @param sectionName The section name (table name or main name)
	 * @param operName The operation name
	 * @param mainVals The main row XML element
	 * @param rowVals The current row XML element
	 * @throws FocalPointException
	 */
	private void addSqlCommands(String sectionName, String operName, Element mainVals, Element rowVals) throws FocalPointException
	{
		// The resource element is named "<section>.<oper>", for example "main.add". A missing
		// element adds no commands.
		Element opers = m_dlgResource.getChild(sectionName + "." + operName);

		if(opers != null){
			List operList = opers.getChildren();
			for(int idxOper=0; idxOper<operList.size(); idxOper++){
				Element oper = (Element)operList.get(idxOper);
				String finalOperStr = buildSQLStatement(oper, mainVals, rowVals);		
           		m_sqlCmds.add(finalOperStr);
			}
		}
	}
	
	/**
	 * Replaces all the logical names of a statement with the real names
	 * @param oper The current operation
	 * @param mainVals The main row XML element
	 * @param rowVals The current row XML element
	 * @throws FocalPointException
	 */
	private String buildSQLStatement(Element oper, Element mainVals, Element rowVals) throws FocalPointException
	{
		String source;
		String translated;
		String finalStr;
		StringBuffer out = new StringBuffer();
				
		// Translate the query string, if it contains a logical name surronded by the $ delimiter, 
		// we replace the whole string
		String operStr = oper.getText();
		// The "!" delimiters are dropped and empty pieces are skipped. For example, "values
		// ('!$_seq_$!')" gives "values ('", "$_seq_$" and "')", and only the middle piece is
		// replaced.
		StringTokenizer strTok = new StringTokenizer(operStr, Constants.FIRST_DELIM);					
        while(strTok.hasMoreTokens()){ 
        	String Tok =  strTok.nextToken();
        	if((Tok.length() > 1) && Tok.startsWith(Constants.SECOND_DELIM) && Tok.endsWith(Constants.SECOND_DELIM)){
        		// Get the logical name            		
        		source = Tok.substring(1, Tok.length()-1);
        		// translate the logical names
        		translated = translateInternalNames(source, oper);
        		// Internal names (_date_, _seq_) are tried before request values.
        		if(translated == null){
        			translated = translateLogicalName(source, mainVals, rowVals, oper);        			
        		}
        			
        		// A logical name found nowhere fails the whole request.
        		if(translated == null)
        			throw FocalPointException.createException(25405);
        		
        		// Replace special chars
        		finalStr = translated.replaceAll("\'", "\'\'");
        		out.append(finalStr);
        	}else
        		out.append(Tok);
        }		
        
        return out.toString();
	}
	
	/**
	 * Translates the "global,hard-coded" logical names
	 * @param Name The logical name
	 * @param oper The current operation
	 * @return The actual value
	 * @throws FocalPointException
	 */
	private String translateInternalNames(String Name, Element oper) throws FocalPointException
	{
		String out = null;
		// Returns null for any name other than the two internal ones.
		if(Name.equalsIgnoreCase(Constants.LOGICAL_DATE))
			out = getCurrentDateValue();
		else if(Name.equalsIgnoreCase(Constants.LOGICAL_SEQUENCE))
			out = getNewSequenceValue(oper);
		return out;
	}
	
	/**
	 * Returns the current date time
	 * @return The current date
	 */
	private String getCurrentDateValue()
	{
		// dd-MM-yyyy HH:mm:ss - 24 h format
		SimpleDateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy HH:mm:ss");
        String dateString = formatter.format(new Date());		
		return dateString.trim();
	}
	
	/**
	 * Gets a new sequence value for a particular sequence 
	 * @param oper The current operation
	 * @return The new sequence value
	 * @throws FocalPointException
	 */
	private String getNewSequenceValue(Element oper) throws FocalPointException
	{
		String out = null;
		// _seq_ requires a "sequence" attribute on the operation element, or the error is 25403.
		String seqName = oper.getAttributeValue(Constants.XML_SEQUENCE);
		if(seqName == null)
			throw FocalPointException.createException(25403);
		
		try
		{
        	SequenceGenerator seqGenerator = SequenceGenerator.getGenerator(seqName);
        	out = String.valueOf(seqGenerator.next());
        	// Gets a new sequence value; the value of the second call is the one used
        	out = String.valueOf(seqGenerator.next());
		}
		catch(Exception e)
		{
			throw FocalPointException.createException(25404, e);
		}
		return out;
	}
	
	/**
	 * Translates other global, main and table type logical names
	 * @param logicalName The logical name
	 * @param mainVals The main row XML element
	 * @param tableVals The table row XML element
	 * @param oper
	 * @return The real value 
	 * @throws FocalPointException
	 */
	private String translateLogicalName(String logicalName, Element mainVals, Element tableVals, Element oper) throws FocalPointException
	{
		String out = null;
						
		// Try find values in the main map
		out = (String)m_mainValues.get(logicalName);
    	    	
    	// Then try to find the value in the XML Node
    	if((out == null) && (tableVals != null))
    		out = tableVals.getChildText(logicalName);
    	if((out == null) && (mainVals != null))
    		out = mainVals.getChildText(logicalName);
    	
    	if(out != null){
    		   		
    		// Replace the logical part of the value with a hard-coded or db-based one
    		// (for example: "$_seq_$")
    		if(out.length() > 2){
    			String translated = translateInternalNames(out.substring(1, out.length()-1), oper);
    			if(translated != null)
    				out = translated;
     		}
    		
    		// Update the main map, for example, if in the main other 
    		// fields equals to this one and need this logical name
    		if(m_inMainProcess){
    			// Only keys already in the map are updated.
    			if(m_mainValues.get(logicalName) != null){
    	    		m_mainValues.put(logicalName, out);        			
    			}
    		}
    	}
    	
    	return out;
	}
	
	/**
	 * Executes the SQL command(s) in the PW
	 * @throws FocalPointException
	 */
	private void executeSqlCommands() throws FocalPointException
	{
		Document dbResponse = null;
		
		try{
			// An empty command list throws 25407, which the catch below reports as 25405.
			if(m_sqlCmds.size() > 0){
				// Each command is sent as a free query keyed by its index.
				QueriesBuilder queryBuilder = new QueriesBuilder("pw", true, false, true);
				MetaDataBuilder metaData = new MetaDataBuilder(0,0,300000);
				
	     	    String sqlCommand;
	     		for(int i=0; i<m_sqlCmds.size(); i++){
	     			sqlCommand = (String)m_sqlCmds.get(i);
	     			queryBuilder.addFreeQuery(String.valueOf(i), sqlCommand, metaData);		     			
	     		}
	     			    	    		
	    		// Send request to PW
				ClientData cd = queryBuilder.sendRequestToPW();
	    		m_pwResponse = cd.getReturnedXml();
				ISLogger.writeLogXML(Level.FINER, m_pwResponse, "Settings Dialogs: returned response from the PW:", true);
			}else
				throw FocalPointException.createException(25407);
		}
		catch(Exception e)
		{
			throw FocalPointException.createException(25405, e);
		}
	}
	
	/**
	 * Helper function to log the SQL commands
	 */
	private void logSqlCommands()
	{
		// A failure while logging is ignored so it never stops execution.
		try{
			// The text is built only when FINE messages are logged.
			if(Level.FINE.intValue() >= ISLogger.getLoggerLevel()){
				
			    StringBuffer str = new StringBuffer();
			    str.append("Total SQL commands to execute: ");
			    str.append(String.valueOf(m_sqlCmds.size()));
			    str.append("\n");
			    
			    for(int i=0; i<m_sqlCmds.size(); i++){
			    	str.append("--------------- SQL #");
			    	str.append(String.valueOf(i+1).trim());
			    	str.append(" ---------------\n");
			    	str.append(((String)m_sqlCmds.get(i)).trim());
			    	str.append("\n");
			    }
				
			    ISLogger.writeLogString(Level.FINE, str.toString());
			}
		}catch(Exception e){}
	}
}
