package com.sydalia.insight.associateInstance.client;

import com.sydalia.insight.associateInstance.util.CAssocIdentifiers;
import com.sydalia.insight.associateInstance.util.CAssociateUtil;
import com.sydalia.insight.associateInstance.util.CassociateError;
import com.sydalia.shared.util.logger.Logger;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Client side of instance association: collects identifiers for the current process and publishes
 * them as a pair of files (association file, then OK-file) in the association directory for a
 * server to pick up.
 */
public class CAssociateClient
{
    /*
 /---
 /-- Descr: create an association between current process to given instance-id.
 /-- Recibes: int <instance-id>
 /-- returns: String - null if OK, or in case of bad instance-id: the function
 /--                   returns instance-id-ident.
 /---
 */
    public String setInstId (int iInstId)
    {
        // Each setter hands off to the shared identifier holder, so values accumulate until
        // associateReset clears them; the returned string is null on success or the name of the
        // rejected identifier.
        return m_assocIdentifiers.setInstId(iInstId);
    }

    /*
 /---
 /-- Descr: creating current instance with given pid (as an identifier for associations)
 /-- Recibes: int <pid>
 /-- returns: String - null if OK, or in case of bad pid: the function
 /--                   returns pid-ident.
 /---
 */
    public String setPid (int iPid)
    {
        return m_assocIdentifiers.setPid(iPid);
    }
    /*
  /---
  /-- Descr: creating current instance with given parent-pid (as an identifier for associations)
  /-- Recibes: int <pid>
  /-- returns: String - null if OK, or in case of bad pid: the function
  /--                   returns parent-pid-ident.
  /---
  */
    public String setParentPid (int iPPid)
    {
        return m_assocIdentifiers.setParentPid(iPPid);
    }
    /*
  /---
  /-- Descr: creating current instance with given user (as an identifier for associations)
  /-- Recibes: String <user>
  /-- returns: String - null if OK, or in case bad user-name: the function
  /--                   returns user-ident.
  /---
  */
    public String setUser (String strUser)
    {
        return m_assocIdentifiers.setUser(strUser);
    }
    /*
  /---
  /-- Descr: creating current instance with given p-name (as an identifier for associations)
  /-- Recibes: String <process-name>
  /-- returns: String - null if OK, or in case bad process-name: the function
  /--                   returns pname-ident.
  /---
  */
    public String setPName (String strPName)
    {
        return m_assocIdentifiers.setPName(strPName);
    }
    /*
  /---
  /-- Descr: creating current instance with given p-cmd (as an identifier for associations)
  /-- Recibes: String <process-cmd>
  /-- returns: String - null if OK, or in case bad process-cmd: the function
  /--                   returns pcmd-ident.
  /---
  */
    public String setPCmd (String strPCmd)
    {
        return m_assocIdentifiers.setPCmd(strPCmd);
    }
    /*
  /---
  /-- Descr: creating current instance with given p-cwd (as an identifier for associations)
  /-- Recibes: String <process-cwd>
  /-- returns: String - null if OK, or in case bad process-cwd: the function
  /--                   returns pcwd-ident.
  /---
  */
    public String setPCwd (String strPCwd)
    {
        return m_assocIdentifiers.setPCwd(strPCwd);
    }
    /*
  /---
  /-- Descr: creating current instance as a child of parent-instance-id
  /-- Recibes: boolean - to set this instance as a child or not..
  /-- returns: String - null if OK, or in case of bad value-mean: the function
  /--                   returns child-flag-ident.
  /---
  */
    public String setChildFlag (boolean boolChild)
    {
        return m_assocIdentifiers.setChildFlag(boolChild);
    }
    /*
  /---
  /-- Descr: creating current instance with a custom-ident (as an identifier for associations)
  /-- Recibes: String <custom-ident>
  /--         String <custom-ident-value>
  /---
  */
    public void setCustomIdent (String strIdent, String strValue)
    {
        // No return value, so a bad custom identifier is not reported to the caller here.
        m_assocIdentifiers.setCustomIdent(strIdent, strValue);
    }

    /**
     * Cap on association files already waiting in the directory; past it, new associations are
     * refused instead of piling up.
     */
    private static final int iDefaultMaxWaitingFiles = 50;
    private int m_iMaxWaitigFiles = iDefaultMaxWaitingFiles;

    public int getMaxWaitigFiles ()
    {
        return m_iMaxWaitigFiles;
    }
    public void setMaxWaitigFiles (int iMaxWaitigFiles)
    {
        // Zero or negative input falls back to the default of 50, so the cap can never be disabled
        // or become zero.
        m_iMaxWaitigFiles = (iMaxWaitigFiles > 0) ? iMaxWaitigFiles : iDefaultMaxWaitingFiles;
    }

    private CAssociateUtil m_assocUtil = null;
    private CAssocIdentifiers m_assocIdentifiers = null;
    private CassociateError m_assocErrorAndLog = null;

    /**
     * The error logger is installed statically on CAssocIdentifiers, so every identifier holder in
     * the process logs through the logger of the most recently built client.
     */
    public CAssociateClient (String strLocalI3Root, Logger logger)
    {
        // Logger: if given - will use this logView, or to std-out if not defined.
        // can set later also.
        m_assocErrorAndLog = new CassociateError(logger);

        if (m_assocErrorAndLog != null)
        {
            CAssocIdentifiers.setErrorLogger(m_assocErrorAndLog);
        }

        m_assocUtil = new CAssociateUtil(strLocalI3Root);
        m_assocIdentifiers = new CAssocIdentifiers();
    }

    public void setLog2StdOut (boolean bLog2StdOut)
    {
        if (m_assocErrorAndLog != null)
        {
            m_assocErrorAndLog.setLog2StdOut(bLog2StdOut);
        }
    }


    /*
   /---
   /-- Descr: creating current instance-id ,and only that, (as an identifier for associations),
   /--        and create a new association file
   /-- Recibes: int <instance-id> (must be positive)
   /-- returns: int - return-code (0=OK , negative-value = error-code, and error-msg.
   /---
   */
    public int associateReset (int iInstId)
    {
        // Return codes: 0 success, negative error; -1 bad input or write failure, -4 from the
        // validity check.
        int rc = 0;

        try
        {
            // The validity check runs first because every later step needs the logger, the util
            // object and an installed Insight instance.
            if ((rc = assocClientValidityChecking()) != 0)
            {
                m_assocErrorAndLog.logMsg(rc, "Association-client validity-check failed - cannot continue!");
                return rc;
            }

            // Check parameters validity:
            if (iInstId <= 0)
            {
                rc = -1;
                m_assocErrorAndLog.logMsg(rc, "Instance-id identifier illegal value!");
                return rc;
            }


            // reset previous identifers:
            m_assocIdentifiers.identifiersReset();

            // Set identifiers:
            setInstId(iInstId);


            //  Dumpping client-association into the association-dir
            if ((rc = dumpClientAssociation()) == 0)
            {
                // Client association is in creation-association.
                return 0;
            }
            else
            {
                m_assocErrorAndLog.logMsg(rc, "Failed creating client-association.");
                return rc;
            }
        }
        catch (Exception e)
        {
            m_assocErrorAndLog.logMsg(e);
            return -1;
        }
    }

    /*
/---
/-- Descr: create a process association, and create a new association file.
/-- Recibes: none
/-- returns: int - return-code (0=OK , negative-value = error-code, and error-msg.
/---
*/
    public int associateProcess ()
    {
        try
        {

            int rc = 0;

            // Identifiers set earlier through the public setters are sent as they stand; nothing
            // is reset here, unlike associateReset.
            if ((rc = assocClientValidityChecking()) != 0)
            {
                m_assocErrorAndLog.logMsg(rc, "Association-client validity-check failed - cannot continue!");
                return rc;
            }


            // Instance-id is mandatory for all client-association
            if (m_assocIdentifiers.getInstId() == null || m_assocIdentifiers.getInstId() == "" )
            {
                rc = -1;
                m_assocErrorAndLog.logMsg(rc, "Instance-id identifier is mandatory for client-association!");
                return rc;
            }

            // The instance-id test repeats the check above, which has already returned if it
            // failed, so in practice this whole condition is never true.
            if ((m_assocIdentifiers.getInstId() == null || m_assocIdentifiers.getInstId() == "" )

                    && (m_assocIdentifiers.getPName() == null || m_assocIdentifiers.getPName() == "" )
                    && (m_assocIdentifiers.getPCmd() == null || m_assocIdentifiers.getPCmd() == "" )
                    && (m_assocIdentifiers.getPCwd() == null || m_assocIdentifiers.getPCwd() == "" )
                    && (m_assocIdentifiers.getUser() == null || m_assocIdentifiers.getUser() == "" )
                    && (m_assocIdentifiers.getParentPid() == null || m_assocIdentifiers.getParentPid() == "" ))
            {
                // MUST have at least one process-identifier !!!
                rc = -1;
                m_assocErrorAndLog.logMsg(rc, "Required at least one process-identifier (other than child-flag) for client-association!");
                return rc;
            }


            //  Dumpping client-association into the association-dir
            if ((rc = dumpClientAssociation()) == 0)
            {
                // Client association is in creation-association.
                return 0;
            }
            else
            {
                m_assocErrorAndLog.logMsg(rc, "Failed creating client-association.");
                return rc;
            }
        }
        catch (Exception e)
        {
            m_assocErrorAndLog.logMsg(e);
            return -1;
        }
    }


    // private methods:
    /*
     /---
     /-- Descr: validity checking for client-association
     /-- Recibes: none
     /-- returns: int : 0=OK , negative = error (with LogMsg-error).
     /--               if not initialized - we use System.out.println,
     /--               because no logger is available !!!
     /---
    */
    private int assocClientValidityChecking ()
    {
        // Returns -4 both when the client is not set up and when no Insight instance exists; the
        // first case prints to stdout because the logger cannot be relied on.
        int rc = 0;
        if ((m_assocErrorAndLog != null) && (m_assocUtil != null))
        {
            // Refuses to write association files when no Insight instance is installed, so no
            // server would ever consume them.
            if (! m_assocUtil.anyInsightInstance())
            {
                rc = -4;
                m_assocErrorAndLog.logMsg(rc, "Association-client cannot work if Insight-OS is not installed!");
                return rc;
            }
            // Association-client is OK.
            return 0;
        }
        else
        {
            // Association-lib is not suppose to run !!!
            rc = -4;
            System.out.println("Association-client-lib is not initialized properly!");
            return rc;
        }

    }

    /*
    /---
    /-- Descr: build association-file-name - based on instance-id and current GMT seconds.
    /-- Recibes: String <instance-id>
    /-- returns: String - the association-files-names.
    /---
   */
    private long last_msec = 0;
    private long same_msec_cnt = 0;

    /**
     * Returns a name built from the instance id plus GMT epoch seconds and a counter of calls
     * within that second, e.g. seconds 1700000000 with a third call gives suffix "1700000000_2".
     */
    private String getAssociateFileName (String strInstId)
    {

        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar calendar = Calendar.getInstance( tz );
        // Despite the name this is seconds, not milliseconds: the division by 1000 drops the
        // millis.
        long msec = calendar.getTimeInMillis()/1000 ;
        if ( msec == last_msec )
        {
            // Repeated calls in the same second get increasing counters so file names stay
            // distinct; the counter is per client object and not synchronized.
            same_msec_cnt++;
        }
        else
        {
            last_msec = msec;
            same_msec_cnt =0;
        }

        return CAssocIdentifiers.getClientInstIdRootName(strInstId,msec+"_"+same_msec_cnt);
    }


    /*
    /---
    /-- Descr: write identifers of current association in 2 files:
    /--         association-file , association OK-file
    /-- Recibes: none
    /-- returns: int - 0=OK, negative=error-code(and error-call)
    /---
   */
    private int dumpClientAssociation ()
    {
        int rc = 0;

        // A negative result is an error; a non-negative one is the count of files already waiting,
        // checked against the cap next.
        if ( (rc = m_assocUtil.assocDirHandling(true)) < 0)
        {
            m_assocErrorAndLog.logMsg(rc, "Failed handling client-association dir.");
            return rc;
        }
        else
        {
            // Too many waiting files suggests no server is consuming them, so writing stops
            // instead of filling the directory.
            if (rc >= m_iMaxWaitigFiles)
            {
                rc = -1;
                m_assocErrorAndLog.logMsg(rc, "Too many client-association-files - check if association-server is down!");
                return rc;
            }
            // write association files
            String strClientRootName = getAssociateFileName(m_assocIdentifiers.getInstId());
            String strClientFileFPath = m_assocUtil.getClientFilePath(strClientRootName + CAssociateUtil.getAssocFileExt());
            if ( (rc = m_assocIdentifiers.writeIdentifiersToClientFile(strClientRootName, strClientFileFPath)) != 0)
            {
                m_assocErrorAndLog.logMsg(rc, "Failed creating client-association-file - "+strClientFileFPath);
                return rc;
            }

            String strClientFileOKFPath = CAssocIdentifiers.replaceFileExt(strClientFileFPath, CAssociateUtil.getAssocFileOKExt());
            // The OK-file is written only after the association file succeeds; it marks the
            // association file as complete. If it fails, the association file is left without its
            // OK-file.
            if ( (rc = CAssocIdentifiers.writeEmptyFile(strClientFileOKFPath)) != 0 )
            {
                m_assocErrorAndLog.logMsg(rc, "Failed creating client-association OK-file - "+strClientFileOKFPath);
                return rc;
            }
            // else ... OK. Client creates an association !!!
        }
        return 0;
    }

}
