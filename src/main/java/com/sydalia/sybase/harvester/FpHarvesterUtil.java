package com.sydalia.sybase.harvester;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.harvester.ServersProducerInterface;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.sybase.shared.Constants;
import com.sydalia.sybase.shared.IndepthSybaseException;
import com.sydalia.sybase.shared.RowSetsHandler;
import com.sydalia.sybase.shared.XmlTags;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Supplies the focal point harvester with its registry path, wake-up message code, cache folder
 * and the list of instances to harvest. The logger is static but is assigned in the constructor,
 * so no other method may run before one instance has been built.
 */
public final class FpHarvesterUtil implements ServersProducerInterface {
	private static Logger logger;
	
	public static final String fpHarvesterMessageCode = "sy-wake-harvester";
	
	//The pre-defined query name in I3 to resolve which instances are running on agent tier. 
	private static final String allInstancesPreDefQueryName = "get-all-active-instances";
	
	// registry path of the harvester for Sybase focal point
	private static final String fpHarvesterRegistryPath = "/registry/products/indepth-sybase/focalpoint/harvester";
	
	/**
	 * Builds the uncaught-exception handler first so that a failure while loading the logger is
	 * still reported under the Sybase focal log.
	 */
	public FpHarvesterUtil() {
				
		//set the error handler for "uncaught exceptions" that are not handled explicitly in the code
		new LogThreadGroupExtension(Constants.SYBASE_FOCAL_LOG,Constants.SYBASE_TECHNOLOGY,
									null,null,Constants.SYBASE_PRODUCT_CODE);
		
		logger = LogService.loadLogger("com.sydalia.sybase.harvester",
				null,
				Constants.SYBASE_TECHNOLOGY,
				Constants.INSTALLATION_FP,
				null,
				Constants.SYBASE_PRODUCT_CODE,false,null);
		
		logger.finer("7501001", null, new Object[] {"FpHarvesterUtil","FpHarvesterUtil()"});
		
		logger.finer("7501002", null, new Object[] {"FpHarvesterUtil","FpHarvesterUtil()"});
	}
	/**
	 * {@inheritDoc}
	 */
	public String getHarvesterI3RegistryPath() {
		return fpHarvesterRegistryPath;
	}
	/**
	 * {@inheritDoc}
	 */
	public String getCommMsg() {
		return fpHarvesterMessageCode;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getCashingPath() {
		// The relative path is resolved against the process working directory.
		String cashPath = "products" + File.separator + "sybase" + File.separator + "SYFP" + File.separator + "cash";
		logger.finer("7501001", null, new Object[] {"FpHarvesterUtil","getCashingPath()"});
		try {
			File f = new File(cashPath);
			// The result of mkdir is ignored, so an existing folder or a failed creation both
			// return the path. Only a thrown exception reaches the catch block.
			f.mkdir();
			logger.finer("7501002", null, new Object[] {"FpHarvesterUtil","getCashingPath()"});
			return cashPath;
		}
		catch (Exception e) {
			throw new IndepthSybaseException("FpHarvesterUtil:getServersProperties error while creating path: products\\sybase\\SYFP\\cache" + e);
		}
	}
	
	/**
	 * This method is part of ServersProducerInterface
	 * get the list of servers and their properties for harvesting
	 * important assumption - harvester is installed on the same machine where the 
	 * collector is running
	 */
	public List getServersProperties() {
		// Parameters for the predefined query. The query reads the "host" key, which is filled in
		// with this machine's local name.
		Hashtable ht=new Hashtable();
		logger.finer("7501001", null, new Object[] {"FpHarvesterUtil","getServersProperties()"});
		
		//prepare the XMLOutputter
		XMLOutputter outputter = new XMLOutputter();
        outputter.setFormat(Format.getPrettyFormat());

     // build the request string and retrieve the XML from I3 with the info about the servers/instances    
		ArrayList harvesterList = new ArrayList();
		try{	    	
	    	//1. Query the active instances of this host
	        QueriesBuilder qb = new QueriesBuilder("pw", true);
	        // Only instances reported for this host are returned, which is why the harvester must
	        // run on the same machine as the collector.
	        String collectorServerName =  (new SiteConfigParms()).getLocalName();
	        ht.put("host",collectorServerName);
	        qb.addPreDefinedRequest(
	         allInstancesPreDefQueryName,allInstancesPreDefQueryName,"pssy_is_predefine_queries.xml",null, ht  ,null) ;
	        Document doc  = qb.runRequestInFocal();
	        // divide returned result to rowsets and check for error
	    	RowSetsHandler answer = new RowSetsHandler(doc);
	        answer.getRowSets();
	        doc.getRootElement();
            Element rowsetElement = doc.getRootElement().getChild("rowset");
            rowsetElement.getChild("rowset-info");
            // The I3 error comes back inside the rowset rather than at the root, so it is checked
            // here before any rows are read.
            checkErrorCodes(rowsetElement);
            List rowElements = rowsetElement.getChildren("row");
	        Iterator rowsItr = rowElements.iterator();
	        while (rowsItr.hasNext()) {
	        	Element rowElement = (Element) rowsItr.next();
	        	rowElement.getAttribute("rownum");
	        	// The host name is lowercased with the English locale so that the result does not
	        	// change with the platform locale, for example the Turkish dotless i. A missing
	        	// child element causes a NullPointerException here before the null check below
	        	// runs, and the catch block wraps it.
	        	String collectorHost = rowElement.getChild(XmlTags.MACHINE_NAME).getText().toLowerCase(Locale.ENGLISH);
	        	String instanceName = rowElement.getChild(XmlTags.INSTANCE_NAME).getText();
	        	String port= rowElement.getChild(XmlTags.PORT).getText();
	         //check for errors
	        	if  ((collectorHost == null) || (instanceName == null) || (port == null) ) 
	        		throw new IndepthSybaseException("FpHarvesterUtil:getServersProperties invalid query result - <machine_name> " + collectorHost + " and/or <instance_name> " + instanceName + " elements not found!");
	        	// A port that is not numeric throws NumberFormatException. The catch block turns
	        	// it into IndepthSybaseException for the whole call, so no partial list is
	        	// returned.
	        	int portInt = Integer.parseInt(port);
	        	// Backslashes in the instance name would otherwise add extra folder levels. For
	        	// example, "HOST\INST" becomes the folder "HOST$INST".
	        	String instanceFolder = instanceName.replace('\\', '$');
	        	File harvPath = new File(XmlTags.START_PATH + instanceFolder + XmlTags.END_PATH);
	        	if (!harvPath.isDirectory()){
		    		if (harvPath.mkdirs() == false)
		    			throw new IndepthSybaseException("FpHarvesterUtil:getServersProperties error make dir SYFP" + XmlTags.START_PATH + instanceFolder + XmlTags.END_PATH);
	        	}else{
	        		// At startup, data files ending in "000" are deleted only when no file ending
	        		// in "0ok" is present in the same folder. If any such file exists, every file
	        		// is kept.
	        		String[] fileNames = harvPath.list(new HarvesterFilter(XmlTags.FILE_PREFIX));
	    			for (int i=0;i<fileNames.length;i++){
	    				String[] fileOkNames = harvPath.list(new HarvesterFilter(XmlTags.FILE_OK_PREFIX));
	    				if (fileOkNames.length == 0){
	    					String fullFileName = harvPath + "/" + fileNames[i];
	    					if (!(new File(fullFileName)).delete())
	    						throw new IndepthSybaseException("pHarvesterUtil:getServersProperties: Can't delete file " + fullFileName);
	    				}
	    			}
	        	}
	    		// The log/temp folder gets the same create-or-clean treatment as the alerts
	    		// folder.
	    		harvPath = new File(XmlTags.START_PATH + instanceFolder + XmlTags.LOG_PATH);
	        	if (!harvPath.isDirectory()){
		    		if (harvPath.mkdirs() == false)
		    			throw new IndepthSybaseException("FpHarvesterUtil:getServersProperties error make dir SYFP" + XmlTags.START_PATH + instanceFolder + XmlTags.LOG_PATH);
	        	}else{
	        		String[] fileNames = harvPath.list(new HarvesterFilter(XmlTags.FILE_PREFIX));
	    			for (int i=0;i<fileNames.length;i++){
	    				String[] fileOkNames = harvPath.list(new HarvesterFilter(XmlTags.FILE_OK_PREFIX));
	    				if (fileOkNames.length == 0){
	    					String fullFileName = harvPath + "/" + fileNames[i];
	    					if (!(new File(fullFileName)).delete())
	    						throw new IndepthSybaseException("pHarvesterUtil:getServersProperties: Can't delete file " + fullFileName);
	    				}
	    			}
	        	}
	        	// Source and destination are the same alerts folder. The file suffixes and the
	        	// 30000 file limit are passed through to the harvester.
	        	ServerProperties newHarvesterServerProperties = new ServerProperties(collectorHost,
	        			portInt,XmlTags.START_PATH + instanceFolder + XmlTags.END_PATH,
	        			XmlTags.START_PATH + instanceFolder + XmlTags.END_PATH,XmlTags.FILE_PREFIX,
	        			XmlTags.FILE_OK_PREFIX,XmlTags.MAX_FILES_IN_DIR);
	        	harvesterList.add(newHarvesterServerProperties);
	        }
	        logger.finer("7501002", null, new Object[] {"FpHarvesterUtil","getServersProperties()"});      	
	        return harvesterList;
    	}
    	catch (Exception e){
    		// Every failure in this method, including the IndepthSybaseExceptions thrown above, is
    		// rewrapped, so callers see a single message prefix.
    		throw new IndepthSybaseException("FpHarvesterUtil:getServersProperties error after parsing xml " + e);
    	}     	
	}
    
    /**
     * check for error code again, as the Response of i3 is coming inside rowset.
     * 
     * @param rowsetElement
     */
    private void checkErrorCodes(Element rowsetElement) {
    	logger.finer("7501001", null, new Object[] {"FpHarvesterUtil","checkErrorCodes()"});
        // A missing error element counts as success. Only a present element with a non-zero or
        // unreadable code raises an exception.
        Element errorElement = rowsetElement.getChild("error");
        if (errorElement != null) {
            Element codeElement = errorElement.getChild("code");
            if (codeElement == null)
                throw new IndepthSybaseException("FpHarvesterUtil:getServersProperties invalid query result - <code> element not found!");
            String codeStr = codeElement.getText();
            try {
                int code = Integer.parseInt(codeStr);
                if (code != 0)
                    throw new IndepthSybaseException("FpHarvesterUtil:getServersProperties query returned error " + codeStr);
            }
            catch (NumberFormatException e) {
                throw new IndepthSybaseException("FpHarvesterUtil:getServersProperties - cannot parse element " + codeElement.getName() + e);
            }
        }
        logger.finer("7501002", null, new Object[] {"FpHarvesterUtil","checkErrorCodes()"});
    }	    
	
	    
	    /**
	     * this method should mark to stop harvesting from servers in known list,
	     * sub-class can override this method, if it does stop harvesting it
	     * has to set the returned boolean to "true", so the harvester will know
	     * and will refresh the collection.
	     * 
	     * @return if refresh is required, i.e. "harvesting stopped"
	     */
	    public boolean stopHarvestingFromServers (){
	    	logger.finer("7501001", null, new Object[] {"FpHarvesterUtil","stopHarvestingFromServers()"});
	    	//TODO implement
	    	logger.finer("7501002", null, new Object[] {"FpHarvesterUtil","stopHarvestingFromServers()"});
	    	// Always returns false, so the harvester never refreshes its collection because of
	    	// this method.
	    	return false;
	 	}	    
	    
}
