package com.sydalia.insight.associateInstance.server;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.record.InsightCollectorRecord;
import com.sydalia.insight.agents.collector.record.RecordFieldData;
import com.sydalia.insight.associateInstance.util.CAssocIdentifiers;
import com.sydalia.shared.util.logger.Logger;

/**
 * Process-wide singleton on the collector side: starts one association server and matches
 * collector records to instance ids.
 */
public class InsightAssociations
{
    /*
    /---
        Descr: An interface with collector intrafce - one concrete instance
        -----
        0. getAssocServerInstance - make sure there is only one instance !!!
        1. Start association-server
        2. in current cycle == in interval: get association
        3. foreach collector-record:
            match - association data to process without instId
            fill processRecord data
    ---
    */

    private static InsightAssociations me = null;

    /**
     * Sticky error flag shared by every entry point: once set, assocStart and the validity check
     * refuse all further work.
     */
    private static boolean m_bErrorFlag = false;
    public static void setErrors (boolean bFlag)
    {
        m_bErrorFlag = bFlag;
    }
    public static boolean anyErrors ()
    {
        return m_bErrorFlag;
    }


    private static Logger m_logger = null;

    private CAssociateServer m_collectorAssociateServer = null;

    public static InsightAssociations getAssocServerInstance ()
    {
        // The null check is not synchronized, so concurrent first calls could each create an
        // instance.
        if (me == null)
        {
            me = new InsightAssociations ();
            AppLogger appLogger = new AppLogger("insight.agents.collector.association_server");
            // A constructor never returns null, so this branch cannot run; m_logger is always set
            // on first creation.
            if (appLogger == null)
            {
                setErrors(true);
                System.out.println("Failed creating logger: insight.agents.collector.association_server");
            }
            else
            {
                m_logger = appLogger.getOriginalLogger();
                m_logger.config("-1", "Insight-Associations instance was created!", null);
            }
        }
        return me;
    }


    /**
    /------------ --------------------------------------------------------
    /-- PUBLIC functions - to start association server thread, and
    /--                   call for getAssociations and matchProcessToAssociation.
    /----------------------------------------------------------------------
    */

    /*
/---
/-- Descr: start the-server - to monitor for client-association files.
/-- Recibes: string - Insight-ROOT
/-- returns: int - 0=OK, (error in errors-Flag)
/---
*/
    public int assocStart (String strLocalI3Root)
    {
        int rc = 0 ;
        try {
            // m_logger is static and set only in getAssocServerInstance; calling this on an
            // instance obtained another way would throw here.
            m_logger.fine("association-server I3Root: "+strLocalI3Root);

            if (anyErrors())
            {
                return  -1;
            }


            // Only one server per singleton; a second start is rejected without setting the error
            // flag.
            if (m_collectorAssociateServer != null)
            {
                rc = -1 ;
                m_logger.severe("-1","Association-server already started - can start only once!", null);
                return rc;
            }

            m_collectorAssociateServer = new CAssociateServer(strLocalI3Root, m_logger);
            if (m_collectorAssociateServer == null)
            {
                setErrors(true);
                rc = -1 ;
                m_logger.severe("-1","Error creating Association-server instance!", null);
                return rc;
            }

            m_logger.config("-1", "Association-server instance was created!", null);

            // set maxStartWait-sec for server:
            long lMaxStartWaitSec = ((InsightConfigurationManager)(BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())).getCollectorConfig().getAssocServerStartMaxWaitSec();
            m_collectorAssociateServer.setMaxStartWaitSec(lMaxStartWaitSec);

            // set sleep-Msec for server:
            long lAssocServerSleepMsec = ((InsightConfigurationManager)(BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())).getCollectorConfig().getAssocServerSleepMsec();
            m_collectorAssociateServer.setSleepMsec(lAssocServerSleepMsec);


            if ((rc = m_collectorAssociateServer.assocServerStart()) != 0)
            {
                setErrors(true);
                rc = -1 ;
                m_logger.severe("-1","Error starting the Association-server!", null);
                return rc;
            }

            m_logger.config("-1", "Association-server instance is started!", null);

            // Fetches associations once right after start so the first collection cycle can match.
            if ( (rc = assocGetAssociations()) == 0)
            {
                return 0;
            }
            else
            {
                setErrors(true);
                rc = -1 ;
                m_logger.severe("-1","Error getting associations!", null);
                return rc;
            }
        } catch (Exception e)  {
            setErrors(true);
            m_logger.severe("-1",e);
            return -1;
        }
    }
    /*
 /---
 /-- Descr: tell the-association-server to fetch associations.
 /-- Recibes: none
 /-- returns: int - 0=OK, (error in errors-Flag)
 /---
    */
    public int assocGetAssociations ()
    {
        int rc = 0;
        try {

            if ((rc = assocValidityChecking()) != 0)
            {
                return rc;
            }

            // An empty association store still counts as success; records simply get no match.
            if (! m_collectorAssociateServer.anyServerAssocExist())
            {
                // no new client-association - still work ok, but get nothing.
                return 0;
            }

            if (m_collectorAssociateServer.assocGetAssociations() == 0)
            {
                return 0;  // OK
            }
            else
            {
                setErrors(true);
                rc = -1 ;
                m_logger.severe("-1", "Error getting current-associations from Association-server!", null);
                return rc;
            }
        } catch (Exception e)  {
            setErrors(true);
            m_logger.severe("-1",e);
            return -1;
        }
    }

    /*
/---
/-- Descr: match the process of a collector-record to an association,
/          and set the matched instance-id into the record.
/-- Recibes: InsightCollectorRecord - the collector-record
/-- returns: int - 0=OK, negative=error (error in errors-Flag)
/---
  */
    public int assocMatchProcess (InsightCollectorRecord record)
    {

        int rc = 0;
        try
        {
            // Records whose spec has no instance-id field are skipped silently.
            RecordFieldData fieldDataInstId = record.getFieldDataByName(CAssocIdentifiers.getInstIdIdent());
            if (fieldDataInstId == null)
            {
                // don't need to alarm or log ... control-variable existence should be tested
                // in initialization of processSpecs.
                return 0;
            }

            // if already matched - reset. otherwise will always matched.
            record.setRecordFieldData(fieldDataInstId, new Integer(0));

            if ((rc = assocValidityChecking()) != 0)
            {
                return rc;
            }

            if (! m_collectorAssociateServer.anyServerAssocExist())
            {
                // no new client-association - still work ok, but get nothing.
                return 0;
            }


            // First, check existence of pid, parent-pid - which are quite unique ...

            Integer intInstId = null;

            String strIdent = CAssocIdentifiers.getPidIdent();
            RecordFieldData fieldDataPid = record.getFieldDataByName(strIdent);
            // Assumes the record always has pid and parent-pid fields; if one is missing the null
            // field throws and the catch sets the sticky error flag.
            Integer intPid = (Integer)fieldDataPid.getFieldValue();
            if (intPid != null)
            {
                intInstId = m_collectorAssociateServer.assocMatchPid(intPid, strIdent);
            }

            // Parent pid is tried only when the pid gave no match, so a pid match takes priority.
            if (intInstId == null)
            {
                strIdent = CAssocIdentifiers.getParentPidIdent();
                fieldDataPid = record.getFieldDataByName(strIdent);
                intPid = (Integer)fieldDataPid.getFieldValue();
                if (intPid != null)
                {
                    intInstId = m_collectorAssociateServer.assocMatchPid(intPid, strIdent);
                }
            }

            if (intInstId != null)
            {
                //  can use matched association.
                fieldDataInstId.setFieldValue(intInstId, fieldDataInstId.getValueType(), fieldDataInstId.isIdentifier());

                m_logger.fine(getMatchedProcessPrintData(intInstId, record));

                // DEBUG May Delete ...
                DEBUG_SetPidWithAssociatedInstId(record, intInstId);

                return 0;
            }

            boolean bOK = false;

            CAssocIdentifiers assocProcessIdentifiers = new CAssocIdentifiers();

            // Fallback when pids do not match: copy every record field by tag name into a fresh
            // identifier set and match on all of them.
            RecordFieldData[] fields = record.getFields();
            for (int i=0 ; i < fields.length ; i++)
            {
                strIdent = fields[i].getDictDef().getTagName();
                String strIdentValue = fields[i].getFieldValueAsString();
                assocProcessIdentifiers.setIdent(strIdent,strIdentValue);
                if (strIdentValue != null)
                {
                    bOK = true;
                }
            }

            // Clears the custom identifier in the copied set before matching.
            assocProcessIdentifiers.setCustomIdent(null,null);

            // A record with no values at all is logged at severe but returns 0, and the error flag
            // is not set.
            if (! bOK)
            {
                // for case of no identifier-values at all: log only, still return OK.
                rc = 0;
                m_logger.severe("-1","error retrieving collector-record data!", null);
                return rc;
            }

            rc = m_collectorAssociateServer.assocMatch(assocProcessIdentifiers);
            // assocMatch returns the instance id when positive, 0 for no match, negative for an
            // error.
            if ((rc > 0) )
            {
                // match returns instanceId, 0 if no match, or negative error !
                //  can use matched association.
                int iInstId = rc;

                fieldDataInstId.setFieldValue(new Integer(iInstId), fieldDataInstId.getValueType(), fieldDataInstId.isIdentifier());

                m_logger.fine(getMatchedProcessPrintData(iInstId, record));

                // DEBUG May Delete ...
                DEBUG_SetPidWithAssociatedInstId(record, iInstId);

                return 0;
            }

            if ( rc == 0 )
            {
                return 0;
            }
            else
            {
                // A matching error is logged and returned but does not set the sticky error flag,
                // unlike an exception.
                m_logger.severe("-1","error matching-association to collector-record!", null);
                return rc;
            }


        } catch (Exception e)  {
            setErrors(true);
            m_logger.severe("-1",e);
            return -1;
        }
    }

    // DEBUG - hook for testing purpose, does nothing:
    private void DEBUG_SetPidWithAssociatedInstId (InsightCollectorRecord record, Integer intInstId)
    {
    }

    // returns a string that logs the data of matched-process (into fine-level).
    private String getMatchedProcessPrintData (int iInstId, InsightCollectorRecord record)
    {
        String strProcessData = "Matched InstdId="+iInstId + " for process:    ";

        String strIdent;
        RecordFieldData[] fields = record.getFields();
        for (int i=0 ; i < fields.length ; i++)
        {
            strIdent = fields[i].getDictDef().getTagName();
            String strIdentValue = fields[i].getFieldValueAsString();
            // Tildes in values are shown as spaces in the log line.
            String strPrintVal = (strIdentValue == null) ? "null" : strIdentValue.replace('~',' ');
            strProcessData += strIdent + "="+ strPrintVal + " , ";
        }

        return strProcessData;
    }

    /*
/---
/-- Descr: validity checking for all assoc-server APIs
/-- Recibes: none
/-- returns: int : 0=OK , negative = error (with LogMsg-error).
/---
*/
    private int assocValidityChecking ()
    {
        int rc = 0;
        // A failure found here sets the sticky flag, so one missing or stopped server disables
        // every later call.
        if (anyErrors())
        {
            return  -1;
        }
        if (m_collectorAssociateServer == null)
        {
            setErrors(true);
            rc = -1 ;
            m_logger.severe("-1","null Association-Server - shouldn't happen!!!", null);
        }
        else if (! m_collectorAssociateServer.isRunning())
        {
            setErrors(true);
            rc = -1 ;
            m_logger.severe("-1","Association-Server is not running - shouldn't happen!!!", null);
        }
        return rc;
    }



}
