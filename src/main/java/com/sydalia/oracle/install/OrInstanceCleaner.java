/*
 * Removes what the install put into an Oracle instance by running one agent script per method over
 * ClientRequestor. or-remove-schema-user is sent the schema user named in OrCollectorData, and
 * or-uninstall-sys-obj targets the sys objects. Both build a line-based SYSDBA input from the
 * shared data and log a copy with the password masked. They send it to the agent at the configured
 * host and I3 listener port and throw if ErrorsHandler finds an error in the reply. Otherwise they
 * return the message derived from that reply. Neither method depends on the other having run.
 */
package com.sydalia.oracle.install;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class OrInstanceCleaner
{
    private final VersionUpdateLogger logger = VersionUpdateLogger.getLogger();
    /**
     * Every request reads its host, SID, ports, credentials and home from this object at call
     * time.
     */
    private OrCollectorData oracleData;

    public OrInstanceCleaner(OrCollectorData oracleData)
    {
        this.oracleData = oracleData;
    }

    /**
     * On success, returns the message text ErrorsHandler derives from the filtered reply. An error
     * in the reply throws an exception with that same text instead.
     */
    public String removeSchemaUser() throws Exception
    {
        logger.fine("Removing schema user");

        String respStr; // the response from the agent's script

        int i3ListenerPort = oracleData.getI3ListenerPort();
        String host = oracleData.getHost();
        String sid = oracleData.getSid();
        int oracleListenerPort = oracleData.getListenerPort();
        String dbaUser = oracleData.getDbaUser();
        String dbaPassword = oracleData.getDbaPassword();
        String schemaUser = oracleData.getSchemaUser();
        String oracleHome = oracleData.getHome();

        //set the parameters that will be sent to the agent
        String input = "SYSDBA" + "\n" +
                "HOST " + host + "\n" +
                "SID " + sid + "\n" +
                "PORT " + oracleListenerPort + "\n" +
                "DBA_USER " + dbaUser + "\n" +
                "DBA_PASS " + dbaPassword + "\n" +
                "SCHEMA_USER " + schemaUser + "\n" +
                "ORACLE_HOME " + oracleHome + "\n";

        // Identical to input except that the password is masked. Only this copy goes to the config
        // log.
        String displayInput = "SYSDBA" + "\n" +
                "HOST " + host + "\n" +
                "SID " + sid + "\n" +
                "PORT " + oracleListenerPort + "\n" +
                "DBA_USER " + dbaUser + "\n" +
                "DBA_PASS " + "***password***" + "\n" +
                "SCHEMA_USER " + schemaUser + "\n" +
                "ORACLE_HOME " + oracleHome + "\n";

        Object[] params = {"or-remove-schema-user", displayInput};

        logger.config("5004060", params);

        InputStream is = new ByteArrayInputStream(input.getBytes());

        ClientData clientData = new ClientData(is);

        //executing the script
        ClientRequestor requestor = new ClientRequestor("or-remove-schema-user", host, i3ListenerPort);
        ClientData resp = requestor.sendAndReceive(clientData);
        InputStream returnedStream = resp.getReturnedInputStream();
        respStr = CommonProcedures.inputStreamToString(returnedStream);

        logger.config("5004061", respStr);

        //check if the agent's script reported an error
        String filtredRespStr = ErrorsHandler.retStrToMsgStr(respStr);
        String msg = ErrorsHandler.msgStrToMsg(filtredRespStr);
        if (ErrorsHandler.isErrorMsgStr(filtredRespStr))
        {
            throw new Exception(msg);
        }

        logger.fine("Removing schema user - done");
        return msg;
    }

    /**
     * Builds the same request shape as removeSchemaUser, minus the SCHEMA_USER line, and returns
     * the reply message on success.
     */
    public String uninstallSysObjects() throws Exception
    {
        logger.fine("Removing sys objects");

        int i3ListenerPort = oracleData.getI3ListenerPort();
        String host = oracleData.getHost();
        String sid = oracleData.getSid();
        int oracleListenerPort = oracleData.getListenerPort();
        String dbaUser = oracleData.getDbaUser();
        String dbaPassword = oracleData.getDbaPassword();
        String oracleHome = oracleData.getHome();

        //set the parameters that will be sent to the agent
        String input = "SYSDBA" + "\n" +
                "HOST " + host + "\n" +
                "SID " + sid + "\n" +
                "PORT " + oracleListenerPort + "\n" +
                "DBA_USER " + dbaUser + "\n" +
                "DBA_PASS " + dbaPassword + "\n" + "ORACLE_HOME " + oracleHome + "\n";

        // Masked copy of input, used only for logging.
        String displayInput = "SYSDBA" + "\n" + "HOST " + host + "\n" +
                "SID " + sid + "\n" +
                "PORT " + oracleListenerPort + "\n" +
                "DBA_USER " + dbaUser + "\n" +
                "DBA_PASS " + "***password***" + "\n" + "ORACLE_HOME " + oracleHome + "\n";

        Object[] params = {"or-uninstall-sys-obj", displayInput};

        logger.config("5004060", params);

        InputStream is = new ByteArrayInputStream(input.getBytes());

        ClientData clientData = new ClientData(is);

        //executing the script
        ClientRequestor requestor = new ClientRequestor("or-uninstall-sys-obj", host, i3ListenerPort);
        ClientData resp = requestor.sendAndReceive(clientData);
        InputStream returnedStream = resp.getReturnedInputStream();
        String respStr = CommonProcedures.inputStreamToString(returnedStream);

        logger.config("5004061", respStr);

        //check if the agent's script reported an error
        String filtredRespStr = ErrorsHandler.retStrToMsgStr(respStr);
        String msg = ErrorsHandler.msgStrToMsg(filtredRespStr);
        // As in removeSchemaUser, an error from the script becomes an exception instead of a
        // return value.
        if (ErrorsHandler.isErrorMsgStr(filtredRespStr))
        {
            throw new Exception(msg);
        }

        logger.fine("Removing sys objects - done");
        return msg;
    }
}
