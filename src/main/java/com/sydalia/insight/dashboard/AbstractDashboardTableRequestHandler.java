/*
 * Serves a dashboard table request in two phases: it reads the request parameters into instance
 * fields, then builds one predefined query for each grouping type that has applications, runs them
 * all in a single call and feeds every result row to the subclass. Subclasses supply the query
 * name and the extra parameters for each grouping type, turn each row into a table line, finish
 * the table in populateFinalize and return the finished model. That model is written to the client
 * as one serialized object. Because the parameters, the query lists and the cache mode live in
 * instance fields, getParameters must run before getData, and getData must run before the model is
 * fetched. Any failure while reading or querying is logged and replaced by a model holding error
 * 600.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.dashboard.configuration.ConfigUtils;
import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;

import org.jdom.Document;
import org.jdom.Element;

public abstract class AbstractDashboardTableRequestHandler implements ServerClassInterface
{
    /**
     * Values for cacheMode; any CACHE_MODE text other than "true", in any case, gives
     * CACHE_MODE_FALSE.
     */
    protected static final int CACHE_MODE_FALSE = 2;
    protected static final int CACHE_MODE_TRUE = 1;
  
    /**
     * Hold the request's time frame already formatted as "yyyy-MM-dd HH:mm:ss" in GMT; they stay
     * "" when the request has no TIME_FRAME parameters, and addQuery passes them on in either
     * case.
     */
    private String fromTime = "",toTime = "";
    protected String summaryLevel = "";
    protected tpm_dashboard__dataModel model = null;

    private String userId = "";
    /**
     * Set by addQuery to the environment ids of the query added most recently, comma separated and
     * without brackets.
     */
    protected String envID="";
    protected int cacheMode;
    protected String nodeId=null; 
    protected String parentId=null;
    /**
     * Created only when a CHILD_APPLICATIONS parameter is read, and read afterwards by getData.
     */
    private ApplicationsByGroupingType applicationsByGroupingType;
    HashMap<String, HashMap<String, Environment>> applicationGroupMap;
    HashMap<String, Environment> allEnvsMap;
    SimpleDateFormat formatter=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    /**
     * Parallel with predefinedQueryNameList, so entry i holds the parameters for query name i;
     * addQuery appends to both together.
     */
    ArrayList<Hashtable<String, String>> parametersList=new ArrayList<Hashtable<String,String>>();
    ArrayList<String> predefinedQueryNameList=new ArrayList<String>();
    
   
    /**
     * Maps each of ten tech codes to a time-percent key; the map is static and shared by every
     * handler instance.
     */
    protected static final Map<String, String> techCodeMap;
    static{
        techCodeMap = new HashMap<String, String>();
        techCodeMap.put("WC", "WEB_CLIENT_TIME_PERCENT");
        techCodeMap.put("WS", "WEB_SERVER_TIME_PERCENT");
        techCodeMap.put("JE", "J2EE_TIME_PERCENT");
        techCodeMap.put("DN", "DOT_NET_TIME_PERCENT");
        techCodeMap.put("DB", "DATABASE_TIME_PERCENT");
        techCodeMap.put("TU", "TUXEDO_TIME_PERCENT");
        techCodeMap.put("SP", "TPTN_SAP_RFC_TIME_PERCENT");
        techCodeMap.put("DQL", "TPTN_CM_NET_TIME_PERCENT");
        techCodeMap.put("EXIT_POINT", "TPTN_EXIT_NET_TIME_PERCENT");
        techCodeMap.put("UM", "TPTN_UM_NET_TIME_PERCENT");
    }

    /**
     * Gives the same ten codes in a fixed order, which the HashMap above cannot keep; here DB
     * comes after SP.
     */
    protected static final List<String> techOrderList;
    static{
        techOrderList=new ArrayList<String>();
        techOrderList.add("WC");
        techOrderList.add("WS");
        techOrderList.add("JE");
        techOrderList.add("DN");
        techOrderList.add("TU");
        techOrderList.add("SP");
        techOrderList.add("DB");
        techOrderList.add("DQL");
        techOrderList.add("EXIT_POINT");
        techOrderList.add("UM");
    }
    

	/**
     * constructor
     *
     */
    public AbstractDashboardTableRequestHandler()
    {
        // GMT makes a millisecond value format the same whatever the server's zone, so "0" becomes
        // "1970-01-01 00:00:00".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * execute the data request handling
     *
     * @param data
     *            the data from the client
     */
    
    @Override
    public void serverClassFunction(ServerClassDataInterface data)
    {
        // The order matters because getData uses the fields that getParameters fills.
        try{
            //parse parameters
            getParameters(data.getXml());
            //set data to model
            getData();

        }
        catch (Exception isExcep) {
            PsiLog.logError(new PsiLogMsg("3010500"), isExcep);
            // The error model is stored in the model field, but getDataModelResult below decides
            // what is sent, so it reaches the client only when the subclass returns this field.
            model = new tpm_dashboard__dataModel();
            ModelMetaData modelMetaData = new ModelMetaData();
            int errorId = 600;
            String errorText="An error occurred. Check the Insight FocalPoint log file (insight.focal.trc).";
            modelMetaData.setErrorCode(String.valueOf(errorId));
            modelMetaData.setErrorMessage(errorText);
            model.setModelMetaData(modelMetaData);
        }

        try
        {
            OutputStream os = data.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(os);
            // This local shadows the model field; both the response and the debug log use what the
            // subclass returns.
            tpm_dashboard__dataModel model=getDataModelResult();
            oos.writeObject(model);
            // Runs only after a successful write; a write failure is just logged as an error.
            logResponse(model);
            
        }
        catch (Exception e)
        {
            PsiLog.logError(new PsiLogMsg("3010500"), e);
        }

    }
    
    private void logResponse(tpm_dashboard__dataModel dataModel) {
       // The XML is built only when the PSI_TPM_DASHBOARD_DBG debug channel is on.
       if (PsiLog.idDebug(PsiConstants.PSI_TPM_DASHBOARD_DBG)) {
          Element logMessage = new Element("Response_to_UI");
          logMessage.addContent(getDataAsString(dataModel));
          PsiLog.printXmlDoc(PsiConstants.PSI_TPM_DASHBOARD_DBG, new Document(logMessage), true);
      }
    }

    protected abstract Element getDataAsString(tpm_dashboard__dataModel dataModel);

    /**
     * sets the DataModel of response
     * 
     * @param dataModel
     *            the result DataModel
     */
    protected abstract void setDataModel(tpm_dashboard__dataModel dataModel);
    
    /**
     * returns the DataModel of response
     * 
     * @return the result DataModel
     */
    protected abstract tpm_dashboard__dataModel getDataModelResult();
    
    /**
     * gets the name of the predefinedQuery at the is_server to be called using the groupBy type
     * 
     * @return the name of the predefinedQuery at the is_server to be called
     */
    protected abstract String getPredefinedQueryName(int groupByType);

    /**
     * parses the rowElement and populates the corresponding line in the table
     * 
     * @param rowElement
     *            xml row that results from query
     */
    protected abstract void populateRowAndAddToList(Element rowElement) throws PssInternalException;
    
    /**
     * creates the needed query parameters that are 
     * specific for each query that we run 
     * according to a specific groupBy type
     * @param currentParametersHashtable - the parameter is updated in
     *            the function (out parameter)
     */
    protected abstract void setSpecificParams(int currentGroupByType,
            Hashtable<String, String> currentParametersHashtable);
    
    /**
     * when adding records to the table and all rows are set to the model, do post processing to the model
     * e.g. if need to sort the records in the table, need to set the type at the columnHeader
     */
    protected abstract void populateFinalize() throws PssInternalException;
    
    /**
     * Runs the queries for each groupBy type and builds the model for the widget
     * 
     */
    private void getData() throws PssInternalException
    {
      // One query is added for each grouping type that has at least one application, in the order
      // URL, PAGE, TITLE; List.toString gives the bracketed form addQuery expects, so ids 12 and
      // 15 give "[12, 15]".
      if (applicationsByGroupingType.urlGroupingEnvIDs.size() != 0) {
        addQuery(Environment.URL_GROUP_TRAN, applicationsByGroupingType.urlGroupingEnvIDs.toString());
      }

      if (applicationsByGroupingType.pageGroupingEnvIDs.size() != 0) {
        addQuery(Environment.PAGE_GROUP_TRAN, applicationsByGroupingType.pageGroupingEnvIDs.toString());
      }

      if (applicationsByGroupingType.titleGroupingEnvIDs.size() != 0) {
        addQuery(Environment.TITLE_GROUP_TRAN, applicationsByGroupingType.titleGroupingEnvIDs.toString());
      }

      // Every query added above runs together in one call.
      runQuery();
      
    }
    
    /**
     * adds a query for the given groupBy type to the list of queries to be run
     * 
     * @param groupByType type of query - used to select the predefined query
     * @param envIDsParam list of environment ids in bracketed list form
     */
    protected void addQuery(int groupByType, String envIDsParam) {
        Hashtable<String, String> parametersHashtable = new Hashtable<String, String>();
        // Strips the first and last characters, turning "[12, 15]" into "12, 15", so the input
        // must be at least two characters long; after several calls envID holds the last group's
        // ids.
        this.envID=envIDsParam.substring(1,envIDsParam.length()-1); //remove brackets
        parametersHashtable.put("env_ids", envIDsParam.substring(1,envIDsParam.length()-1)  ); // //remove brackets

        // The shared time frame and summary level go in before setSpecificParams, so a subclass
        // can overwrite any of them for a given grouping type.
        parametersHashtable.put("summaryLevel", summaryLevel);
        parametersHashtable.put("fromTime", fromTime);
        parametersHashtable.put("toTime", toTime);
        setSpecificParams(groupByType,parametersHashtable);
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Parameters: ", parametersHashtable, "AbstractDashboardTableRequestHandler.java",
                "runQuery");
        String predefinedQueryName=getPredefinedQueryName(groupByType);
        // Appending the name and the parameters together keeps index i of both lists describing
        // the same query.
        predefinedQueryNameList.add(predefinedQueryName);
        parametersList.add(parametersHashtable);
    }

    /**
     * executes generic is_xxx predefinedQueries with the relevant query added previously
     * and populates the table with the results
     * 
     * @throws PssInternalException
     */
    private void runQuery() throws PssInternalException {
        Document xmlDocument = null;
        // Runs every queued query, defined in "is_tpm_predefined_queries.xml" for "IS", in one
        // call, passing the names and parameters as the two parallel lists.
        xmlDocument = QueryUtil.execMultiplePredefinedQueries(predefinedQueryNameList, "is_tpm_predefined_queries.xml", "IS",
                parametersList, null, true, false, true);

        // A nonzero value in either error code aborts the table; the database message wins over
        // the query message when both are set, and the exception ends in the generic error model.
        if (QueryUtil.getQueryErrorCode(xmlDocument) != 0 || QueryUtil.getQueryDbErrorCode(xmlDocument) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "" + QueryUtil.getQueryErrorMsg(xmlDocument) + " " + QueryUtil.getQueryDbErrorMsg(xmlDocument), "AbstractDashboardTableRequestHandler.java", "runQuery");
            String queryError = QueryUtil.getQueryErrorMsg(xmlDocument);
            if (QueryUtil.getQueryDbErrorCode(xmlDocument) != 0) {
                queryError = QueryUtil.getQueryDbErrorMsg(xmlDocument);
            } 
            throw new InsightException(new PsiLogMsg("3010500",queryError));
        }

        // Rows from all rowsets go in document order to the same populateRowAndAddToList, with
        // nothing passed to say which query produced them.
        List<?> listOfRowSets = xmlDocument.getRootElement().getChildren("rowset");

        for (Object rowset : listOfRowSets) {

            List<?> rows = ((Element) rowset).getChildren("row");

            for (Object objRow : rows) {

                Element row = (Element) objRow;
                populateRowAndAddToList(row);
            }
        }
        // Called once, after every row of every rowset has been added.
        populateFinalize();
    }

    
    /**
     * All three tech helpers delegate to the breakdown configuration of the ConfigUtils singleton
     * and pass on its PssInternalException.
     */
    protected String getTechColor(String subTech, String tech) throws PssInternalException {
        return ConfigUtils.getInstance().getBreakdownConfiguration().getTechColor(subTech, tech);
    }
    
    protected int getTechOrder(String tech) throws PssInternalException {
        return ConfigUtils.getInstance().getBreakdownConfiguration().getTechOrder(tech);
    }
    
    protected String getRealTech(String subTech, String tech) throws PssInternalException {
        return ConfigUtils.getInstance().getBreakdownConfiguration().getRealTech(subTech, tech);
    }

    private String formattedTime(String aValue)
    {
        // The input is a count of milliseconds since the epoch, given as text; non-numeric text
        // throws NumberFormatException, which turns the whole request into the error model.
        return formatter.format(new Date(Long.parseLong(aValue)));

    }

    /**
     * Holds the grouping type codes 1 (URL), 2 (PAGE) and 3 (TITLE) that getData passes as
     * groupByType to addQuery and on to the subclass.
     */
    class Environment
    {
        final static int TITLE_GROUP_TRAN=3;
        final static int PAGE_GROUP_TRAN=2;
        final static int URL_GROUP_TRAN=1;
        public String env_id;
        public String env_name;
        public boolean bSTCOn;
        public String groupingType;
    }

    /**
     * Environment ids from CHILD_APPLICATIONS, split by their groupType.
     */
    class ApplicationsByGroupingType{
        public List<String> titleGroupingEnvIDs=new ArrayList<String>();
        public List<String> urlGroupingEnvIDs=new ArrayList<String>();
        public List<String> pageGroupingEnvIDs=new ArrayList<String>();
    }

    /**
     * Reads the request parameters: node and parent ids, time frame, summary level, user id,
     * child applications by grouping type and cache mode
     *   
     */             
    private void getParameters(Document aDocument){
        Element request = aDocument.getRootElement().getChild( "request" );
        Element params = request.getChild( "parameters" );
        List<?> children = params.getChildren( "parameter" );
        // Each parameter id is matched on its own, so a repeated id overwrites the earlier value
        // and unknown ids are ignored.
        for( Iterator<?> each = children.iterator(); each.hasNext(); ){

            Element element = (Element) each.next();
            String elementID = element.getAttributeValue( "id", "" );
                   
            if ( elementID.equals( "APPLICATION_ID" )){
                this.nodeId=element.getText(); 
            } 
            if ( elementID.equals( "PARENT_ID" )){
                this.parentId=element.getText(); 
            } 
            if ( elementID.equals( "TIME_FRAME_START" )){
                // The start and end texts are milliseconds, which formattedTime converts to GMT
                // date strings.
                fromTime=formattedTime(element.getText());
            }         
            if ( elementID.equals( "TIME_FRAME_END" )){
                toTime=formattedTime(element.getText());
            }         
            if ( elementID.equals( "TIME_FRAME_SUMMARY_LEVEL" )){
                String elementText = element.getText();
                // Summary levels G and H are sent as T, levels V, U and X as S, and any other code
                // passes through unchanged.
                if (elementText.equals("G") || elementText.equals("H")) {
                    summaryLevel = "T";
                } else if (elementText.equals("V") || elementText.equals("U") || elementText.equals("X")) {
                    summaryLevel = "S";
                } else {
                    summaryLevel = elementText;
                }
            }
            if ( elementID.equals( "USER_ID" )){
                userId=element.getText();
            }
            if ( elementID.equals( "CHILD_APPLICATIONS" )){
                setApplicationsByGroupingType(element);
            }     
            if ( elementID.equals( "CACHE_MODE" )){
                setCacheMode(element.getText());
            }     
   
        }
    }

    private void setCacheMode(String cacheMode) {
        if (cacheMode.equalsIgnoreCase("true")){
            this.cacheMode = CACHE_MODE_TRUE;
        }else{
            this.cacheMode = CACHE_MODE_FALSE;
        }
    }

    /**
     * A new object replaces any earlier one, so only the last CHILD_APPLICATIONS parameter counts;
     * when it has no children every list stays empty and getData adds no query.
     */
    private void setApplicationsByGroupingType(Element element) {
        applicationsByGroupingType=new ApplicationsByGroupingType();
        List<?>  applications = element.getChildren();
        if (applications==null){
            return;
        }
        int numOfApplications=applications.size();
        if (numOfApplications<1){
            return;
        }

        for (Object application_obj : applications) {
            String envID=((Element)application_obj).getChildText("applicationId");
            String groupingType=((Element)application_obj).getChildText("groupType");               
            // Only "URL" and "PAGE" are matched exactly; any other groupType, "TITLE" included,
            // goes into the title list.
            if (groupingType.equals("URL")){
                applicationsByGroupingType.urlGroupingEnvIDs.add(envID);
            }else if (groupingType.equals("PAGE")){
                applicationsByGroupingType.pageGroupingEnvIDs.add(envID);
            }else{
                applicationsByGroupingType.titleGroupingEnvIDs.add(envID);
            }
        }
    }
}
