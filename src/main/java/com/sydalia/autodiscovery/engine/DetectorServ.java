/*
 * Serves a request to run one detector and writes its result string back to the caller. The
 * request body is read as properties; the raw text is kept for logging and is sent on as the
 * detector input. The user, password and server name are registered in the shared ServersSettings
 * singleton before the run. The server id comes from the request or from a database lookup by
 * proxy and server name.
 */
package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.ADSession;
import com.sydalia.autodiscovery.client.ADSessionFactory;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.I3Util;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.logger.Level;

import java.io.InputStream;
import java.util.Properties;

/**
 * This class is used in order to run a detector and return its result.
 * 
 */
public class DetectorServ extends AdRequestRedirectToMain
{

    
    @Override
    public void doWork(ServerClassDataInterface clientData, Integer proxyId) throws Exception
    {
        // Declared before the try so the catch block can still log the request text, with the
        // password masked.
        StringBuffer stringBuffer = new StringBuffer();
        // The previous wrapper flag is saved here and restored after the try/catch; because the
        // catch takes every Throwable, the restore runs on both the success and the failure path.
        boolean isInfraSessionEnabled = I3Util.enableInfraSessionWrapper();
        try
        {
            InputStream inputStream = clientData.getInputStream();
            Properties properties = StringUtils.getInputStreamProperties(inputStream,stringBuffer);

            ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE,"DetectorServ has received request to activate a detector with the follwing data: " + maskPassword(stringBuffer), null);

            // The first argument is 5 * 60 * 1000 = 300000.
            ADSession session = ADSessionFactory.createADSession(5 * 60 * 1000L, 0L);

            String targetServerName = (String) properties.get("target-host");
            String user = (String) properties.get("user");
            String password = (String) properties.get("password");
            String serverName = (String) properties.get("server-name");

            // The OS type is always "unix" here; addServer keeps an existing entry for this name
            // unless the new settings differ from it.
            ServerSettings credentials = new ServerSettings(serverName, "unix", user, password);
            ServersSettings.getInstance().setServerSettings(credentials);

            // Here we will get the server id from the properties if given there. otherwise we will extract it from the
            // server name
            String receivedServerId = (String) properties.get("server-id"); 
            Integer serverId;
            // A non-numeric server-id makes Integer.valueOf throw, and the catch below turns that
            // into a log entry.
            if (receivedServerId != null)
            {
                serverId = Integer.valueOf(receivedServerId);
            }
            else
            {
                 serverId =  DbServer.loadByProxyAndName(DbProxy.loadById(proxyId, true), serverName, false, true).getId();
            }
                
            // With no target-host property, the detector targets the server named by server-name.
            if (targetServerName == null)
            {
                targetServerName = serverName;
            }
            String result = session.getLegacyDetectorResult(serverId, targetServerName, clientData.getServiceId(), stringBuffer
                    .toString(),false);
            session.close();
            clientData.getOutputStream().write(result.getBytes(ADConfig.getADConfig().getI3ListenerSessionI3Encoding()));
        }
        catch (Throwable trowable)
        {
            // On failure nothing is written to the output stream, so the caller receives an empty
            // response.
            ADLogger.focalLogger.log(Level.SEVERE,"1005141",new Object[] {clientData.getServiceId(),maskPassword(stringBuffer)},trowable);
        }
        I3Util.setEnableInfraSessionWrapper(isInfraSessionEnabled);
    }

    private static String maskPassword(StringBuffer buffer)
    {
        // The (?m) flag makes ^ and $ match at each line, so "user root\npassword abc" becomes
        // "user root\npassword *****"; a line must start with "password " to be masked.
        return buffer.toString().replaceAll("(?m)^password .*$", "password *****");
    }
 }
