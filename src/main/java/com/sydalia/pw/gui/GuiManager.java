/*
 * Handles one XML batch of GUI requests and answers with a root named gui that holds one response
 * element per request id. Each request element goes to preBuildXml, which here adds it as a
 * predefined query on one shared QueriesBuilder. The batch then gets a technology permission check
 * per request, runs in one call, and is passed through preModifyResponseOperations before its
 * rowsets are placed under the matching responses. Subclasses override preBuildXml, getPermission
 * and getTechCode; a preBuildXml that returns true, or that clears m_continueBuildXml, sends the
 * reply itself. Instance fields are filled during serverClassFunction and never reset, so state
 * carries into any later call on the same object.
 */
package com.sydalia.pw.gui;

import com.sydalia.pw.summary.Summary;
import com.sydalia.shared.dbms.jobHistory.CurrentInMemoryJobGroupsHolder;
import com.sydalia.shared.dbms.jobHistory.InMemoryJobGroup;
import com.sydalia.shared.pw.GuiRequestParameters;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p/>
 * Description: this class parse a XML request from GUI
 * 
 */
public class GuiManager implements ServerClassInterface
{

    // queries builder
    protected QueriesBuilder qb = null;
    // xml constants
    protected static final String ROOT = "root";
    protected static final String NAME = "name";
    protected static final String GUI = "gui";
    protected static final String REQUEST = "request";
    protected static final String DESC = "desc";
    protected static final String ID = "id";
    protected static final String USER = "login-user-id";
    /**
     * Predefined-query file passed with every request that buildPredefinedQuery adds to qb.
     */
    protected static final String PW_PREDEFINED_QUERIES_FILE = "ps_pw_predefined_queries.xml";

    // other private variables
    protected Element m_rootElement = null;

    /**
     * Subclasses clear this when their preBuildXml has already sent the reply; while it is false,
     * serverClassFunction does not run the shared query, even when the last preBuildXml returned
     * false.
     */
    protected boolean m_continueBuildXml = true;

    /**
     * One entry per request, in input order. getResponse removes an entry when it builds that
     * request's response element, so each request id is answered at most once unless the id
     * repeats.
     */
    protected List<GuiRequestParameters> m_requestsList = new ArrayList<GuiRequestParameters>();
    /**
     * Environment ids taken from sts-load requests; a non-empty set makes informFocalPoints run
     * after the query. Because it is a set, a repeated id is sent only once.
     */
    protected Set<String> m_envSet = new HashSet<String>();
    /**
     * Holds the query name of the last request read, and filterResponseAccordingToPermissions
     * tests only this name.
     */
    protected String m_queryName = null;
    /**
     * Id of the request being handled; after the permission loop it holds the last request's id,
     * which getPermission tests and handleException answers.
     */
    private String m_queryId = null;
    private String m_userId = null;
    /**
     * Set only for a job-history query whose job group is still held in memory; modifyResponse
     * then sends it in place of every rowset from the query.
     */
    private Element m_overridingRowsetElement = null;

    /**
     * getTechCode and the final branches of getPermission decide from the first request, while the
     * suffix checks in getPermission use the current m_queryId.
     */
    protected String m_firstRequestId = null;
    protected String m_firstRequestDesc = null;
    private UserPermissionsManager m_userManager = null;
    private Document m_response = null;

    /**
     * Starts empty and is replaced by process-tech-code only for the process-parameter request
     * ids; getTechCode reads it.
     */
    protected String m_technology = "";
    /**
     * Set when a summary process-instance parameter is inserted or deleted, so Summary.setTopnMap
     * runs once after the batch.
     */
    private boolean m_isSummaryProcessParametersUpdated = false;

    // responses that we respond about
    private static final String PW_STATUS_MAIN_TABLE_QUERY_NAME = "select_table_status";
    private static final String PW_STATUS_REQUEST_ID_SUFFIX = "select_warehouse_status_group";
    private static final String PW_JOB_HISTORY_ID_SUFFIX = "select_event_job_history";
    private static final String PW_JOB_GROUP_HISTORY_ID_SUFFIX = "select_event_job_group";

    private static final String GET_PROCESS_DEF_PARAMS_REQUEST_ID_SUFFIX = "select_process_default_parameters";
    private static final String PROCESS_INSTANCE_PARAMS_REQUEST_ID_SUFFIX = "process_instance_parameter";
    private static final String PW_STATUS_TABLES_BUTTON_REQUEST_ID_SUFFIX = "select_table_events_group";
    private static final String PW_STATUS_PROCESSES_BUTTON_REQUEST_ID_SUFFIX = "select_instance_event_details";
    private static final String PW_STS_LOAD_PROCESS_REQUEST_ID_SUFFIX = "sts_load_process_instance_parameter";
    private static final String SELECT_INSTANCES_BY_CLUSTER_ID_SUFFIX = "select_instances_by_cluster";

    /** Select INPX_ID from the ps_INPX_proxy table. */
    protected static final String PROXY_ID_SQL_TEXT = "SELECT INPX_ID FROM PS_INPX_PROXY";
    protected static final Logger m_logger = LogService.loadLogger("com.sydalia.pw.gui", null, "PW", "FP", null, null, false, null);

    /**
     * the main function to be called by the manager
     * 
     * @param myData
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public void serverClassFunction(ServerClassDataInterface myData) throws Exception
    {
        // Parsing happens before the try block, so unreadable input propagates to the caller
        // instead of becoming an error document.
        m_rootElement = new XmlBuilder(myData.getInputStream()).getRoot();
        List<Element> requests = XmlUtility.getChildren(m_rootElement, REQUEST);
        Element request = null;
        Element query = null;
        List<BindVariable> bindVars = new ArrayList<BindVariable>();

        boolean finished = false;
        try
        {
            // If the input has no request element, get(0) throws here; the catch then answers with
            // an error document that holds only the empty root.
            m_firstRequestId = requests.get(0).getAttributeValue(ID);
            m_firstRequestDesc = requests.get(0).getAttributeValue(DESC);
            if (m_firstRequestId.endsWith(GET_PROCESS_DEF_PARAMS_REQUEST_ID_SUFFIX) || m_firstRequestId.endsWith(PROCESS_INSTANCE_PARAMS_REQUEST_ID_SUFFIX))
            {
                m_technology = requests.get(0).getChildText("process-tech-code");
            }
                
            m_userId = m_rootElement.getChildText(USER);
            // The login user id must parse as an integer; otherwise the NumberFormatException is
            // turned into an error document by the catch.
            m_userManager = new UserPermissionsManager(new Integer(m_userId));
           
            String envIdStr = null;
            for (int counter = 0; counter < requests.size(); counter++)
            {
                request = requests.get(counter);
                // Each request is registered before its query is built, so getResponse can later
                // find it by id, whether the answer is rows or an error.
                m_requestsList.add(new GuiRequestParameters(request.getAttributeValue(ID), request.getAttributeValue(DESC)));
                query = request.getChild("predefined-request");
                m_queryName = query.getAttributeValue(NAME);
                m_queryId = request.getAttributeValue(ID);

                // For an sts-load request the first bind variable's value is taken as the
                // environment id, so such a request needs at least one bind-variable child.
                if (m_queryId.endsWith(PW_STS_LOAD_PROCESS_REQUEST_ID_SUFFIX))
                {
                    // update cash in collector of load slice size.
                    List<Element> bindVarsList = XmlUtility.getChildren(query, "bind-variable");
                    envIdStr = bindVarsList.get(0).getAttributeValue("value");
                    m_envSet.add(envIdStr);                
                }

                // Only the value returned for the last request is kept, so a true returned for an
                // earlier request does not by itself stop the shared query.
                finished = preBuildXml(bindVars, m_queryId, request, query, myData, m_queryName);
            }

            if (!finished && m_continueBuildXml)
            {
                if (qb != null)
                {
                	// Every request is checked, not only the first. A null permission from
                	// getPermission skips the check, and any exception from verifyPermission
                	// reaches the catch and is answered for the id left in m_queryId.
                	for (Element checkedRequest : requests)
                	{
                	    m_queryId = checkedRequest.getAttributeValue(ID);
                	    hasPermissionByTechnology(getTechCode(), getPermission());
                	}
                    
                    // All requests that buildPredefinedQuery added run together in this single
                    // call.
                    m_response = qb.runRequestInFocal().getDocument();

                    // call post operations, use by children
                    preModifyResponseOperations();
                    // Filtering and the side effects above must come first, because modifyResponse
                    // detaches the rowsets from m_response.
                    Document guiResponse = modifyResponse(m_response.getRootElement());

                    // return the xml to the gui
                    myData.putXml(guiResponse);
                }
                else
                {
                    // No request added a query, so the GUI gets an empty root named gui.
                    SAXBuilder builder = new SAXBuilder();
                    Document guiResponse = builder.build(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root name=\"gui\" />"));
                    myData.putXml(guiResponse);
                }
            }
        }
        catch (Exception e)
        {

            Document guiErrorResponse = handleException(e);

            myData.putXml(guiErrorResponse);
        }
    }

    /**
     * builds an error document for the GUI, putting the logAndReturnXmlError in the response of the current request
     *
     * @param e - generated exception
     * @return Document xml document to return to GUI
     */
    protected Document handleException(Exception e)
    {
        Element errorToGuiRoot = new Element(ROOT).setAttribute(NAME, GUI);
        Element errorResponse = null;
        // getResponse consumes the entry for m_queryId. If modifyResponse already took it, or no
        // id matches, the document holds only the empty root.
        errorResponse = getResponse(m_queryId);

        if (errorResponse != null)
        {
            errorResponse.addContent(ExceptionHandler.logAndReturnXmlError(e, m_logger, Level.CONFIG));
            errorToGuiRoot.addContent(errorResponse);
        }
            
        Document doc = new Document(errorToGuiRoot);

        return doc;
    }

    /**
     * Acts only when the last request's query is the main status table and the first rowset's id
     * ends with the status-group suffix; every other response passes through unchanged. Rows with
     * a nonzero PWTS_INSTANCE_ID need view permission on that instance, and rows with instance id
     * 0 need view permission on the technology from getTechCode.
     */
    private void filterResponseAccordingToPermissions(Element rootElement) throws PssInternalException
    {
        // here is assumed there is one element
        if (m_queryName.equals(PW_STATUS_MAIN_TABLE_QUERY_NAME))
        {
            List<Element> rowsetList = XmlUtility.getChildren(rootElement, "rowset");

            if (rowsetList.size() > 0)
            {
                Element rowset = rowsetList.get(0);
                if(rowset.getAttributeValue(ID).endsWith(PW_STATUS_REQUEST_ID_SUFFIX))
                {
                	Element row;
                	List<Element> rowsList = XmlUtility.getChildren(rowset, "row"); 
                	Iterator<Element> rowsIter = rowsList.iterator();
                	String InstanceId;
                	
                	while(rowsIter.hasNext())
                	{
                		row = rowsIter.next();
                		
                		// Every row must have a PWTS_INSTANCE_ID child. The value is compared as
                		// text, so only the exact string 0 takes the technology branch.
                		InstanceId = row.getChild("PWTS_INSTANCE_ID").getText();
                		if(!InstanceId.equals("0"))
                		{
                			if(!hasPermissionByInstance(InstanceId))
                			{
                				// Removal goes through the iterator so the walk stays valid. The
                				// affected-rows text is then recounted from the rowset's remaining
                				// row children; for example, 5 rows with 2 removed gives 3.
                				rowsIter.remove();                				
                			}
                		}
                		else
                		{
                			// a row of application which is not managed under pw instance
                			if(!m_userManager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, getTechCode(), new Permission[] {UserPermissionsManager.ADMINISTRATE_VIEW}))
                			{
                				rowsIter.remove();
                			}
                			
                		}
                	}
                	
                	// update 'affected-rows'
                	rowset.getChild("rowset-info").getChild("affected-rows").setText(Integer.toString(rowset.getChildren("row").size()));                	
                }                
            }
        }
                
    }
    
    /**
     * Returns view permission on one instance as a boolean, so a failed check drops a row instead
     * of failing the request.
     */
    private boolean hasPermissionByInstance(String instanceId) throws PssInternalException
    {
        return m_userManager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, instanceId, new Permission[] {UserPermissionsManager.ADMINISTRATE_VIEW});
    }
    
	/**
	 * Returns nothing. A null permission skips the check; otherwise verifyPermission is asked for
	 * that one permission on the technology resource, and any exception it throws propagates to
	 * the caller.
	 */
	protected void hasPermissionByTechnology(String techCode, Permission permission) throws PssInternalException
	{
		if (permission != null)
        {
			m_userManager.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, techCode, new Permission[] { permission });
        }    
	}
	
	/**
	 * Ids that end with any of the six status, job-history or button suffixes need no check and
	 * return null. Otherwise the first request decides: EXECUTE for a process-instance-parameter
	 * batch, VIEW for all others. For example, with a first id ending in
	 * process_instance_parameter, a current id ending in select_event_job_history gives null, and
	 * any other current id gives EXECUTE.
	 */
	protected Permission getPermission()
	{
		if (m_queryId.endsWith(PW_STATUS_REQUEST_ID_SUFFIX) || m_queryId.endsWith(PW_JOB_HISTORY_ID_SUFFIX) || m_queryId.endsWith(PW_JOB_GROUP_HISTORY_ID_SUFFIX) 
				|| m_queryId.endsWith(PW_STATUS_TABLES_BUTTON_REQUEST_ID_SUFFIX)
				|| m_queryId.endsWith(PW_STATUS_PROCESSES_BUTTON_REQUEST_ID_SUFFIX)
				|| m_queryId.endsWith(SELECT_INSTANCES_BY_CLUSTER_ID_SUFFIX))			
        {
			return null;
        }
        else if(m_firstRequestId.endsWith(PROCESS_INSTANCE_PARAMS_REQUEST_ID_SUFFIX))
        {
            return UserPermissionsManager.ADMINISTRATE_EXECUTE;
        }
        else
        {
            return UserPermissionsManager.ADMINISTRATE_VIEW; 
        }
	}    

	/**
	 * For batches whose first request asks for process default or instance parameters, the stored
	 * tech code is used, with an empty value or TC mapped to IN; every other batch uses IN. For
	 * example, OA stays OA and TC becomes IN.
	 */
	protected String getTechCode()
	{
		if (m_firstRequestId.endsWith(GET_PROCESS_DEF_PARAMS_REQUEST_ID_SUFFIX) || m_firstRequestId.endsWith(PROCESS_INSTANCE_PARAMS_REQUEST_ID_SUFFIX))
		{
			return (m_technology.length() == 0 || m_technology.equals("TC")) ? "IN" : m_technology; 
		}
		else
		{
			return "IN";
		}
	}
	
	/**
     * preBuildXml() executes for each request in serverClassFunction(). It adds the request to the queries builder. If it returns TRUE then no more xml will be build
     * by serverClassFunction().
     * 
     * @param bindVars ArrayList of BindVariable class that is being built
     * @param queryId id of the request
     */
    @SuppressWarnings("rawtypes")
    protected boolean preBuildXml(List<BindVariable> bindVars, String queryId, Element request, Element query, ServerClassDataInterface myData, String queryName) throws Exception
    {
        // bindVars is only reassigned locally, so the caller's list is never filled.
        // buildBindVariables returns null when the query has no bind variables.
        bindVars = buildBindVariables(XmlUtility.getChildren(query, "bind-variable"));
        buildPredefinedQuery(request.getAttributeValue(ID), queryName, bindVars, buildParameters(XmlUtility.getChildren(query, "parameter")));
        // ########## workaround for the click job messages in the main information
        // table ######
        if (queryName.equals("select_event_job_history"))
        {
            // The first bind variable must hold the job group id as a long.
            long jobGroupId = Long.parseLong(bindVars.get(0).getVarValue());
            // If the group is not held in memory, the override stays unset and the rows come from
            // the database query added above.
            InMemoryJobGroup imjg = CurrentInMemoryJobGroupsHolder.getCurrentJobGroup(jobGroupId);
            if (imjg != null)
            {
                // <parameter name="sort" value="TIME_END"/>
                // <parameter name="sort-direction" value="DESC"/>
                // <parameter name="filter" value="!F!"/>
                HashMap<String, String> parameters = new HashMap<String, String>();
                for (Element parameterElement : XmlUtility.getChildren(query, "parameter"))
                {
                    parameters.put(parameterElement.getAttributeValue("name"), parameterElement.getAttributeValue("value"));
                }
                // The query must carry filter, sort and sort-direction parameters. Filtering is on
                // only when filter equals !F! exactly, and sorting is descending only for DESC.
                boolean shouldFilter = parameters.get("filter").equals("!F!");
                String sortColumn = parameters.get("sort");
                boolean isDescending = parameters.get("sort-direction").equals("DESC");
                m_overridingRowsetElement = imjg.getCurrentJobHistoryRowset(shouldFilter, sortColumn, isDescending);
            }
        }
        // ########## end of workaround for the click job messages in the main
        // information table ######

        if(queryName.equals("delete_summary_process_instance_parameter")
        		|| queryName.equals("insert_summary_process_instance_parameter"))
        {
        	m_isSummaryProcessParametersUpdated = true;
        }
        // Returning false lets serverClassFunction go on to run the shared query.
        return false;
    }

    /**
     * Moves each rowset of the query result into a new rowsets element under the response of the
     * request with the same id. A rowset whose id matches no waiting request is dropped.
     */
    protected Document modifyResponse(Element rootElement)
    {
        Element guiRoot = new Element(ROOT).setAttribute(NAME, GUI);
        List<Element> rowsetList = XmlUtility.getChildren(rootElement, "rowset");
        Element rowset = null;
        Element rowsets = null;
        Element response = null;
        // send to gui in rowset element
        while (rowsetList.size() > 0)
        {
            // The loop never removes from rowsetList itself; it ends only because detach takes the
            // rowset out of the root, so rowsetList must reflect the root's live children.
            rowset = rowsetList.get(0);
            rowset.detach();
            String rowsetId = rowset.getAttributeValue(ID);
            
            // ########## workaround for the click job messages in the main information table ######
            if(m_overridingRowsetElement != null)
            {
                // When an override exists it replaces every rowset, but rowsetId was read from the
                // original, so the reply still goes to the right request.
                rowset = m_overridingRowsetElement;
            }
            // ########## end of workaround for the click job messages in the main information table ######
            
            rowsets = new Element("rowsets");
            rowsets.addContent(rowset);

            // getResponse consumes the request entry, so a second rowset with the same id finds no
            // response unless that id was sent twice.
            response = getResponse(rowsetId);
            if (response != null)
            {
                response.addContent(rowsets);
                guiRoot.addContent(response);
            }
        }
    
        return new Document(guiRoot);        
    }
  
    /**
     * Linear search for the first request with this id. The match is removed from m_requestsList
     * and its response element is built, so with duplicate ids each call takes the earliest one
     * left; returns null when nothing matches.
     */
    private Element getResponse(String id)
    {
        int location = -1;
        for (int counter = 0; counter < m_requestsList.size() && location < 0; counter++)
        {
            if (id.equals(m_requestsList.get(counter).getId()))
                location = counter;
        }
        if (location > -1)
        {
            GuiRequestParameters param = m_requestsList.get(location);
            m_requestsList.remove(location);
            return param.buildResponse();
        }
        else
            return null;
    }

    /**
     * main process function call
     * 
     * @throws Exception
     */
    protected void preModifyResponseOperations() throws Exception
    {
    	if(m_response != null)
    	{
        	// filter the response according to user permissions
            filterResponseAccordingToPermissions(m_response.getRootElement());    		    			
    	}
        
        // Runs only when an sts-load request was seen, which informFocalPoints depends on because
        // it joins the set's entries.
        if (m_envSet.size() > 0)
        {
            informFocalPoints();
        }
        
        if(m_isSummaryProcessParametersUpdated)
        {
        	// Runs once, however many summary parameter requests the batch held.
        	Summary.setTopnMap();
        }
    }

    /**
     * informFocalPoints from informer framework
     * 
     */
    private void informFocalPoints()
    {
        // Finds a proxy id with a free query on the hsql pool, then sends an asynchronous,
        // error-suppressed SLICE_SIZE_SETTINGS informer request that lists the changed environment
        // ids. A retrieval or send failure is logged and the method returns without failing the
        // GUI request.
        QueriesBuilder qbInformer;
        qbInformer = new QueriesBuilder("hsql", true);
        qbInformer.addFreeQuery("22", PROXY_ID_SQL_TEXT, null);

        Element response = null;
        try
        {
            response = qbInformer.sendRequestToFocal().getRootElement();
        }
        catch (RetrieverException re)
        {
            // A retrieval failure is logged and leaves response null, so the method returns
            // without informing.
            m_logger.config("6600100", "Fail to find out proxy id. sql=SELECT INPX_ID FROM PS_INPX_PROXY. pool= hsql", null, re);
        }
        Element rowset = null;
        if (response != null)
            rowset = response.getChild("rowset");
        String proxyIdStr = null;
        // Only the first row's INPX_ID is used, and no row means no informer request.
        if (rowset != null && rowset.getChild("row") != null)
            proxyIdStr = rowset.getChild("row").getChildText("INPX_ID");
        if (proxyIdStr == null)
            return;
        // A non-numeric INPX_ID throws NumberFormatException, which is not caught here.
        InformerParameters informerParameters = new InformerParameters("PW", "FP", "", Integer.valueOf(new Integer(proxyIdStr)), "SLICE_SIZE_SETTINGS");

        StringBuffer sb = new StringBuffer();
        for (String envId : m_envSet)
        {
        	// Each id gets a leading comma and substring(1) drops the first one, so ids 3 and 7
        	// give 3,7, in HashSet order. An empty set would make substring(1) throw, which the
        	// caller's size check prevents.
        	sb.append(","+envId);
        }
        
		String envList = sb.substring(1);
		informerParameters.addFreeParameter("updated-env-list", envList);
        
        informerParameters.setSynchronized(false);
        informerParameters.setSuppressError(true);
        InformerRequestor requestor = new InformerRequestor();
        try
        {
            requestor.addRequest(informerParameters);
            // A send failure is only logged.
            requestor.send();
        }
        catch (PssInternalException e)
        {
            m_logger.config("6600104", "Fail to send collector slice size update to focal-points", null, e);
        }

    }

    /**
     * builds an array of bind variables
     * 
     * @param bindElements a list of xml bind variable XML elements
     * @return ArrayList of BindVariables that is being built
     */
    protected List<BindVariable> buildBindVariables(@SuppressWarnings("rawtypes") List<Element> bindElements)
    {
        // Returns null for both a null list and an empty one, so callers that index into the
        // result need at least one bind-variable element. Each id attribute must parse as an int.
        if (bindElements == null)
        {
            return null;
        }
        ArrayList<BindVariable> vars = new ArrayList<BindVariable>();
        Element temp = null;

        for (int counter = 0; counter < bindElements.size(); counter++)
        {
            temp = bindElements.get(counter);
            vars.add(new BindVariable(Integer.parseInt(temp.getAttributeValue("id")), temp.getAttributeValue("value"), temp.getAttributeValue("type")));
        }
        if (vars.size() == 0)
        {
            vars = null;
        }
        return vars;
    }

    /**
     * builds an array of parameters
     * 
     * @param bindElements a list of xml parameters
     * @return HashMap of Parameters that is being built
     */
    protected HashMap<String, String> buildParameters(@SuppressWarnings("rawtypes") List<Element> bindElements)
    {
        // The list must not be null. A later parameter with the same name overwrites an earlier
        // one, and an empty map is returned as null.
        HashMap<String, String> hb = new HashMap<String, String>();
        Element temp = null;

        @SuppressWarnings("rawtypes")
        Iterator itor = bindElements.iterator();

        while (itor.hasNext())
        {
            temp = (Element) itor.next();
            hb.put(temp.getAttributeValue(NAME), temp.getAttributeValue("value"));
        }
        if (hb.size() == 0)
        {
            hb = null;
        }
        return hb;
    }

    /**
     * Adds a predefined request to the query builder
     * 
     * @param queryId
     * @param queryName
     * @param bindVariables
     * @param parameters
     */
    protected void buildPredefinedQuery(String queryId, String queryName, List<BindVariable> bindVariables, HashMap<String, String> parameters)
    {

        // Created on first use, so every request of the batch goes into one builder on the pw
        // pool; a non-null qb is what makes serverClassFunction run the query.
        if (null == qb)
        {
            qb = new QueriesBuilder("pw", true);
        }

        qb.addPreDefinedRequest(queryId, queryName, PW_PREDEFINED_QUERIES_FILE, null, parameters, bindVariables);

    }

}
