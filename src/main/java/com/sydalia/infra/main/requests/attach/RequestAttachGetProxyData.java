/*
 * Answers a main server that wants to attach to this proxy by checking that the attach is allowed
 * and returning the proxy's attach data as XML. The main's host and port are read from the request
 * parameters. They are checked against the proxy database information, and pending uninstall
 * action items are checked when the database is ready. The response then gets the proxy database
 * information, the login method and an encryption flag. Last comes either version information or a
 * not-main marker, depending on whether this server is a main server.
 */
package com.sydalia.infra.main.requests.attach;

import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.encryption.EncryptionSettings;
import com.sydalia.infra.main.core.attach.ProxyDbInformation;
import com.sydalia.infra.main.core.attach.ProxyLoginMethod;
import com.sydalia.infra.main.core.attach.ProxyVersionInformation;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Returns the proxy data needed by a main that attaches to this proxy.
 * 
 */
public class RequestAttachGetProxyData implements InterfaceRequestXml {

    final public static String REQUEST_TYPE = "attach-get-proxy-data";
    /**
     * Name of the empty element added to the response in place of version information when this
     * server is not a main server.
     */
    final public static String NOT_MAIN = "not-main";
    /**
     * Name of the element whose text is "true" or "false" to tell the attaching main which
     * encryption is current.
     */
    public static final String NEW_ENCRYPTION = "new-encryption";
    
    @Override
    public void doWork(Element requestXml, Element responseXml) throws Throwable {
    
        Parameters parameters = ParametersXml.produce(requestXml);
        // Host and port identify the attaching main; they are passed both to the allow check and
        // to the returned database information.
        String attachingMainName = parameters.getParameterValue("host", true);
        int attachingMainPort = parameters.getParameterValueAsInteger("port", true);
        
        // if already attached to same main and trying again - allow
        ProxyDbInformation.verifyAllowedOnProxy(attachingMainName, attachingMainPort);
        
        // The main-thread flag is switched on and straight back off here, so it stays off through
        // the checks below unless the main-server branch sets it again.
        MainThread.setMainThread(true);

        MainThread.setMainThread(false);
        
        // pending action items can only be checked once the db is ready
        if (PmdbManager.getInstance().isReady()) {
            // Throws when any uninstall action item is still pending, so the response below is
            // never built in that case.
            verifyActionItems();
        }

        // Appended in a fixed order: database information, login method, encryption flag, then the
        // main-server part.
        responseXml.addContent(new ProxyDbInformation(attachingMainName, attachingMainPort, false).toXml());
        responseXml.addContent(new ProxyLoginMethod().toXml());
        responseXml.addContent(getIsNewEncrytion());
        
        // Main server
        if (MainInformation.isMainServer()) {
            // The flag is turned on again only on a main server, just before its version
            // information is added.
            MainThread.setMainThread(true);
            responseXml.addContent(new ProxyVersionInformation().toXml());
        } else {
            responseXml.addContent(new Element(NOT_MAIN));
        }
    }

    
    /**
     * Builds the encryption-flag element: its text is "true" only when the current encryption
     * version string starts with the checked prefix, and "false" for any other value.
     */
    private Element getIsNewEncrytion() throws PssInternalException {
        EncryptionSettings encryptionSettings = new EncryptionSettings();
        String currentEncryptionVersion = encryptionSettings.getCurrentEncryption();
        
        Element ret = new Element(NEW_ENCRYPTION);
        if ( currentEncryptionVersion.startsWith("_EncryptI3_D_")) {
            // new encryption algorithm
            ret.setText("true");
        } else {
            ret.setText("false");
        }
        return ret;
    }
    
    
    /**
     * Checks that there are no pending uninstall action items
     * 
     * @throws PssInternalException 
     */
    private void verifyActionItems() throws PssInternalException {
        // Pending items are narrowed to those from an uninstall; other pending items do not block
        // the attach.
        ActionItems items = ActionItems.getPendingItems();
        items = items.filterByOrigin(ActionItemOrigin.UNINSTALL);
        
        // An empty filtered list means nothing blocks, so the method returns without throwing.
        if (items.getSize()== 0)
            return;
        
        InfraException e = new InfraException(null, "must complete " + "uninstall" + " action items before");
        // The error carries the server name of the installed database and a fixed error number so
        // the caller can report which server still needs its uninstall finished.
        e.setParameter("server", RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb().getServer().getName());
        e.setErrorNumber(11739);
        throw e;
    }


    @Override
    public InputStream getReturnedStream() throws Throwable {
        // No stream is returned; the whole answer is in the response XML.
        return null;
    }

}
