/*
 * Runs a scheduled job that sends the is-algorithm-start request and records the outcome in a job
 * history entry. runTask checks its preconditions in order and returns at the first one that
 * fails: the installation must be found by a predefined query, the license must be valid, and a pw
 * connection must be obtainable. Only then does it create the job history, send the request, read
 * rc and output from the reply, and mark the job finished or failed.
 */
package com.sydalia.pw.scheduler;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.license.LCClient;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.util.HashMap;

import org.jdom.Document;

public class AlgoScheduler extends ReusableTask {
    
    /**
     * Serves both as the default for rc and as the failure marker, so a reply without an rc
     * element counts as a failure, just like one reporting -1.
     */
    private static final int RC_ERROR = -1;
    
    public static void main(String args[])
    {
        try {
            // Runs the task once directly, without a scheduler. By the constructor's parameter
            // names, this is weekday 2, hour 4, zero minutes and seconds, 1 unit of WEEKS, alarm 8
            // and timeout -1.
            AlgoScheduler sa = new AlgoScheduler(2,
                    4, 0, 0, "WEEKS", 1, 8, "SmarTune", -1);
            sa.runTask();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }      
    }
    
    public AlgoScheduler(int weekday, int hour,
            int mintues, int seconds,
            String timeUnits, int numUnits,
            int alarmId,
            String threadGroup,
            int timeout) {
        super(weekday, hour, mintues, seconds,
                timeUnits, numUnits, alarmId, threadGroup,
                timeout);
    }
    
    public void runTask () 
    {
        
        Logger logger = LogService.loadLogger("com.sydalia.pw.scheduler", null, "PW", "FP", null, null, false, null, InstanceServersController.getInstance());
        
        /* check that the installation exists and has a valid license */
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("installation_code", "FP");
        param.put("product_code", "IS");
        Document doc = null;
        QueriesBuilder qb;
        try {
            qb = new QueriesBuilder("hsql",true);                        
            qb.addPreDefinedRequest("1", "GetExistenceOfInstallationByProdAndInstallCode", "in_in_predefined_queries.xml", new MetaDataBuilder(1,0,10000), param, null);                        
            doc = qb.sendRequestToFocal();        
            
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "2000021", null, null, e);
            return;            
        }
        
        // EXIST in the first row equal to 0 means the installation is absent; the task then ends
        // without logging or a job history entry.
        if (doc.getRootElement().getChild("rowset").
                getChild("row").getChildText("EXIST").equals("0"))
            return; 
        try {
            // The empty branch lets a valid license fall through, while an invalid one is logged
            // and ends the task.
            if (new LCClient("IS", "FP", "LST").isValid()){
            }
            else {
                logger.severe("2000022", null, null);
                return;
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "2000023", null, null, e);
            return;           
        }
        
        
        
        Connection conn;
        ConnectionManager cm = null;
        try {            
            cm = ConnectionManager.getInstance();
            conn = cm.getConnection("pw");           
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "2000024", null, null, e);
            return;            
        }
        
        JobHistory jh = null;
        
        // job group
        try {
            // m_jobGroup comes from the superclass; unlike the other failure paths, execution
            // continues past this catch.
            jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "N/A");
        }
        catch (Throwable e) {
            try {
                cm.freeConnection(conn);
            }
            catch (Exception ee) {
            }
            logger.log(Level.SEVERE, "2000025", null, null, e);            
        }
        int rc, outputCount;
        // invoke IS Algorithm
        try {            
            ClientData cd = new ClientData(null, null);
            ClientRequestor cr = new ClientRequestor("is-algorithm-start", "/product_n_code/IS/FP");
            cd = cr.sendAndReceive(cd);            
            doc = cd.getReturnedXml();
            /* Get RCs and output counter */
            rc = RC_ERROR;
            outputCount = 0;            
            
        }
        catch (Throwable e) {
            try {
                cm.freeConnection(conn);
            }
            catch (Exception ee) {
            }
            logger.log(Level.SEVERE, "2000026", null, null, e);
            return;
        }
        
        // Each value is parsed only when present. A reply with rc 0 and output 120 finishes the
        // job with 120 rows, while a reply with no rc keeps -1 and fails the job. A non-numeric
        // value lands in the catch, which frees the connection but does not stop the task.
        try {            
            String sRc = doc.getRootElement().getChildText("rc");
            if (sRc != null) {
                rc = Integer.parseInt(sRc);                
            }
            String sOutput = doc.getRootElement().getChildText("output");
            if (sOutput != null) {
                outputCount = Integer.parseInt(sOutput);                
            }
        }
        catch (Throwable th) {
            try {
                cm.freeConnection(conn);
            }
            catch (Exception ee) {
            }
        }
        
        try {
            jh.setRowsProcessed(outputCount);
            if(rc == RC_ERROR) {
                jh.updateJobFailed("Error in Algorithm process, chack insight's log");
            }
            else
                jh.finishJob();
        }
        catch (Throwable e) {
            logger.log(Level.SEVERE, "2000027", null, null, e);
            try {cm.freeConnection("pw", conn);}catch (Exception e1) {}
            return;
        }
        try {            
            cm.freeConnection("pw",conn);            
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "2000028", null, null, e);            
        }
    }
    
    
}
