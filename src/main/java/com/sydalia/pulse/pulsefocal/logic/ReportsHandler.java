package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.Bulk;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQConfig;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQManager;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.time.PsDateFormat;

/**
 * Queues report bulks to a multi-threaded queue with regular and urgent lanes.
 */
public class ReportsHandler
{
    /**
     * The object locker.
     */
    protected Object rhTasksLock = new String("Reports Handler Lock");
    
    /**
     * Multi threaded queue that iterates Bulks from nodes as they are being performed. 
     */
    protected MTQManager m_mtqManager;

    /**
     *  The multi threaded queue that handles the reports
     * @return MultiThreaded Queue
     */
    public MTQManager getMtqManager()
    {
        return m_mtqManager;
    }

    /**
     * set multi threaded queue that handles the reports
     *
     * @param mtqManager
     */
    public void setMtqManager(MTQManager mtqManager)
    {
        this.m_mtqManager= mtqManager;
    }
    
    /**
     * Creates the multi threaded queue from the reports handler settings.
     * @throws PssException
     */
    public void init() throws PssException
    {
        // All queue sizes, bulk sizes, timeouts and thread counts come from the Util settings.
        // Urgent handling is always enabled.
        try{
            int maxElements       = Util.reportsHandlerMTQmaxElements;
            boolean urgentSupport = true;
            int regularBulkSize   = Util.reportsHandler_regular_bulk_size;
            long regularBulkTimeout=Util.reportsHandler_regular_bulk_timeout;
            int regularThreadPoolLimit=Util.reportsHandler_regular_threads_number;
            int urgentBulkSize    = Util.reportsHandler_urgent_bulk_size;
            long urgentBulkTimeout= Util.reportsHandler_urgent_bulk_timeout;
            int urgentThreadPoolLimit=Util.reportsHandler_urgent_threads_number;
            MTQConfig mtqConfig   = new MTQConfig(maxElements, urgentSupport, regularBulkSize, urgentBulkSize, 
                                                            regularBulkTimeout, urgentBulkTimeout, 
                                                            regularThreadPoolLimit, urgentThreadPoolLimit);
            ReportsHandlerTaskFactory reportsHandlerTaskFactory = new ReportsHandlerTaskFactory(this);
            m_mtqManager = new MTQManager(mtqConfig, reportsHandlerTaskFactory);
        }
        catch(Exception e){
            // Any setup failure is rethrown as a PssException with code 96002.
            throw new PssException(96002, "RequestHandler:init ", "Error initializing Alerts FocalPoint Reports Handler:" + e.getMessage());
        }
    }//method init
    
    
    /**
     * inform client requests to add report. 
     * These requests are delegated to multi threaded queue handling according the priority - is_urgent
     *
     * @param bulk
     * @param urgent
     *
     * @return true if the report was handled, or false otherwise (if mtq is full)
     */
    public boolean addReports(Bulk bulk, boolean urgent)
    {
        try{
            FocalController.rLogger.finer("3570094: adding report with is_urgent = " + urgent + " at " + PsDateFormat.format(Util.getCurrentTime()));
            // Any exception from handle is treated as a full queue. The report is not kept, and
            // false is returned so the caller knows.
            m_mtqManager.handle(bulk, urgent);
            FocalController.setReportsHandlerQueueStatus("QUEUE_AVAILABLE"); 
            return true;
        }
        catch(Exception ex){
            String status = FocalController.getReportsHandlerQueueStatus();
            // Identity comparison. It matches because both sides use the same interned literal,
            // and it keeps the full-queue warning to the first transition only.
            if(status == "QUEUE_AVAILABLE"){ // meaning this is the first time we change status to full.
                FocalController.rLogger.log(LogServices.INFO, "3570095");
            }
            FocalController.setReportsHandlerQueueStatus("QUEUE_FULL");
            return false;
        }
    }//method addReports

    /**
     * Ending routine. Closing MTQ.
     * 
     * @throws PssException whenever there's a failure to kill the MTQ
     */
    public void shutdown() throws PssException
    {
        try
        {             
            // stop informs queue
            m_mtqManager.clear();
            m_mtqManager.shutdown();
        }
        catch(Exception e)
        {
            // Failures are rethrown as a PssException with code 96003.
            throw new PssException(96003, "RequestHandler:shutdown ", "Error shuting down Alerts FocalPoint Reports Handler:" + e.getMessage());
        }
    }
    
    /**
     * @return the reports handler tasks lock 
     */
    public Object getRhTasksLock()
    {
        return rhTasksLock;
    }    
    
}//class ReportsHandler
