/*
 * Runs an installation verification and reports the outcome as text lines. It first loads global
 * parameters from an XML file to confirm the infra database can be reached. Then, for each active
 * instance, it queries the PW install table and expects exactly one row with RESULT "1". Failures
 * are collected through addError in three parallel lists, and runIVP prints "+ SUCCESS" or "+
 * FAIL" followed by the collected messages. serverClassFunction writes the report to the request's
 * output stream, while run and main write it to System.out inside a logging thread group.
 */
package com.sydalia.db2.fp;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssIsDatabaseParams;
import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.db2.shared.Constants;
import com.sydalia.db2.shared.FpLoggers;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.NullOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public final class IvpMain implements ServerClassInterface,Runnable{

	private final static String pathSep=System.getProperty("file.separator");
	private static final long MIN_FP_DISK_SPACE_KB=100000;
	private final static String DB2_FOCAL_OUT="db2.focal.out";
	private static final long MAX_DB2_FP_JVM_LOG_FILE_SIZE_MB=10;
	/**
	 * Name of the predefined query in psud_is_queries.xml that lists the active instances; each
	 * result row must carry machine-name and instance-name children.
	 */
	private final static String ALL_INSTANCES_PRE_DEF_QUERY_NAME = "get-all-active-instances";
	
// messages holderd here and reported to the user in the response stream
	private ArrayList errMessages=new ArrayList();
	/**
	 * Kept parallel to errMessages, so index i in each of the three lists describes the same
	 * error.
	 */
	private ArrayList errMessagesParams=new ArrayList();
	private ArrayList errMessagesParamsCount=new ArrayList();
	/**
	 * Always equals the size of the three error lists, because addError is the only method that
	 * changes any of them.
	 */
	private int errCount=0;
	
	
	/**
	 * Run an IVP process, update the outputstream given
	 * with FAIL or SUCCESS at the end of the process.
	 *
	 */
	public void runIVP(PrintWriter printWriter){
		FpLoggers.mainLogger.config("-1","IVP Started", null);
		boolean success=false;
		boolean testComplete=false;
		boolean stopTest=false;
		try{
			// Starts true and is cleared by any failing check, so the report says SUCCESS only
			// when every check that ran passed.
			success=true;
			// The instance check reads per-instance parameters through GlobalParamsMgr, so it is
			// skipped when the init in the HSQL check failed.
			if (!stopTest){
				boolean i3fpHsqlCheck=getI3fpHsqlCheck();
				if (!i3fpHsqlCheck){
					success=false;
					stopTest=true;
				}
			}
			if (!stopTest){
				boolean instanceCheck=getInstancesCheck();
				if(!instanceCheck){
					success=false;
				}
			}
			
			
			testComplete=true;

		}catch (Throwable t){
			success=false;
			printWriter.println("+ FAIL");
			printWriter.println("+ 32400:Unable to complete IVP checks.Reason=%reason%.");
			printWriter.println("+ PARAM reason=Got Exception.");
			
			FpLoggers.mainLogger.severe("5200953", null, new Object[] {t.getMessage() }, t);
		}
		
		if (testComplete){
			if (success){
				printWriter.println("+ SUCCESS");
			}else{
				printWriter.println("+ FAIL");
				// Each error prints its message line and then its PARAM lines; errors added
				// without parameters have a count of 0, so their placeholder array is never
				// printed.
				for (int i=0;i<errCount;i++){
					printWriter.println((String)(errMessages.get(i)));
					int paramsCount=((Integer)(errMessagesParamsCount.get(i))).intValue();
					if (paramsCount>0){
						String[] paramsArray=(String[])(errMessagesParams.get(i));
						for (int j=0;j<paramsArray.length;j++){
							printWriter.println(paramsArray[j]);
						}
					}
				}
			}
		}
		// The PrintWriter has no autoflush, so without this flush the report could stay buffered
		// and never reach the stream.
		printWriter.flush();;
		if (success){
			FpLoggers.mainLogger.config("-1","IVP Ended successfully.", null);
		}else{
			// On failure, logs how many errors were collected rather than repeating each of them.
			FpLoggers.mainLogger.info("5201100",null,new Object[] {new Integer(errCount)});
		}
	}
	
	/**
	 * FP Implementation of ServerClassInterface 
	 */
    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		InputStream inpStream=data.getInputStream();
		OutputStream outStream = data.getOutputStream();
		EnhancedInputStream ein=new EnhancedInputStream(inpStream);
		// Keeps the request input open after it has been read to the end, because the same data
		// object's output stream is still used for the response.
		ein.setCloseInputOnEnd(false);
		ein.copyTo(new NullOutputStream());// discard the request input
		PrintWriter printWriter=new PrintWriter(outStream);
		runIVP(printWriter);
	 }

// private function for adding an error message + parameters if given.
	
	private void addError(String errMessage,String[] errParams){
		errMessages.add(errMessage);
		if (errParams!=null){
			errMessagesParams.add(errParams);
			errMessagesParamsCount.add(new Integer(errParams.length));
		}else{
			errMessagesParams.add(new String[]{"dummey"});
			errMessagesParamsCount.add(new Integer(0));
			
		}
		errCount++;
	}
	
	/**
	 * Checks the access to HSQL under the #IN#
	 * @return false- if Test Failure
	 */
	private boolean getI3fpHsqlCheck()
	{
		boolean result ;
		if (FpLoggers.mainLogFine){
			FpLoggers.mainLogger.fine("Checking access to #product-IN# #infra-db#");
		}
		try {
			// Loading global_params.xml under "db2.focal" serves as the access test; any Exception
			// from it counts as a failed check.
			GlobalParamsMgr.init("products/db2/conf/global_params.xml", "db2.focal");
			result=true;
		}catch (Exception rte){// got access problem
			result =false;
			FpLoggers.mainLogger.warning("5201102",null,null,rte);
		}
		if (!result){
			addError("+ 32403:Cannot access HSQL db in #IN#",null);
		}
		return result;
	}
	
	
	/**
	 * Checks the #PW# existence in all instances,
	 * @return false- if Test Failure
	 */
	private boolean getInstancesCheck()
	{
		// Returns false if any instance fails; each instance's errors are added separately, so one
		// report can list several instances.
		boolean result =true;;
		 try {
		        // get all the active instances
		        Document allInstancesDoc = PssIsDatabaseParams.execPredefinedQuery(null, -1,
		                "psud_is_queries.xml",
		                ALL_INSTANCES_PRE_DEF_QUERY_NAME, null, null, false,
		                FpLoggers.mainLogger, FpLoggers.mainLogFine);
		        if (FpLoggers.mainLogFine){
		        	FpLoggers.mainLogger.fine("IVP Instances List ="+"\n"+ XMLUtils.getFormattedDocString(allInstancesDoc));
		        }
		        // create rowset processor for al results
		        PssPwRowsetProcessor instancesRowset = new PssPwRowsetProcessor(allInstancesDoc);
		        Element instancesElement = instancesRowset.getRowsetResult();

		        // loop all active instances
		        Iterator instanceItr = instancesElement.getChildren("row").iterator();
		        while (instanceItr.hasNext()) {
		            Element rowElement = (Element) instanceItr.next();

		            String newHost = rowElement.getChild("machine-name").getText(); //$NON-NLS-1$
		            String newSid = rowElement.getChild("instance-name").getText();//$NON-NLS-1$
		            String normClusterID=null;
		            // This exception is caught by the outer catch, which records one generic error
		            // and stops checking the remaining instances.
		            if (  newHost == null || newSid == null) {
		                throw new PssInspectRunTimeException(
		                    "IvpMain:getInstancesCheck - Invalid query result, <machine-name> /<sid-name> elements not found!");//$NON-NLS-1$
		            }

		            if (FpLoggers.mainLogFine){
		            	 FpLoggers.mainLogger.fine("newHost="+newHost+", newSid="+newSid);//$NON-NLS-1$
		            }
		            
		            // query PW to check the install isntance table, if fails report to caller
		            try {
		                QueriesBuilder qb = new QueriesBuilder("pw", false); //$NON-NLS-1$
		                String preDefinedQueryName = "select_ivp_pw_install_for_instance"; //$NON-NLS-1$
		                // The instance's own norm_cluster_id overrides the query parameter, so the
		                // shared predefined query reads that instance's install row.
		                GlobalParams gp=GlobalParamsMgr.getParams(newHost,newSid);
		                normClusterID=gp.getParam("norm_cluster_id");
		                
		                // prepare select statement (override the norm cluster id)
		                Hashtable overides = new Hashtable();
		                overides.put("norm_cluster_id",normClusterID);
		                
		                qb.addPreDefinedRequest( "select_ivp_pw_install_for_instance" , //$NON-NLS-1$
		                        "select_ivp_pw_install_for_instance" , null, null, "psud_pw_queries.xml", null, //$NON-NLS-1$
		                        overides, null);
		                Document resultDoc = qb.runRequestInFocal();
		                if (FpLoggers.mainLogFine){
		                	FpLoggers.mainLogger.fine("PW Query Result Document:\n"+XMLUtils.getFormattedDocString(resultDoc));
		                }
		               
			            PssPwRowsetProcessor  ivpRowset=new  PssPwRowsetProcessor(resultDoc);
			            boolean queryOk=false;
			            // Passes only when the result has exactly one row whose RESULT is "1"; for
			            // example, zero rows or RESULT "0" adds error 032411 with the sid, the
			            // host and gp.id().
			            if (ivpRowset.getAffectedRows()==1){
			            	Element singleRowElement=ivpRowset.getFirstRow();
			                String resultString = ivpRowset.getResultTagString(singleRowElement, "RESULT"); //$NON-NLS-1$
			                if (resultString.equals("1")){
			                	queryOk=true;
			                }
			                
			            }
			            if (!queryOk){
			            	result =false;
			            	addError("+ 032411:The installation of the #UD# instance %sid%(%host%) did not complete successfully. Some #PW# tables are not initialized correctly. From the &lt;i3_root&gt; directory on the server with the #UD# #FP#, run ' products/db2/bin/pss_fp_install_instance.sh/bat %instance_id% ' to complete the installation." ,
				    			 new String[] {"+ PARAM sid="+newSid,"+ PARAM host="+newHost,"+ PARAM instance_id="+gp.id()});
			            }
		               
		            } catch (RetrieverException re) {
		            	result =false;
		            	addError("+ 032400:Unable to complete IVP checks.Reason=%reason%.",
		            			new String[] {"+ PARAM reason=Got Exception during #PW# install tables check"});
		            	FpLoggers.mainLogger.warning("5000972", null,new Object[] { newSid, newHost },re);
		                   
		            }
		        }
		    } catch (Throwable t) {
		    	result =false;
		    	FpLoggers.mainLogger.warning("5200953", null, new Object[] {t.getMessage() }, t);
		    	addError("+ 032400:Unable to complete IVP checks.Reason=%reason%.",
		    			new String[] {"+ PARAM reason=Got Exception during instance check"});
		    }
		 
		 
		 
		return result;
	}
	
	
	/**
	 * FP Implementation for Runnable
	 */
	public void run() {
		// Standalone run; the report goes to standard output instead of a request stream.
		runIVP(new PrintWriter(System.out));
	}
	
	public static void main(String[] args)
	{
		// Runs the IVP in a new thread inside this logging thread group, so its log output carries
		// the db2.focal and FP context.
		ThreadGroup pssThreadGroup = new  LogThreadGroupExtension("db2.focal", Constants.DB2_PRODUCT_CODE, "FP", null,"UD");//$NON-NLS-1$
        new Thread( pssThreadGroup, new IvpMain()).start();	
	}
}
