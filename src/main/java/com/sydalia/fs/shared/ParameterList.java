/*
 * Loads a report's parameters from the database into an ordered list and a name-keyed map, and
 * writes edited values back by trying an update and inserting when nothing changed. In refresh
 * mode it also runs the report. It builds a reporter class named by the class_name parameter and
 * renders the report's Velocity template into newline-separated queries. It runs those queries,
 * optionally into a per-context, per-report work table, then passes the merged parameters to a
 * report generator session and records the outcome with the scheduler. A second init merges one
 * parameter set across a group of reports. A stored value is kept only when every report agrees on
 * it.
 */
package com.sydalia.fs.shared;

import com.sydalia.fs.fp.ForesightFocalPointMain;
import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.RepGenFactoryManager;
import com.sydalia.fs.repgen.RepGenReport;
import com.sydalia.fs.repgen.RepGenSession;
import com.sydalia.fs.reports.db.Reporter;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.util.time.I3Time;

import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * a class for retrieving and saving report fs_parameters 
 * - both when it's needed to modify the list and when it's needed to use it as 
 * input data for generating the report 
 * 
 */
@SuppressWarnings("unchecked")
public class ParameterList
{
    /**
     * Resolves each parameter value in four UNION ALL branches: a value stored for this report and
     * context, a report value with no context, a value stored for a parameter group the report
     * belongs to, and finally the parameter's FSRA_DEFAULT_VALUE. NOT EXISTS clauses keep lower
     * branches from repeating a parameter already found above. Prompt text is resolved the same
     * way: report, group, then the parameter's own prompt for displayable parameters. The sixteen
     * placeholders are bound in init, with context ids at positions 2, 5, 8 and 11 and report ids
     * everywhere else.
     */
    public static final String GET_REPORT_PARAMS_UNIFIED = // chooses paremeters
      "select FSRA_NAME, FSRA_IS_DISPLAYABLE, FSRA_IS_CONVERTABLE," + // 1, 2, 3 - for form draw
      " prompt.FSPV_PROMPT_TEXT, FSRA_ID, value.FSPV_VALUE," + // 4, 5, 6 - for form draw and data retrieval 
      " FSPT_TYPE,FSPT_MIN,FSPT_MAX, FSPT_INCLUSION," + // 7, 8, 9, 10 for validation of data
      " FSRA_TAB_ID, FSRA_INDEX," + // 11, 12 - for form draw
      " FSPT_LIST_OF_VALUES, FSPT_DATA" + // 13, 14 - for form draw
      " from (" +
      "SELECT FSPV_FSRA_ID, FSPV_VALUE FROM PS_FSPV_PARAMETER_VALUES pv "+
      "WHERE pv.FSPV_FSRP_ID = ? and pv.FSPV_CTX_ID = ? and pv.FSPV_VALUE is not null "+
      "UNION ALL "+
      "SELECT FSPV_FSRA_ID, FSPV_VALUE FROM PS_FSPV_PARAMETER_VALUES pv "+
      "WHERE pv.FSPV_FSRP_ID = ? and pv.FSPV_CTX_ID is null and pv.FSPV_VALUE is not null "+
      "and NOT EXISTS (SELECT FSPV_FSRA_ID, FSPV_VALUE FROM PS_FSPV_PARAMETER_VALUES pv1 "+
                      " WHERE pv1.FSPV_FSRP_ID = ? and pv1.FSPV_CTX_ID = ?"+
                      " and pv1.FSPV_FSRA_ID = pv.FSPV_FSRA_ID) "+
      "UNION ALL "+
      "SELECT FSPV_FSRA_ID, FSPV_VALUE FROM PS_FSPV_PARAMETER_VALUES pv, PS_FSRG_REPORT_PARAM_GROUPS rg "+
      " WHERE rg.FSRG_FSRP_ID = ? and pv.FSPV_FSPG_ID = rg.FSRG_FSPG_ID and pv.FSPV_VALUE is not null "+
      "and NOT EXISTS  (SELECT 1 FROM PS_FSPV_PARAMETER_VALUES pv1 WHERE pv1.FSPV_FSRP_ID = ? and "+
      "pv1.FSPV_FSRA_ID = pv.FSPV_FSRA_ID and (pv1.FSPV_CTX_ID is null or pv1.FSPV_CTX_ID=?)) "+
      "UNION ALL "+
      "SELECT FSRA_ID, FSRA_DEFAULT_VALUE from PS_FSRA_REPORT_PARAMETERS ra, "+
      "PS_FSRG_REPORT_PARAM_GROUPS rg, PS_FSPG_PARAMETER_GROUPS pg where "+
      "rg.FSRG_FSRP_ID = ? and rg.FSRG_FSPG_ID = pg.FSPG_ID and pg.FSPG_FSRA_ID = ra.FSRA_ID "+
      " and not exists  "+
      "(select 1 from PS_FSPV_PARAMETER_VALUES pv where pv.FSPV_VALUE is not null and "+
      "pv.FSPV_FSRA_ID = ra.FSRA_ID and ((pv.FSPV_FSRP_ID=? and (pv.FSPV_CTX_ID is null or "+
      "pv.FSPV_CTX_ID=?)) or pv.FSPV_FSPG_ID = pg.FSPG_ID)))" +
      " value, "+          // after this join value with prompt - the same logic
      " {pss outer(\"{pss outer(PS_FSRA_REPORT_PARAMETERS, (SELECT DISTINCT FSPV_FSRA_ID, FSPV_PROMPT_TEXT "+
      "FROM PS_FSPV_PARAMETER_VALUES pv "+
      " WHERE pv.FSPV_FSRP_ID = ? and pv.FSPV_PROMPT_TEXT is not null "+
      "UNION ALL "+
      "SELECT FSPV_FSRA_ID, FSPV_PROMPT_TEXT FROM PS_FSPV_PARAMETER_VALUES pv, "+
      "PS_FSRG_REPORT_PARAM_GROUPS rg "+
      " WHERE rg.FSRG_FSRP_ID = ? and pv.FSPV_FSPG_ID = rg.FSRG_FSPG_ID and pv.FSPV_PROMPT_TEXT is not null "+
      "and NOT EXISTS  (SELECT 1 FROM PS_FSPV_PARAMETER_VALUES pv1 WHERE pv1.FSPV_FSRP_ID = ? "+
      "and pv1.FSPV_FSRA_ID = pv.FSPV_FSRA_ID and pv1.FSPV_PROMPT_TEXT is not NULL) "+
      "UNION ALL "+
      "SELECT FSRA_ID, FSRA_PROMPT_TEXT from PS_FSRA_REPORT_PARAMETERS ra, PS_FSRG_REPORT_PARAM_GROUPS rg, "+
      "PS_FSPG_PARAMETER_GROUPS pg where "+
      "ra.FSRA_IS_DISPLAYABLE='T' and rg.FSRG_FSRP_ID = ? and rg.FSRG_FSPG_ID = pg.FSPG_ID "+
      "and pg.FSPG_FSRA_ID = ra.FSRA_ID  and not exists  (select 1 from PS_FSPV_PARAMETER_VALUES "+
      "pv where pv.FSPV_PROMPT_TEXT is not null and "+
      "pv.FSPV_FSRA_ID = ra.FSRA_ID and (pv.FSPV_FSRP_ID=? or pv.FSPV_FSPG_ID = pg.FSPG_ID))"+
      ") prompt, FSRA_ID = prompt.FSPV_FSRA_ID )}\", "+
      " PS_FSPT_PARAMETER_TYPES, FSRA_NAME = FSPT_FSRA_NAME)}" +
      " where  value.FSPV_FSRA_ID = FSRA_ID" +
      " and {pss join_condition(FSRA_ID = prompt.FSPV_FSRA_ID(+) and FSRA_NAME =" +
      " FSPT_FSRA_NAME(+))}" +
      " ORDER BY FSRA_TAB_ID, FSRA_INDEX";
    
    /**
     * Keyed by context, report and parameter id; every caller runs this first and falls back to
     * the insert when it reports zero rows changed.
     */
    public static final String UPDATE_REPORT_PARAMETER_VALUE =
        " UPDATE PS_FSPV_PARAMETER_VALUES SET "+
        " FSPV_VALUE = ? "+
        " WHERE FSPV_CTX_ID = ? "+
        " AND FSPV_FSRP_ID = ? "+
        " AND FSPV_FSRA_ID = ? ";

    /**
     * Positional VALUES, so the table's column order must match the bind order used by callers:
     * parameter id, a literal NULL, report id, context id, value, prompt text.
     */
    public static final String INSERT_REPORT_PARAMETER_VALUE = "INSERT INTO PS_FSPV_PARAMETER_VALUES VALUES(?,NULL,?,?,?,?)";
    /**
     * Yields at most one template name per numeric report id, read back through COL_TEMPLATE.
     */
    public static final String GET_REPORT_TEMPLATE = " select FSRP_TEMPLATE from PS_FSRP_REPORTS " +
          " WHERE FSRP_ID = ? ";
    
    public static final String COL_TEMPLATE = "FSRP_TEMPLATE";
    
    /** prompt mode in which the report is generated */
    public static final String  REFRESH_MODE = "refresh";
    /** prompt mode for a new report */
    public static final String  NEW_MODE = "New";

    /**
     * Name to Parameter map; refresh runs also store a String under "language" and, while queries
     * execute, a String under "table_name", which is why the value type is Object.
     */
    private Map<String, Object> m_params=null;
    /**
     * Keeps the query order (tab id, then index); template context building, saving and index
     * lookups all use this list.
     */
    private ArrayList<Parameter> m_paramList=null;
    /**
     * The string context id and its parsed int are set together only by the single-report init;
     * the group init leaves them at null and -1.
     */
    private String m_ctxId=null;
    private int m_ctx_id=-1;
    private String m_repId=null;
    private String m_promptMode=null;
    private String m_language = null;
    private RepGenSession m_session=null;
    /**
     * Refreshed from the reporter after every executed query and handed to the generated report
     * before it runs.
     */
    private char[] m_cntAggr = null;
    
    static{
        // Runs once per class load and routes Velocity logging to a no-op log system; a failure
        // here is only logged, so the class still loads.
        try{
            Velocity.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
            Velocity.init();
        }catch(Exception e){
            ForesightLogger.log(e,
                                ForesightLogger.SEVERE,
                                "2520208", "Velocity Template Engine cannot be initialized."
            );
        }
    }
    
    /**
     * constructor for creating all report fs_parameters list 
     * @param ctxId
     * @param repId
     * @param promptMode
     */
    protected ParameterList(String ctxId, String repId, String promptMode, String language) throws SQLException, ConnectionPoolException, Exception{
        init(ctxId, repId, promptMode, language);
    }
    
    /**
     * constructor for creating the parameters list shared by a group of reports
     * @param reportList
     * @param joinedParameters
     */
    protected ParameterList(ArrayList<Object[]> reportList, ArrayList<Object[]> joinedParameters) throws SQLException, ConnectionPoolException, Exception{
        init(reportList, joinedParameters);
    }
    
    /**
     * a low level constructor for creating parameter list 
     * @param repFullName
     * @param promptMode
     *
     */
    protected ParameterList(String repFullName, String promptMode, String language) throws SQLException, ConnectionPoolException, Exception{
        // The full report name is split into its short id and context id before the normal init
        // runs.
        String sDocNameShort = ReportUtil.getReportShortName(repFullName);
        m_ctxId=ReportUtil.getCtxStringId(repFullName);
        init(m_ctxId, sDocNameShort, promptMode, language);
    }
    
    /**
     * initializing fs_parameters list
     *
     */
    protected void init(String ctxId, String repId, String promptMode, String language) throws SQLException, ConnectionPoolException, Exception{
      m_ctxId = ctxId;
      // ctxId must be numeric; a non-numeric value throws NumberFormatException before any mode
      // check.
      m_ctx_id = Integer.parseInt(ctxId);
      m_repId = repId;
      m_promptMode = promptMode;
      m_language = language;
      // New mode never touches the database: the list holds only the explanation parameter with an
      // empty value, so saving a new report writes just that one row.
      if(promptMode.equals(NEW_MODE)){
          m_promptMode=promptMode;
          m_params = new HashMap();
          m_paramList = new ArrayList();
          Parameter descr = new Parameter("report_explanation", "", false, "", false);
          descr.setId("9"); // 9 - id of the report explanation parameter
          m_params.put(descr.getName(), descr);
          m_paramList.add(descr);
        return;
      }

      // The report is looked up through an English ReportLister only to obtain its numeric id for
      // the query; m_language plays no part in loading.
      String reportFileName = ReportUtil.reportFileName(ctxId, repId);
      ReportLister rl = new ReportLister("en");
      m_params = new HashMap();
      m_paramList = new ArrayList();
      Connection con = null;
      PreparedStatement pstmt = null;
      try{
         Report rr=rl.getReport(reportFileName);
         int rep_Id = rr.getID();
         con=PWUtil.getPWConnection();
         pstmt = con.prepareStatement(GET_REPORT_PARAMS_UNIFIED);
         // Bind order must follow the placeholder order in GET_REPORT_PARAMS_UNIFIED; swapping a
         // context and a report position silently selects other rows.
         pstmt.setInt(1, rep_Id);
         pstmt.setInt(2, m_ctx_id);
         pstmt.setInt(3, rep_Id);
         pstmt.setInt(4, rep_Id);
         pstmt.setInt(5, m_ctx_id);
         pstmt.setInt(6, rep_Id);
         pstmt.setInt(7, rep_Id);
         pstmt.setInt(8, m_ctx_id);
         pstmt.setInt(9, rep_Id);
         pstmt.setInt(10, rep_Id);
         pstmt.setInt(11, m_ctx_id);
         pstmt.setInt(12, rep_Id);
         pstmt.setInt(13, rep_Id);
         pstmt.setInt(14, rep_Id);
         pstmt.setInt(15, rep_Id);
         pstmt.setInt(16, rep_Id);
         ResultSet rset = pstmt.executeQuery();
         // add each retrieved parameter to the list
         while(rset.next()){
             // A row that fails to become a Parameter is logged and skipped, so one bad definition
             // does not stop the rest from loading.
             try {
                 Parameter param = new Parameter(rset);
                 m_params.put(param.getName(), param);
                 m_paramList.add(param);
             } catch (SQLException e) {
                 String rep = ReportUtil.reportFileName(ctxId, repId);
                 ForesightLogger.log(e,
                                     ForesightLogger.SEVERE,
                                     "2520209", "Encountered an error while retrieving report parameters for the following report: " + rep + ".",
                                       new Object[] {rep}
                 );
            }
         }
         rset.close();
         ForesightLogger.log(ForesightLogger.DEBUG,
                             "2520210", "Report parameters were loaded from database."
         );
      }finally{
           // The statement and the pooled connection are released even when the query or the
           // report lookup throws.
           if(pstmt!=null){
              pstmt.close();
           }
           if(con!=null){
              PWUtil.freePWConnection(con);
           }
      }
   }
    
    
	/**
     * initializing fs_parameters list for the case when as selected the group of reports
     *
     */
	private void init(ArrayList<Object[]> reportList, ArrayList<Object[]> joinedParameters) throws SQLException, ConnectionPoolException, Exception{
      // Same four-level precedence as GET_REPORT_PARAMS_UNIFIED, narrowed to one parameter id;
      // only the first returned row is read by the loop below.
      String selectParameterValue = "SELECT FSPV_FSRA_ID, FSPV_VALUE FROM PS_FSPV_PARAMETER_VALUES pv "+
      "WHERE pv.FSPV_FSRP_ID = ? and pv.FSPV_CTX_ID = ? " + 
      " and FSPV_FSRA_ID = ?" +
      " and pv.FSPV_VALUE is not null "+
      "UNION ALL "+
      "SELECT FSPV_FSRA_ID, FSPV_VALUE FROM PS_FSPV_PARAMETER_VALUES pv "+
      "WHERE pv.FSPV_FSRP_ID = ? and pv.FSPV_CTX_ID is null and pv.FSPV_VALUE is not null " + 
      "and FSPV_FSRA_ID = ? " +
      "and NOT EXISTS (SELECT FSPV_FSRA_ID, FSPV_VALUE FROM PS_FSPV_PARAMETER_VALUES pv1 "+
                      " WHERE pv1.FSPV_FSRP_ID = ? and pv1.FSPV_CTX_ID = ?"+
                      " and pv1.FSPV_FSRA_ID = pv.FSPV_FSRA_ID) "+
      "UNION ALL "+
      "SELECT FSPV_FSRA_ID, FSPV_VALUE FROM PS_FSPV_PARAMETER_VALUES pv, PS_FSRG_REPORT_PARAM_GROUPS rg "+
      " WHERE rg.FSRG_FSRP_ID = ? "+
      " and FSPV_FSRA_ID = ? " +
      "and pv.FSPV_FSPG_ID = rg.FSRG_FSPG_ID and pv.FSPV_VALUE is not null "+
      "and NOT EXISTS  (SELECT 1 FROM PS_FSPV_PARAMETER_VALUES pv1 WHERE pv1.FSPV_FSRP_ID = ? and "+
      "pv1.FSPV_FSRA_ID = pv.FSPV_FSRA_ID and (pv1.FSPV_CTX_ID is null or pv1.FSPV_CTX_ID=?)) "+
      "UNION ALL "+
      "SELECT FSRA_ID, FSRA_DEFAULT_VALUE from PS_FSRA_REPORT_PARAMETERS ra, "+
      "PS_FSRG_REPORT_PARAM_GROUPS rg, PS_FSPG_PARAMETER_GROUPS pg where "+
      "rg.FSRG_FSRP_ID = ? and rg.FSRG_FSPG_ID = pg.FSPG_ID and pg.FSPG_FSRA_ID = ra.FSRA_ID and pg.FSPG_FSRA_ID = ? " +
      "and not exists  "+
      "(select 1 from PS_FSPV_PARAMETER_VALUES pv where pv.FSPV_VALUE is not null and "+
      "pv.FSPV_FSRA_ID = ra.FSRA_ID and ((pv.FSPV_FSRP_ID=? and (pv.FSPV_CTX_ID is null or "+
      "pv.FSPV_CTX_ID=?)) or pv.FSPV_FSPG_ID = pg.FSPG_ID))";
      
      // Looked up once per joined parameter; checkbox parameters also use this value as their list
      // of values.
      String selectDefaultParameter = "select FSRA_DEFAULT_VALUE from PS_FSRA_REPORT_PARAMETERS" +
   	  " where FSRA_ID = ?";
      
      // The left outer join keeps parameters that have no type row; their type columns come back
      // null and the type then stays "T".
      String getParamInformation = "select FSRA_NAME, FSRA_IS_DISPLAYABLE, FSRA_IS_CONVERTABLE,  " +  
       " FSPT_TYPE,FSPT_MIN,FSPT_MAX, FSPT_INCLUSION, FSRA_TAB_ID, FSRA_INDEX, " + 
       " FSPT_LIST_OF_VALUES, FSPT_DATA " + 
       " from PS_FSRA_REPORT_PARAMETERS " +
       " LEFT OUTER JOIN " + 
       " PS_FSPT_PARAMETER_TYPES ON ( FSRA_NAME = FSPT_FSRA_NAME) where " +
       " FSRA_ID =? " + 
       " ORDER BY FSRA_TAB_ID, FSRA_INDEX";
      
      m_params = new HashMap();
      m_paramList = new ArrayList();
      Connection con = null;
      PreparedStatement pstmt = null;
      PreparedStatement pstmt2 = null;
      
      String defaultValue = null;
//    we need to get default values for some parameters
      con=PWUtil.getPWConnection();
      pstmt = con.prepareStatement(getParamInformation);
      ResultSet rset = null;
      ResultSet rs2 = null;
      try{
        // Each joinedParameters entry holds the parameter id at index 0 and, at index 1, the value
        // passed as the Parameter constructor's fourth argument.
        for (int i =0; i < joinedParameters.size(); i++) {
          // Reset for every joined parameter so a missing FSPT_TYPE yields "T".
          String type = "T";
          int paramId = new Integer(joinedParameters.get(i)[0].toString()).intValue();
      	  
          pstmt2 = con.prepareStatement(selectDefaultParameter);
          pstmt2.setInt(1, paramId);
          rs2 = pstmt2.executeQuery();
          if (rs2.next())
            defaultValue = rs2.getString(1);
          rs2.close(); rs2 = null;
          pstmt2.close(); pstmt2 = null;
          pstmt = con.prepareStatement(getParamInformation);
          pstmt.setInt(1, paramId);
          rset = pstmt.executeQuery();

          while(rset.next()) {
              // Display and convert flags are true only for "T", compared without case; a null
              // column gives false.
              Parameter param = new Parameter(rset.getString(1), defaultValue, (rset.getString(2)!=null && rset.getString(2).equalsIgnoreCase("T")), joinedParameters.get(i)[1].toString(), (rset.getString(3)!=null && rset.getString(3).equalsIgnoreCase("T")));
            	
              param.setTabID(rset.getString(8)); // FSRA_TAB_ID
              param.setIndex(rset.getInt(9)); // FSRA_INDEX
              if ( rset.getString(4)!= null ) {
                type = rset.getString(4); // FSPT_TYPE
              }
              
              param.setData(rset.getString(11)); // FSPT_DATA
              
              // FSPT_LIST_OF_VALUES - the list of values
              String lov = rset.getString(10);
              if (type.equals("C"))
            	  // checkbox parameters take their list of values from the default value
            	  lov = defaultValue;
              
              // Splits on commas, keeping empty entries between or before commas but not after a
              // trailing one. Example: "a,,b" gives "a", "", "b"; ",a" gives "", "a"; "a," gives
              // just "a".
              if(lov!=null) {
                for(int t=0;t< lov.length();t++) {
                	int start = t;
                	int end = lov.indexOf(',', t);
                	if( end == -1) 
                		end = lov.length();
                	t = end;
                	String value = lov.substring(start,end);
                    param.addToListOfValues(value);
                }
              }
              param.setType(type); // FSPT_TYPE
              // Only the numeric-like types N, I, R and F carry bounds; a null SQL bound reads as
              // 0, and inclusion is true only for "T".
              if(type.equals("N") || type.equals("I") || type.equals("R") || type.equals("F")){ // FSPT_MIN,FSPT_MAX, FSPT_INCLUSION
                param.setMinValue(rset.getDouble(5)); // FSPT_MIN
                param.setMaxValue(rset.getDouble(6)); // FSPT_MAX
                param.setInclusion((rset.getString(7).equals("T")));// FSPT_INCLUSION
              }
              
              // The parameter gets the stored value when all selected reports share the same value,
              // otherwise it gets the default value.

              boolean sameParameterValue = true;
              // The "--" marker means no report has been checked yet, so the first report's value
              // is accepted unconditionally.
              String prevParameterValue = "--";
              pstmt2 = con.prepareStatement(selectParameterValue);
              //loop through the selected reports
              
          	  for (int t =0; (t < reportList.size()) && sameParameterValue; t++) {
        		Object [] reportDetails = reportList.get(t);
        		// reportList entries carry the context id at index 1 and the report id at index 2.
        		int reportId = new Integer(reportDetails[2].toString()).intValue();
        		int ctxId = new Integer(reportDetails[1].toString()).intValue();
                // Report ids go to positions 1, 4, 6, 8, 10, 12 and 14, context ids to 2, 7, 11
                // and 15, and the parameter id to 3, 5, 9 and 13.
                pstmt2.setInt(1, reportId);
                pstmt2.setInt(2, ctxId);
                pstmt2.setInt(3, paramId);
                pstmt2.setInt(4, reportId);
                pstmt2.setInt(5, paramId);
                pstmt2.setInt(6, reportId);
                pstmt2.setInt(7, ctxId);
                pstmt2.setInt(8, reportId);
                pstmt2.setInt(9, paramId);
                pstmt2.setInt(10, reportId);
                pstmt2.setInt(11, ctxId);
                pstmt2.setInt(12, reportId);
                pstmt2.setInt(13, paramId);
                pstmt2.setInt(14, reportId);
                pstmt2.setInt(15, ctxId);
                rs2 = pstmt2.executeQuery();
                
                if (rs2.next()) {
                	if (prevParameterValue.equals("--") || prevParameterValue.equals(rs2.getString(2)))
                		// first iteration or same value as before
                		if (rs2.getString(2) != null)
                			prevParameterValue = rs2.getString(2);
                		else {
                			sameParameterValue = false;
                		}
                	else
                		sameParameterValue = false;
                }
                else
                	sameParameterValue = false;
                rs2.close(); rs2 = null;
              }
          	  
          	  if (sameParameterValue)
          		  // all selected reports use the same parameters.
          		  param.setValue(prevParameterValue);
          	  else 
          		  param.setValue(defaultValue);
          	  
          	  if (paramId == 45 && paramId == 45 && sameParameterValue == false) {
            	  continue;  // parameter 45 is left out when the reports disagree on its value
          	  }
          	  // The id comes from the joined list, not from the row, because getParamInformation
          	  // does not select FSRA_ID.
          	  param.setId(new Integer(paramId).toString());
              m_params.put(param.getName(), param);
              m_paramList.add(param);
          }
          // Statements are re-prepared for each joined parameter, so each set is closed here
          // before the next iteration.
          rset.close(); rset = null;
          pstmt.close(); pstmt = null;
          if (pstmt2 != null) { pstmt2.close(); pstmt2 = null; }
        }
         ForesightLogger.log(ForesightLogger.DEBUG,
                             "2520210", "Report parameters were loaded from database."
         );
      }catch(Exception exp) {
    	  // throw the exception down the stack...
    	  throw exp;
      }
      finally{
       // Releases whatever the loop left open after a failure; SQLExceptions raised while closing
       // are ignored so the original exception still propagates.
       try{
          if (rs2 != null) { rs2.close(); rs2 = null; }
          if (pstmt2 != null) { pstmt2.close(); pstmt2 = null; }
           
          if (rset != null) { rset.close(); rset = null; } 

           if(pstmt!=null){
              pstmt.close();
              pstmt=null;
           }
           PWUtil.freePWConnection(con);
           con=null;
       }catch(SQLException sqle){}
      }  
    }
    
    
    /**
     * saving the list of parameters into parameters table table
     * @param params
     * @throws Exception
     */
    public void save(ArrayList<Parameter> params) throws Exception{
      // Uses m_ctxId and m_repId, so both must hold numeric strings; lists built by the group init
      // have a null m_ctxId and fail at the first parse.
      Connection con = null;
      PreparedStatement pstmt = null;
      PreparedStatement pstmt1 = null;
      try{
          con=PWUtil.getPWConnection();
          pstmt = con.prepareStatement(UPDATE_REPORT_PARAMETER_VALUE);
          pstmt1=con.prepareStatement(INSERT_REPORT_PARAMETER_VALUE);
          for(int i=0; i<params.size(); i++){
             Parameter param=params.get(i);
             // Parameters without an id have no row to update or insert and are skipped.
             if(param.getId() == null)
            	 continue;
             pstmt.setString(1, param.getRealValue());
             pstmt.setInt(2, Integer.parseInt(m_ctxId));
             pstmt.setInt(3, Integer.parseInt(m_repId));
             pstmt.setInt(4, Integer.parseInt(param.getId()));
             int count = pstmt.executeUpdate();
             // No existing row for this context, report and parameter, so one is inserted with the
             // current prompt text.
             if (count==0){
                 pstmt1.setString(1, param.getId());
                 pstmt1.setInt(2, Integer.parseInt(m_repId));
                 pstmt1.setInt(3, Integer.parseInt(m_ctxId));
                 pstmt1.setString(4, param.getRealValue());
                 pstmt1.setString(5, param.getPromptText());
                 pstmt1.executeUpdate();
             }
          }
          // On success the connection is returned here; the catch block does the same cleanup,
          // then logs and rethrows.
          pstmt.close();
          pstmt1.close();
          PWUtil.freePWConnection(con);
          con=null;
      }catch(Exception e){
         if(pstmt!=null)
            pstmt.close();
         if(pstmt1!=null)
            pstmt1.close();
         if(con!=null)
            PWUtil.freePWConnection(con);
         ForesightLogger.log(e, 
                             ForesightLogger.SEVERE, 
                             "2520211", "Error while trying to save the parameters."
         );
         throw e;
      }
   }
   
   /**
    * saving the list of fs_parameters into parameters table table
    * @param params
    * @throws Exception
    */
   public void save(HashMap<String, Parameter> params) throws Exception{
      // Same update-then-insert as the list version, but parameters are visited in map order and
      // failures are logged at WARN instead of SEVERE.
      Connection con = null;
      PreparedStatement pstmt = null;
      PreparedStatement pstmt1 = null;
      try{
          con=PWUtil.getPWConnection();
          pstmt = con.prepareStatement(UPDATE_REPORT_PARAMETER_VALUE);
          pstmt1=con.prepareStatement(INSERT_REPORT_PARAMETER_VALUE);
          //loop through the parameters
          for(Parameter param : params.values()){
             pstmt.setString(1, param.getRealValue());
             pstmt.setInt(2, Integer.parseInt(m_ctxId));
             pstmt.setInt(3, Integer.parseInt(m_repId));
             pstmt.setInt(4, Integer.parseInt(param.getId()));
             if (param.getId() == null)
            	 continue;
             //try to update, if no update preformed - need to insert
             int count = pstmt.executeUpdate();
             if(count == 0){
                 pstmt1.setString(1, param.getId());
                 pstmt1.setInt(2, Integer.parseInt(m_repId));
                 pstmt1.setInt(3, Integer.parseInt(m_ctxId));
                 pstmt1.setString(4, param.getRealValue());
                 pstmt1.setString(5, param.getPromptText());
                 pstmt1.executeUpdate();
             }
          }
          pstmt1.close();pstmt.close();
          PWUtil.freePWConnection(con);
          con=null;
      }catch(Exception e){
         if(pstmt!=null)
            pstmt.close();
         if(pstmt1!=null)
            pstmt1.close();
         if(con!=null)
            PWUtil.freePWConnection(con);
         ForesightLogger.log(e,
                             ForesightLogger.WARN, 
                             "2520211", "Error while trying to save the parameters."
         );
         throw e;
      }
    }

  /**
   * saving the list of parameters into parameters table table
   */
  public int save() throws Exception
  {
    // A null output name is passed straight on to the report save.
    String outputName = null;
    return save(outputName);
  }

  /**
   * The returned value is 1 when a refresh run found the report empty and 0 otherwise. Outside
   * refresh mode startTime stays 0.
   */
  public int save(String outputName) throws Exception
  {
        Connection connection = PWUtil.getPWConnection();
        String reportFileName = ReportUtil.reportFileName(m_ctxId, m_repId);
        long startTime = 0;	
        if(m_promptMode.equals(REFRESH_MODE))
        	startTime = I3Time.getTime();
        
        // Each catch records a failure status with the scheduler unless the standalone utility is
        // running. The specific handlers must stay ahead of the generic Exception handler or they
        // would never run.
        try{
        	return saveWorker(outputName, connection, reportFileName, startTime);
        }
        catch(InvocationTargetException e){
        	// Reflective reporter construction wraps constructor failures; the cause is unwrapped
        	// so callers see the reporter's own exception.
        	Throwable t = e.getTargetException();
        	if (!ForesightFocalPointMain.isUtilityExecuting())
         		ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, 235, t.toString(), startTime);
        	ForesightLogger.log(e,
        						ForesightLogger.SEVERE,
        						"2520220",
        						"Encountered an error while running the following report: " + reportFileName + ".",
        						new Object[]{reportFileName});
        	throw (Exception)t;
        }

        catch(HistoryException e){
	        // Missing history is recorded with its own status and logged at CONFIG, not as a
	        // severe error.
	        if (!ForesightFocalPointMain.isUtilityExecuting())
	     		ReportScheduler.getInstance().updateJobLastTime (
	      		m_repId,
	     		m_ctxId,
	     		237,
	     		"Not enough history data for capacity planning",
	     		startTime);
	        ForesightLogger.log(ForesightLogger.CONFIG,
	        					"2520221",
	        					"Capacity planning report could not produce a forecast due to lack of enough historical data.");
	        throw e;
        }
        catch(RepGenException e){
        	// Generator and missing-template errors are recorded but not logged again here;
        	// calcTemplate already logs the missing template.
        	if (!ForesightFocalPointMain.isUtilityExecuting())
         		ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, 235, e.toString(), startTime);
        	throw e;
        }
        catch(ResourceNotFoundException e){
        	if (!ForesightFocalPointMain.isUtilityExecuting())
         		ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, 235, e.toString(), startTime);
        	throw e;
        }
        catch(Exception e){
        	if (!ForesightFocalPointMain.isUtilityExecuting())
         		ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, 235, e.toString(), startTime);
        	ForesightLogger.log(e,
        						ForesightLogger.SEVERE,
        						"2520220",
        						"Encountered an error while running the following report: " + reportFileName + ".",
        						new Object[]{reportFileName});
        	throw e;
        }
        catch(Error e){
        	ForesightLogger.log(e,
	    						ForesightLogger.SEVERE,
	    						"2520220",
	    						"Encountered an error while running the following report: " + reportFileName + ".",
	    						new Object[]{reportFileName});
        	if (!ForesightFocalPointMain.isUtilityExecuting())
        		ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, 235, e.toString(), startTime);
        	throw e;
        }
        finally{
       		// The connection taken before the try is returned on every path.
       		PWUtil.freePWConnection(connection);
        }
  }

  /**
   * The pooled connection must implement ConnectionTimestamp or the cast throws. Outside refresh
   * mode this writes every listed parameter with the update-then-insert pattern and returns 0.
   */
  private int saveWorker(String outputName, Connection connection,
		String reportFileName, long startTime) throws Exception {
		((ConnectionTimestamp)connection).setActivatePres (true);
		if(m_promptMode.equals(REFRESH_MODE))
			return saveRefreshMode (reportFileName, connection, startTime, 	outputName);
     	
			PreparedStatement pstmt1 = connection.prepareStatement(UPDATE_REPORT_PARAMETER_VALUE);
			PreparedStatement pstmt2 = connection.prepareStatement(INSERT_REPORT_PARAMETER_VALUE);
			try{
			      for(Parameter param : m_paramList){
			    	     pstmt1.setString(1, param.getRealValue());
			    	     pstmt1.setInt(2, Integer.parseInt(m_ctxId));
			    	     pstmt1.setInt(3, Integer.parseInt(m_repId));
			    	     pstmt1.setInt(4, Integer.parseInt(param.getId()));
			    	     if (param.getId() == null)
			    	    	 continue;
			    	     int count = pstmt1.executeUpdate();
			    	     if (count==0){
			    	         pstmt2.setString(1, param.getId());
			    	         pstmt2.setInt(2, Integer.parseInt(m_repId));
			    	         pstmt2.setInt(3, Integer.parseInt(m_ctxId));
			    	         pstmt2.setString(4, param.getRealValue());
			    	         pstmt2.setString(5, param.getPromptText());
			    	         pstmt2.executeUpdate();
			    	     }
			    	 }
		    } finally {
			    	if (pstmt2 != null)
			    		pstmt2.close();
			    	if (pstmt1 != null)
			    		pstmt1.close();
		    }
  		return 0;
  }
  
  /**
   * Runs a report end to end: build parameters, build the reporter and render its template, run
   * the queries, generate and save the output, then clean up the work table.
   */
  private int saveRefreshMode(String reportFileName, Connection connection,
			long startTime, String outputName) throws Exception {
		Map<String, Object> reportParameters = getParameterMap();
    	// language goes into both maps; in m_params it is a String, not a Parameter, so code
    	// reading m_params must not assume every value is a Parameter.
    	reportParameters.put("language", m_language);
    	m_params.put("language", m_language);
    	String[] templateResult = null;
    	String templateName = null;
    	Reporter reporter = null;
    	Parameter reportClass = (Parameter)m_params.get("class_name");
    	// Without a class_name parameter there is no reporter and no template; data preparation is
    	// skipped and the generator runs on the parameters alone.
    	if (reportClass != null) {
    		String repClassName = reportClass.getRealValue();
    		// Throws when the report has no row, which the catch below logs and rethrows; a row
    		// with a null template name only skips template work.
    		templateName = loadTemplateName(connection);

    		try {
    			// The reporter class is resolved in the reports.db package and must expose a
    			// public constructor taking (Integer, Integer, Connection, Map).
    			Class<?> reporterClass = Class.forName("com.sydalia.fs.reports.db."+repClassName);
    			Class<?>[] constructorArgsClasses = new Class[4];
    	    	constructorArgsClasses[0] = Integer.class;
    	    	constructorArgsClasses[1] = Integer.class;
    	    	constructorArgsClasses[2] = Connection.class;
    	    	constructorArgsClasses[3] = Map.class;
    			Constructor<?> reporterClassConstructor = null;
    			Object[] constructorArgs = null;
    	    	reporterClassConstructor = reporterClass.getConstructor(constructorArgsClasses);
    			constructorArgs = new Object[4];
    			constructorArgs[0] = new Integer(m_ctxId);
    			constructorArgs[1] = new Integer(m_repId);
    			constructorArgs[2] = connection;
    			// The reporter receives the live m_params map, not a copy, including the language
    			// entry added above.
    			constructorArgs[3] = m_params;
    			reporter = (Reporter)reporterClassConstructor.newInstance(constructorArgs);
    			
    			// The reporter's own summary_level wins over the parameter, which wins over "D".
    			// Example: parameter "W" and reporter null give "W"; reporter "H" gives "H", which
    			// is also written back into the parameter.
    			String summaryLevel = null;
                Parameter summaryLevelParam = (Parameter)m_params.get("summary_level");
                if (summaryLevelParam == null)
                  summaryLevel = "D"; // no summary_level parameter - take the default "daily"
                else
                  summaryLevel = summaryLevelParam.getRealValue(); // take the value from the parameter.
                String level = reporter.getParameterValue("summary_level");
                if(level != null)
                	summaryLevel = level;
                
                reporter.setSummaryLevel(summaryLevel);
              	reportParameters.put("summary_level", summaryLevel);
              	if (summaryLevelParam != null)
            		  summaryLevelParam.setValue(summaryLevel);

              	// Template files are looked up under products/foresight/etc with a .vm suffix.
              	if(templateName != null){
              		String velocityTemplatePath = "products/foresight/etc/" + templateName + ".vm";
                    templateResult = calcTemplate(velocityTemplatePath, summaryLevel);
              	}

    		}catch(ResourceNotFoundException e) {
    			throw e;
    		}catch(Exception e) {
    			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520212", "Encountered an error when processing the following Velocity template: " + templateName,
    			new Object[]{templateName});
    			throw e;
    		}
    	}

    	ForesightLogger.log(ForesightLogger.CONFIG, "2520213", "Starting execution of the following report: " + reportFileName + ".",
    			new Object[] {reportFileName});

    	String tableName = null;
    	try {
    		if(templateName != null) {
    			String schemaName = "";
    			// On this DBMS type the work table name is prefixed with the connection user's
    			// schema.
    			if (PWUtil.getPWConnectionType().equals("oracle")) {
    				schemaName = PWUtil.getPWConnectionUserName() + ".";
    			}
    			
    			Parameter tableDef = (Parameter)m_params.get("table_def");
    			// A work table exists only when table_def is present. Example: context 12 and
    			// report 34 give REPORT_DATA_TABLE_12_34; otherwise tableName stays null and
    			// results remain in the reporter.
    			if(tableDef != null)
    				tableName = schemaName + "REPORT_DATA_TABLE_" + m_ctx_id + "_" + m_repId;
    			boolean isEmpty = prepareReportData(tableName, templateResult, reportParameters, reporter);
    			// An empty report counts as a successful run with status 0. Its work table is
    			// dropped and 1 is returned without generating output.
    			if(isEmpty){
    				ForesightLogger.log(ForesightLogger.CONFIG, "2520214", "Report " + reportFileName + " is empty.", new Object[] {reportFileName});
    	        	if (!ForesightFocalPointMain.isUtilityExecuting())
    	        		ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, 0, "", startTime);
    	        	tempTableCleanup(tableName);
    	        	return 1;
    			}
    		}
    	}catch(SQLException e) {
    		ForesightLogger.log(e, ForesightLogger.SEVERE, "2520215", "Encountered an error while processing the query or the retrieved data of the following report: " + reportFileName + ".",
            new Object[]{reportFileName});
    		if (!ForesightFocalPointMain.isUtilityExecuting())
    			ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, e.getErrorCode(), e.getMessage(), startTime);
    		tempTableCleanup(tableName);
    		throw e;
    	}catch(HistoryException e) {
    		if (!ForesightFocalPointMain.isUtilityExecuting())
    			ReportScheduler.getInstance().updateJobLastTime (m_repId, m_ctxId, 237,"Not enough history data for capacity planning",startTime);
      		tempTableCleanup(tableName);
    		throw e;
    	}catch(Exception e) {
    		ForesightLogger.log(e, ForesightLogger.SEVERE, "2520215", "Encountered an error while processing the query or the retrieved data of the following report: " + reportFileName + ".",
    				new Object[]{reportFileName});
    		if (!ForesightFocalPointMain.isUtilityExecuting())
    			ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, 1, e.toString(), startTime);
    		tempTableCleanup(tableName);
    		throw e;
    	}

    	String fileName = ReportUtil.reportFileName(m_ctxId, m_repId);
    	// The generator factory is chosen by report id and the report is opened by its file name;
    	// the session is closed on every path below.
    	m_session = RepGenFactoryManager.getInstance().getFactory(m_repId).openSession();
    	RepGenReport report = m_session.openReport(fileName);

    	// table_name is added only when a template was used, so template-less reports never see
    	// it.
    	if(templateName != null)
    		// template name is good. (no exception occurred)
    		reportParameters.put("table_name", "*/" + tableName + "/*");
    	try{
    		ForesightLogger.log(ForesightLogger.DEBUG, "2520216", "Starting report generator of the following report: " + reportFileName + ".",
    				new Object[] {reportFileName});
    		report.setCntAggr(m_cntAggr);
    		report.run(reportParameters);
    		int count = 0;
    		Exception err = null;
    		// Only RepGenException from save is retried, up to the session's retry count; any
    		// other exception leaves the loop at once. With a count of zero, save is never called
    		// and no error is raised.
    		for(count=0; count<m_session.getSaveRetryCount(); count++){
    			try{
    				ForesightLogger.log(ForesightLogger.DEBUG, "2520217",
    						"Saving the following report: " + reportFileName + ".",
    						new Object[] {reportFileName});
    				report.save(outputName);
    				err = null;
    				break;
    			}catch(RepGenException e){
    				err = e;
    				continue;
    			}
    		}
    		// This throw lands in the RepGenException handler below, which closes the session and
    		// drops the table again; the second drop finds no table, and that case is not logged.
    		if(err != null) {
    			tempTableCleanup(tableName);
    			if (!ForesightFocalPointMain.isUtilityExecuting())
    				ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, 235, err.toString(), startTime);
    			throw err;
    		}
    		ForesightLogger.log(ForesightLogger.CONFIG, "2520218", 
    				"Execution of the following report: " + reportFileName + " finished.",
                                  new Object[]{reportFileName});
    		
    		if (!ForesightFocalPointMain.isUtilityExecuting())
    			ReportScheduler.getInstance().updateJobLastTime(m_repId, m_ctxId, 0, "", startTime);
    		
    	}catch(RepGenException e){
    		m_session.close();
    		tempTableCleanup(tableName);
    		throw e;
    	}catch(Exception e) {
    		ForesightLogger.log(e, ForesightLogger.SEVERE, "2520220",
    				"Encountered an error while running the following report: " + reportFileName + ".",
    				new Object[]{reportFileName});
    		m_session.close();
    		tempTableCleanup(tableName);
    		throw e;
    	}
    	m_session.close();
    	tempTableCleanup(tableName);
    	return 0;
	}

  /**
   * Callers must have a numeric m_repId.
   */
  private String loadTemplateName(Connection connection) throws Exception {
    PreparedStatement statement1 = connection.prepareStatement(GET_REPORT_TEMPLATE);
    try {
    	statement1.setInt(1, Integer.parseInt(m_repId));
    	ResultSet rs = statement1.executeQuery();
    	if(rs.next()){
    		String templateName = rs.getString(COL_TEMPLATE);
    		rs.close();
    		return templateName;
    	}
    	throw new Exception("There is no template defined for Report: " + m_repId);
    }finally {
    	statement1.close();
    }
  } 

  /**
   * Only the string ids change; m_ctx_id keeps the value from init and is still what calcTemplate
   * and the work table name use.
   */
  public void save(String ctxId, String repId) throws Exception{
    m_repId=repId;
    m_ctxId=ctxId;
    save();
  }

  /**
   * Renders the template with the context ids, work table name, DBMS type, a dictionary and every
   * parameter, and returns the output split into lines. StringTokenizer drops empty lines.
   * Example: "select 1\n\nselect 2\n" yields two queries.
   */
  public String[] calcTemplate(String templateName, String summaryLevel) throws Exception {
    String rep = ReportUtil.reportFileName(m_ctxId, m_repId);
    VelocityContext context = new VelocityContext();
    // An app tier context gets both its own id and its parent environment id; any other context is
    // passed as env_id only.
    if (Environments.getEnvironments().isApptierId(m_ctx_id)) {
      context.put("apptier_id",new Integer(m_ctx_id));
      context.put("env_id",new Integer(Environments.getEnvironments().getApptierEnvironment(m_ctx_id)));
    } else {
      context.put("env_id",new Integer(m_ctx_id));
    }
    
    String schemaName = "";
    if (PWUtil.getPWConnectionType().equals(DBTypes.ORACLE.toString()))
      schemaName = PWUtil.getPWConnectionUserName() + ".";
    
    // Uses the same name rule as saveRefreshMode, so the template can reference the work table
    // even when table_def is absent.
    context.put("table_name", schemaName + "REPORT_DATA_TABLE_" + m_ctx_id + "_" + m_repId);
    
    context.put("dbms", PWUtil.getPWConnectionType());
    
    MultiLevelDictionary repDict = new MultiLevelDictionary();
    
    repDict.setDict(this.m_language, DictionaryManager.getTheDictionary());
    context.put("dict", repDict);
    // populate the parameter list
    for(int i=0; i<m_paramList.size(); i++){
      Parameter param = m_paramList.get(i);
      // Convertible parameters become translated lists; all others become a single translated
      // string under the parameter's name.
      if (param.isConvert()){
        ArrayList<?> vectorValue = repDict.get(param.getListValue());
        context.put(param.getName(), vectorValue);
      } else {
        String stringValue = repDict.get(param.getRealValue());
        context.put(param.getName(), stringValue);
      }
    }

    // Put after the loop so the computed level overrides any summary_level parameter value.
    context.put("summary_level", summaryLevel);

    Template template = null;
    try{
      
      // Missing or unparsable templates are logged and rethrown; other exceptions from getTemplate
      // propagate unlogged.
      template = Velocity.getTemplate(templateName);
    }catch(ResourceNotFoundException rnfe){
      ForesightLogger.log(rnfe,
                          ForesightLogger.SEVERE,
                          "2520222", "The following Velocity Template file cannot be found: " + templateName,
                          new Object[] {templateName}
      );
      throw rnfe;
    }catch(ParseErrorException pee){
      ForesightLogger.log(pee,
                          ForesightLogger.SEVERE,
                          "2520223", "Failed to parse the following Velocity Template: " + templateName,
                          new Object[]{templateName}
      );
      throw pee;
    }
    StringWriter writer = new StringWriter();
    // A null template leaves the writer empty, so the result is an empty array.
    if(template != null)
    	template.merge( context, writer );

    writer.flush();
    writer.close();
    ForesightLogger.log(ForesightLogger.FINE,
                        "2520224", "The query of the report " + rep + " is:" + writer.toString(),
                        new Object[]{rep, writer.toString()}
    );
    StringTokenizer st = new StringTokenizer(writer.toString(), "\n", false);
    ArrayList<String> queries = new ArrayList<String>();
    while(st.hasMoreTokens())
    	queries.add(st.nextToken());

    String[] result = new String[queries.size()];
    for(int i=0; i<queries.size(); i++)
    	result[i] = queries.get(i);

    return result;
  }
  
  /**
   * <P>returns summery level calculated for given environment ID</P>
   * @param Timestamp start time for each of MIN KEEP by summary level
   * @return String with requested summery level in FS format
   */
  public String getSummaryLevel(String technology, Timestamp start, String instances) throws Exception {
    Connection con = null;
    PreparedStatement pstmt = null;
    String summaryLevel = null;
    try{
      con=PWUtil.getPWConnection();
  
      // the KEEP for each level is the minimum of each KEEP for each level from each of the purge tables
      
      String GET_SUMMARY_LEVEL = 
        "SELECT " + 
        "MIN({pss DECODE(PWPI_SUMMARY_LEVEL, 10, PWPI_TIME_TO_KEEP * " +
          "{pss DECODE(PWPI_PARTITION_LEVEL,'D',1,'W',7,'M',30)})}) KEEP_T, " + 
        "MIN({pss DECODE(PWPI_SUMMARY_LEVEL, 20, PWPI_TIME_TO_KEEP * " + 
          "{pss DECODE(PWPI_PARTITION_LEVEL,'D',1,'W',7,'M',30)})}) KEEP_H, " + 
        "MIN({pss DECODE(PWPI_SUMMARY_LEVEL, 20, PWPI_TIME_TO_KEEP * " + 
          "{pss DECODE(PWPI_PARTITION_LEVEL,'D',1,'W',7,'M',30)})}) KEEP_G, " + 
        "MIN({pss DECODE(PWPI_SUMMARY_LEVEL, 40, PWPI_TIME_TO_KEEP * " + 
          "{pss DECODE(PWPI_PARTITION_LEVEL,'D',1,'W',7,'M',30)})}) KEEP_D, " + 
        "MIN({pss DECODE(PWPI_SUMMARY_LEVEL, 50, PWPI_TIME_TO_KEEP * " + 
          "{pss DECODE(PWPI_PARTITION_LEVEL,'D',1,'W',7,'M',30)})}) KEEP_W, " + 
        "MIN({pss DECODE(PWPI_SUMMARY_LEVEL, 60, PWPI_TIME_TO_KEEP * " + 
          "{pss DECODE(PWPI_PARTITION_LEVEL,'D',1,'W',7,'M',30)})}) KEEP_M, " + 
        "MIN({pss DECODE(PWPI_SUMMARY_LEVEL, 60, PWPI_TIME_TO_KEEP * " + 
          "{pss DECODE(PWPI_PARTITION_LEVEL,'D',1,'W',7,'M',30)})}) KEEP_Q " + 
        "FROM PS_PWPI_PURGE_INFORMATION, PS_FSEC_ENV_CONTENTS ";
      // The technology filter is optional; rows with PWPI_PWII_ID 0 always qualify, other rows
      // only when their instance belongs to this context's environment or app tier.
      if(technology != null)
    	  GET_SUMMARY_LEVEL += " WHERE PWPI_TECHNOLOGY = ?";
      if(technology != null)
    	  GET_SUMMARY_LEVEL += " AND (";
      else
    	  GET_SUMMARY_LEVEL += " WHERE (";
      GET_SUMMARY_LEVEL += "PWPI_PWII_ID = 0 OR (FSEC_INSTANCE_ID = PWPI_PWII_ID AND ";
      if (Environments.getEnvironments().isApptierId(m_ctx_id)) { 
    	  GET_SUMMARY_LEVEL += "FSEC_APPTIER_ID = ? ";
      } else {
    	  GET_SUMMARY_LEVEL += "FSEC_ENV_ID = ? ";
      }
      // instance patterns are bound as statement parameters
      ArrayList<String> instanceTokens = new ArrayList<String>();
       // Each comma-separated pattern becomes a case-insensitive LIKE, ORed together. Example:
       // "a%,b%" adds ( upper(PWPI_PWII_ID) LIKE upper(?) OR upper(PWPI_PWII_ID) LIKE upper(?) )
       // and binds both patterns.
       if(instances!=null){
    	   StringTokenizer tokens = new StringTokenizer(instances,",");
    	   if(tokens.countTokens() > 0){
    		   GET_SUMMARY_LEVEL += " AND (";
    		   while(tokens.hasMoreTokens()){
    			   String token = tokens.nextToken();
    			   GET_SUMMARY_LEVEL += " upper(PWPI_PWII_ID) LIKE upper(?) ";
    			   instanceTokens.add(token);
    			   // countTokens now reports what is left, so it decides between another OR and
    			   // the closing bracket.
    			   if(tokens.countTokens() > 0)
    				   GET_SUMMARY_LEVEL += " OR ";
    			   else
    				   GET_SUMMARY_LEVEL += " ) ";
    		   }
    	   }  
       }
       GET_SUMMARY_LEVEL += "))";

      pstmt=con.prepareStatement(GET_SUMMARY_LEVEL);
      int paramIndex;
      // The context placeholder follows the optional technology placeholder, and instance patterns
      // fill the remaining positions in order.
      if(technology != null){	
	      pstmt.setString(1, technology);
	      pstmt.setString(2, m_ctxId);
	      paramIndex = 3;
      }
      else {
    	  pstmt.setString(1, m_ctxId);
    	  paramIndex = 2;
      }
      for (String token : instanceTokens)
    	  pstmt.setString(paramIndex++, token);
      
      ResultSet rset = pstmt.executeQuery();
      
      // the aggregate query always returns a single row
      rset.next();
      Calendar cal = Calendar.getInstance();
      // Whole days since start, rounded down.
      int daysFromStart = (int)((cal.getTimeInMillis() - start.getTime()) / (24L * 3600L * 1000L));
      int timeToKeep = 0;
      int sLevel = 70; // level used when the start is older than all kept data
      int[] enums = StatisticsTable.SUMMERY_LEVEL_ENUMS_FORESIGHT; 
      // Column i pairs with enums[i] and retention accumulates level by level. Example: KEEP_T 2,
      // KEEP_H 10 and a start 5 days back fail at i=1 (5 > 2) and pick enums[2] (5 <= 12). A null
      // MIN reads as 0 and adds nothing; the array can have at most eight entries.
      for (int i = 1; i < enums.length; i++) {
        timeToKeep += rset.getInt(i);
        if (daysFromStart <= timeToKeep) {
          sLevel = enums[i];
          break;
        }
      }
      rset.close();
      pstmt.close();
      PWUtil.freePWConnection(con);
      con = null;
      summaryLevel = StatisticsTable.getLevelStringFS(sLevel);
      return summaryLevel;
    }catch(Exception e){
      try{
        if(pstmt!=null)
          pstmt.close();
        if(con!=null)
          PWUtil.freePWConnection(con);
      }catch(SQLException sqle){
        ForesightLogger.log(sqle, 
                            ForesightLogger.SEVERE, 
                            "2520013", "Error while trying to free connection."
        );
      }
      throw e;
    }
  }
  
  /**
   * returns arrayList of fs_parameters
   * @return
   */
  public ArrayList<Parameter> getParams(){
    // Returns the internal list itself, so callers' changes affect later saves and template
    // rendering.
    return m_paramList;
  }
  
  /**
   * return number of parameters==tamplate variables exist for current report
   * @return
   */
  public int getCount(){
    return m_paramList.size();
  }
  
  /**
   * return number of parameters which needs to be displayed in report parameters table
   * @return
   */
  public int getCountDisplayAble(){
    int count=0;
    // Counts displayable parameters in list order; the result is never more than getCount.
    for(int i=0; i<getCount(); i++)
      if(m_paramList.get(i).getIsDisplayable())
        count++;
    return count;
  }
  
  /**
   * get parameter by index in the list
   * @param i
   * @return
   */
  public Parameter getItem(int i){
    return m_paramList.get(i);
  }
  
  /**
   * get parameter with specific name
   * @param name
   * @return
   */
  public Parameter getItem(String name){
    // After a refresh run the map also holds a String under "language", so casting that key fails.
    return (Parameter) m_params.get(name);
        }

  /**
   * getting the parameter by its id.
   * @param parameterId
   * @return
   */
  public Parameter getItemById(String parameterId)
  {
    // Linear scan returning the first match by id, or null when none matches.
    Parameter returnedParam = null;
    for (int i=0; i<getCount() && (returnedParam == null); i++)
    {
      Parameter param = getItem(i);
      if (param.getId().equals(parameterId))
      {
        returnedParam = param;
      }
    }
    return returnedParam;
  }
  
  /**
   * the parameters, one per line
   */
    @Override
    public String toString(){
      StringBuffer sb = new StringBuffer();
      for(int i=0; i<m_paramList.size(); i++){
        sb.append(m_paramList.get(i));
        sb.append("\n");
      }
      return sb.toString();
    }
  
  /**
   * this is the easy to use report parameters- retriving static method
   * 
   * Gets the parameters list that belongs to some report
   * @param ctxId
   * @param repName
   * @param promptMode
   * @return
   * @throws SQLException
   * @throws ConnectionPoolException
   * @throws Exception
   */
  public static ParameterList getParameters(String ctxId, String repName, String promptMode, String language) throws SQLException, ConnectionPoolException, Exception{
	      // Instances come only from these factories or from subclasses, because the constructors
	      // are protected.
	      return new ParameterList(ctxId, repName, promptMode, language);
  }
 
  /**
   * this is the easy to use parameters retriving static method for a group of reports
   * 
   * Gets the parameters list shared by the given reports
   * @param reportList
   * @param joinedParameters
   * @return
   * @throws SQLException
   * @throws ConnectionPoolException
   * @throws Exception
   */
  public static ParameterList getSpecificParameters(ArrayList<Object[]> reportList, ArrayList<Object[]> joinedParameters) throws SQLException, ConnectionPoolException, Exception{
	      return new ParameterList(reportList, joinedParameters);
  }
  
    
  /**
   * the same method as in the begining, only with the default "en" language
   * 
   * gets the parameters list that belongs to some report - changing the report name into short instead of the full name
   * @param repName
   * @param promptMode
   * @return
   * @throws Exception
   * @throws SQLException
   * @throws ConnectionPoolException
   */
  public static ParameterList getParameters(String repName, String promptMode) throws SQLException, ConnectionPoolException, Exception{
	  // Always loads with the "en" language.
	  return new ParameterList(repName, promptMode, "en");
  }

  /**
   * Never throws: missing-table drop errors are silent, other failures are logged at CONFIG, and
   * the connection is returned even when the drop fails.
   */
  protected void tempTableCleanup(String tableName){
	  // no table to drop, we return silently
	  if (tableName == null)
		  return;
	  
	  Connection con = null;
	  Statement stmnt = null;
	  try {
		  con = PWUtil.getPWConnection();
		  String dropStatement = "DROP TABLE " + tableName;
		  // The cascade suffix applies only on the oracle DBMS type.
		  dropStatement += "{pss dbms_specific(" + "oracle" + ",0, CASCADE CONSTRAINTS)}";
		  stmnt = con.createStatement();
		  stmnt.executeUpdate(dropStatement);
		  stmnt.close();
		  // Committed explicitly so the drop is not left pending on the pooled connection.
		  con.commit();
	  } catch(SQLException e){
		  try {
			  String dbmsType = PWUtil.getPWConnectionType();
			  // if the drop table statement failed because the table doesn't exist, it's o.k. - 
			  // no need to log anything.
			  if (!((dbmsType.equals("oracle") && e.getErrorCode() == 942) ||
			      (dbmsType.equals("mssql") && e.getErrorCode() == 3701)))
				  ForesightLogger.log(e,
						  			  ForesightLogger.CONFIG,
						  			  "2520225", "Error while trying to drop the following temporary table: " + tableName,
						  			  new Object[]{tableName});
			  // continue to clean up...
		  }
		  catch (Exception ex)
		  {}
	  } catch(ConnectionPoolException e) {
		  ForesightLogger.log(e,
                     			  ForesightLogger.CONFIG,
                     			  "2520225", "Error while trying to drop the following temporary table: " + tableName,
                     			  new Object[]{tableName});
	  }
	  if(stmnt != null){
		  try{
			  stmnt.close();
		  } catch(SQLException exp){}
	  }
	  try {
		  PWUtil.freePWConnection(con);
	  } catch (Exception e) {
		  // the connection may not have been obtained
	  }
  }
  

  /**
   * Returns whether the reporter found the report empty. With table_def, it first drops any
   * leftover work table, then creates it from the table_def text, truncating if it already exists.
   * It then runs each template line through the reporter.
   */
  protected boolean prepareReportData(String tableName, String[] templateResult, Map<String, Object> repParameters, Reporter reporter) throws Exception{
	  Parameter tableDef = (Parameter)m_params.get("table_def");
	  boolean isResultInDB = false;
	  if(tableDef != null){
		// prepare the table for retreiving the results of report's query
		isResultInDB = true;
		tempTableCleanup(tableName);
	  }
	  Connection con = null;
	  Statement stmnt = null;
	  String dbmsType = PWUtil.getPWConnectionType();
	  try {
		  // The connection is held until the finally block even when no work table is needed.
		  con = PWUtil.getPWConnection();
		  if(isResultInDB){
			  String createStatement = "CREATE TABLE " + tableName + tableDef.getRealValue();
			  createStatement += " {pss dbms_specific(" + "oracle" + ",0," + "NOLOGGING)}";
			  stmnt = con.createStatement();
			  try{
				  stmnt.executeUpdate(createStatement);
				  stmnt.close();
			  } catch (SQLException e){
				  stmnt.close(); stmnt = null;
				  if ((dbmsType.equals("oracle") && e.getErrorCode() == 955) ||
					  (dbmsType.equals("mssql") && e.getErrorCode() == 2714)){
					  // the table already exists - truncate it instead of creating a new one.
					  stmnt = con.createStatement();
			          // Reusing an existing table keeps its definition; rows left from an earlier
			          // run are removed by the truncate.
			          stmnt.executeUpdate("truncate table " + tableName);
					  stmnt.close();
				  } else {
					  // The connection is freed and nulled before rethrowing so the outer handler
					  // does not free it twice.
					  PWUtil.freePWConnection(con);
					  con = null;
					  throw e;  // standard exception handling.
				  }
			  }
			  // on Oracle, grant access to the temporary table
			  if(dbmsType.equals("oracle")){
				  createStatement = "grant select, insert, update, delete on " + tableName + " to  foresight";
				  stmnt = con.createStatement();
				  stmnt.executeUpdate(createStatement);
				  stmnt.close();
			  }
			  con.commit();
		  }
	  } catch(SQLException e){
		  if(stmnt != null){
			  stmnt.close();
		  }
		  if (con != null) {
			  PWUtil.freePWConnection(con);
		  }
		  throw e;
	  }
	  try{
		  if(isResultInDB)
			  m_params.put("table_name", tableName);

		  // Queries run in template order and m_cntAggr keeps the value from the last query that
		  // succeeded.
		  for(int i=0; i<templateResult.length; i++){
			  try{
				  if (templateResult[i].length() > 5) { // lines too short to be a query are skipped
					  String q = templateResult[i].trim();
		              reporter.executeReport(q);
		       	      m_cntAggr = reporter.getCntAggr();
				  }
			  }catch(SQLException exp){
				  // An error with no SQL state is always logged and rethrown.
				  if (exp.getSQLState() == null) {
					  ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520215", "Unable to process query or retrieve data of report.",
							  new Object[]{m_repId});
					  throw exp;
				  }

				  // Errors whose message lacks the history text are always rethrown. The history
				  // text becomes a HistoryException only on the last line with an empty state.
				  // Elsewhere it is ignored, or on the last line with state "ReportNotEmpty" it
				  // marks the report not empty.
				  if((i == (templateResult.length - 1) && exp.getSQLState().equals(""))||
					 (exp.getMessage().indexOf("Not enough history data for capacity planning") ==-1)){
					  ForesightLogger.log(ForesightLogger.CONFIG,
							  			  "2520224", "The query of the report " + m_repId + " is:" + templateResult[i],
							  			  new Object[]{m_repId, templateResult[i]}
					  );
					  // lack of history data for capacity planning is reported as a HistoryException
					  if(exp.getMessage().indexOf("Not enough history data for capacity planning")==-1){
						  throw exp;
					  }
					  else{
						  throw new HistoryException("Not enough history data for capacity planning");
					  }
				  }
				  else if(i == (templateResult.length - 1) && exp.getSQLState()!=null && exp.getSQLState().equals("ReportNotEmpty")){
					  // the last query of the template reports that the report is not empty
					  reporter.setIsEmpty(false);
				  }
			  }
		  }
		  boolean isEmpty = reporter.isEmpty();
		  // When results are not in a table, m_params entries fill only keys missing from
		  // repParameters, and the reporter's results and summary sentences are added for the
		  // generator.
		  if(!isEmpty && !isResultInDB){
			  for(String paramName : m_params.keySet()){
				  if (!repParameters.containsKey(paramName))
					  repParameters.put(paramName, m_params.get(paramName));
			  }
			  repParameters.put("ReportResult", reporter.getReportResults());
			  repParameters.put("SummarySentences", reporter.getSummarySentences());
		  }
		  return isEmpty;
	  } finally {
		  // table_name exists in m_params only while the queries run; it is removed here on every
		  // path.
		  if (con != null) {
			  PWUtil.freePWConnection(con);
		  }
		  if(isResultInDB)
			  m_params.remove("table_name");
	  }
  }

  /**
   * Builds string values for the generator keyed by parameter name; a later parameter with the
   * same name overwrites an earlier one.
   */
  public Map<String, Object> getParameterMap(){
	  Map<String, Object> reportParameters = new HashMap<String, Object>();
	  for(int i=0; i<m_paramList.size(); i++){
		  Parameter param = m_paramList.get(i);
		  String name = param.getName();
                  // Hour group parameters store a group id; "0" maps to "All" and any other id
                  // must be numeric and is resolved to the group's name.
                  if(name.startsWith("hour_group")){
                	  String hour_id = param.getRealValue();
                	  String hour_name = null;
                	  if(hour_id.equals("0"))
                		  hour_name = "All";
                	  else
                		  hour_name = HourGroups.getInstance().getNameById(Integer.parseInt(hour_id));
                	  reportParameters.put(name, hour_name);
                  } else {
                      // replace the % sign with "*" in convertible parameters
                      String value = param.isConvert() ? param.getRealValue().replace('%', '*') : param.getRealValue();
                      reportParameters.put(name, value);
                  }
	  }
		
	  ForesightLogger.log(ForesightLogger.DEBUG,
             	  		  "2520226", "Setting the value of the following report parameters: " + reportParameters.toString(),
             	  		  new Object [] {reportParameters}
	  );
	  return reportParameters;
  }
  
  /**
   * returns a hash of all reports (reportID-keys) that have parameters with FSRA_IS_DISPLAYABLE = 'T'
   * @param list
   * @return
   * @throws Exception
   */
  public static HashMap<String, String> getReportIsParam(ArrayList<Report> list) throws Exception{
	  // Report ids are concatenated straight into an IN list. Example: ids 3 and 7 give "3,7". An
	  // empty input list returns null, not an empty map.
	  HashMap<String, String> hash = new HashMap<String, String>(list.size());
	  String inStatement = "";
	  for(int i=0; i<list.size(); i++){
			Report report = list.get(i);
			String repID = report.getId();
			if(i == (list.size() - 1))
				inStatement += repID;
			else
				inStatement += (repID + ",");
	  }
      if(inStatement.length() == 0)
    	  return null;
      String query = "SELECT distinct FSRG_FSRP_ID " +
          "from PS_FSRA_REPORT_PARAMETERS ra, PS_FSRG_REPORT_PARAM_GROUPS rg, PS_FSPG_PARAMETER_GROUPS pg "+
          "where rg.FSRG_FSPG_ID = pg.FSPG_ID and pg.FSPG_FSRA_ID = ra.FSRA_ID and FSRA_IS_DISPLAYABLE = 'T' " + 
          "and FSRG_FSRP_ID in ("+inStatement+")";
      Connection con = null;
      Statement stmt = null;
      ResultSet rset = null;
      try{
    	  con = PWUtil.getPWConnection();
    	  stmt = con.createStatement();
    	  rset = stmt.executeQuery(query);
    	  while(rset.next()){
    		  // Keys are rebuilt from the integer column, so each report with at least one
    		  // displayable grouped parameter maps to "true"; reports without one are absent.
    		  hash.put(String.valueOf(rset.getInt(1)), "true");
    	  }
    	  rset.close();
    	  stmt.close();
    	  PWUtil.freePWConnection(con);
    	  con =null;
    	  return hash;
      } catch(Exception exp){
    	  // Statement and connection are released before rethrowing; the result set is left to the
    	  // statement close.
    	  if(stmt!=null)
    		  stmt.close();
          if(con!=null)
        	  PWUtil.freePWConnection(con);
          throw exp;
      }
  }
}
