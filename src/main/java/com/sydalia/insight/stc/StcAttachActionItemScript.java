/*
 * Runs SQL statements one by one from an XML file chosen by database type, printing progress lines
 * to standard output. main sets the static tech-filter flag from the command line before building
 * the instance. When the flag is set, the constructor loads the tech codes that have live
 * instances, and DoQueries skips any statement whose tech attribute is not in that set. The first
 * failing statement stops the run after a failure block that gives its position.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
* STC attach action scripts
*/
public class StcAttachActionItemScript {
   
    //retrive techs filter
    HashSet techs = new HashSet(); //techs
    /**
     * Static and set by main before construction, because the constructor reads it to decide
     * whether to load techs.
     */
    static boolean isTechsFilter = false;
	
	
	public static void main(String[] args) {
		
       for (int i=0;i<args.length;i++) {
            // Only the pair "-TechsFilter true" turns filtering on; the i++ skips the consumed
            // value, and all other arguments are ignored.
            if (i+1<args.length) {
               if (args[i].equals("-TechsFilter") && args[i+1].equals("true")) {
                   isTechsFilter = true;
                   i++;
               }
            }
       }
            
		StcAttachActionItemScript s = new StcAttachActionItemScript();
		s.DoQueries();
	} // main
		
    /**
     * Constructor
     *
     */
    StcAttachActionItemScript() {
        // When filtering, a failed load aborts construction, so DoQueries never runs without a
        // loaded tech set.
        if (isTechsFilter && !LoadTechs())
            throw new IllegalStateException("Failed to load techs");
    }
    
    /**
	 * Load techs.
	 * @return true if success, false otherwise
	 */
	private boolean LoadTechs() {
		// Lists the distinct tech codes, among the three named ones, that have at least one
		// instance not marked deleted.
		String sql = new String(
			"SELECT DISTINCT INCE_INTE_CODE TECH_CODE FROM PS_INCE_INSTANCE "+
				"WHERE INCE_INTE_CODE in ('WW', 'JE', 'DN') AND INCE_PW_DELETED='F'");

	    //No limit for range or cursor
	    Document dbResponse;
	    try{			
			dbResponse = QueryUtil.execSingleFreeQuery(
		    	"1",
		        sql,
		        null,
		        -1,
		        -1,
		        0,
		        "IS",
		        true,
		        true);
			
		} catch (InsightException insightExcep) {
			// If loading fails, the set stays empty or partly filled, and the constructor fails on
			// the false return value.
			PsiLog.logError(new PsiLogMsg("3010040"), insightExcep);
			return false;
		}
		PsiLog.printXmlDoc (PsiConstants.PSI_STC_FINE, dbResponse, true);
			
		//Extract Query Results
		int errorCode = QueryUtil.getQueryErrorCode(dbResponse);
		int dbErrorCode = QueryUtil.getQueryDbErrorCode(dbResponse);
		// A positive application or database error code counts as failure even though no exception
		// was thrown.
		if ((errorCode > 0) || (dbErrorCode > 0)) {
			PsiLog.logDebug (PsiConstants.PSI_STC_FINE, new PsiLogMsg("3010040"));
			return false;
		}
		
		int rowCnt = QueryUtil.rowCount(dbResponse);
		
		// No rows leaves the set empty yet returns true, so with filtering on every statement is
		// then skipped.
		if (rowCnt > 0) {		
		    Element rootElem = dbResponse.getRootElement();
		    Element rowsetElem = rootElem.getChild("rowset");
		    List rows = rowsetElem.getChildren("row");

		    for (Iterator itr = rows.iterator(); itr.hasNext();) {
			    Element rowElem = (Element) itr. next ();

			    String techCode = rowElem.getChildText("TECH_CODE");
				techs.add(techCode);
			}
		}
		
		return true;
	} // LoadTechs
	
	private void DoQueries() {

        Document doc=null;
        try {
            String strDBType = QueryUtil.getDBType(); // oracle or mssql
            String STCQueriesFileName =
                  strDBType.equalsIgnoreCase("oracle")?
                         PsiConstants.STC_ORACLE_ATTACH_STATEMENTS_FILE_NAME:
                         PsiConstants.STC_MSSQL_ATTACH_STATEMENTS_FILE_NAME;
            SAXBuilder builder=new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Any failure reading or parsing the file is logged and rethrown, which ends the run.
            doc = builder.build(new FileInputStream(STCQueriesFileName));
        } catch (Exception psiexc) {
       		PsiLog.logError(new PsiLogMsg("3010261"), psiexc);
       		throw new IllegalStateException("Failed to load statements file", psiexc);
        }
        
		List rows = doc.getRootElement().getChildren();
		int numStatments = rows.size();
		int countStatments = 0;
		for (Iterator itr = rows.iterator(); itr.hasNext(); ) {
			Element row = (Element) itr. next ();
			// Each child element of the root holds one statement as its text; element names are
			// not checked.
			String sql = row.getText();
			// The counter advances before the filter check, so skipped statements still count
			// toward progress.
			countStatments++;
			//skip statements whose tech has no instance
		      if (isTechsFilter)
		      {
		        // With filtering on, every statement element must carry a tech attribute, because
		        // getAttribute's result is used directly.
		        if (! techs.contains(row.getAttribute("tech").getValue()))
		            continue;
		      }
			// No bind variables are passed here. The first failure prints a block with its 1-based
			// position and returns, so the final "+100 100" line is never printed.
			if (!QueryStatement(sql, null)) {
				System.out.print ("+FAIL-RESOURCE\n");
				System.out.print ("+1727: Failed to run statement.\n");
				System.out.print ("+PARAM numStatement="+String.valueOf(countStatments)+"\n");
				return;
			}
				
			System.out.print ("+PROGRESS\n");			
			// Integer percentage of statements seen so far, e.g. 3 of 8 gives 300/8 = 37.
			System.out.print ("+"+String.valueOf(100*countStatments/numStatments)+" 100\n");

			System.out.print ("========\n");
		}

		System.out.print ("+PROGRESS\n");			
		System.out.print ("+100 100\n");

		System.out.print ("========\n");
	}
	
	/**
	 * Success depends only on the exception and the two error codes; the returned rows are not
	 * read.
	 */
	private boolean QueryStatement(String sql, List bindvars) {
		if (bindvars!=null)		
			PsiLog.logDebug (PsiConstants.PSI_STC_FINE, "QueryStatement: sql=\""+sql+"\" bindvars:"+bindvars.toString());
		else
			PsiLog.logDebug (PsiConstants.PSI_STC_FINE, "QueryStatement: sql=\""+sql+"\" ");

		//No limit for range or cursor
		Document dbResponse;
		try{
			
			dbResponse = QueryUtil.execSingleFreeQuery(
		    	"1",
		        sql,
		        bindvars,
		        -1,
		        -1,
		        0,
		        "IS",
		        true,
		        true);
			
		} catch (InsightException insightExcep) {
			PsiLog.logError(new PsiLogMsg("3010040"), insightExcep);
			return false;
		}
		PsiLog.printXmlDoc (PsiConstants.PSI_STC_FINE, dbResponse, true);
			
		//Extract Query Results
		int errorCode = QueryUtil.getQueryErrorCode(dbResponse);
		int dbErrorCode = QueryUtil.getQueryDbErrorCode(dbResponse);
		if ((errorCode > 0) || (dbErrorCode > 0)) {
			PsiLog.logDebug (PsiConstants.PSI_STC_FINE, new PsiLogMsg("3010040"));
			return false;
		}
		
		int rowCnt = QueryUtil.rowCount(dbResponse);
		
		if (rowCnt > 0) {		
		}
		
		return true;
	} // QueryStatement
	
	
} // class
