/*
 * Confirms that the destination data source knows a server name by sending the "getServerIdByName"
 * request. Only the reply's error code and zero-row marker are read.
 */
package com.sydalia.portal.portlets.upgrade.v8tov85;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.portlets.upgrade.RequestProcessor;
import com.sydalia.portal.portlets.upgrade.UpgradeException;
import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;
import com.sydalia.portal.portlets.upgrade.Utils;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.wsinterface.WSResponse;

import java.text.MessageFormat;

import org.jdom.Element;

public class UpgradeServer {


    /**
     * Checks that the server is in the new I3 instance
     * @param destinationAdapterName
     * @param destinationDataSource
     * @param serverName
     * @throws UpgradeException
     * @throws DataSourceNotFoundException
     * @throws AdapterNotFoundException
     */
    public static void verifyServerName(String destinationAdapterName, Element destinationDataSource,
                                        String serverName) throws UpgradeException,
                                        DataSourceNotFoundException, AdapterNotFoundException {
        String serverNameRequest = RequestProcessor.getRequest("getServerIdByName");
        // The server name fills argument 0 of the request template.
        serverNameRequest = MessageFormat.format(serverNameRequest, serverName);


        WSResponse resData =
            Util.getDataFromWS(destinationAdapterName, AdaptersUtil.getAdapterDefaultAddress(destinationAdapterName),
                               AdaptersUtil.getDataSourceParameters(destinationAdapterName,
                                                                    destinationDataSource.getAttributeValue("name")),
                               serverNameRequest);
        String serverNameResponse = resData.getResponse();
        // A non-"0" error code raises a handled exception whose message ends with that code.
        if (! "0".equals(resData.getErrorCode())) {
            throw new UpgradeHandledException(Utils.getResource().get("server_retrieve_error") +
                                              resData.getErrorCode());
        }
        // Any reply without "affected-rows>0<" counts as found. The rows themselves are not read,
        // so a reply with two matching rows passes just like one with a single row.
        if (serverNameResponse.indexOf("affected-rows>0<") == -1) {
            return;// server Name found
        } 
        // For zero rows, the message names both the server and the data source it was looked up
        // in.
        throw new UpgradeHandledException(Utils.getResource().get("server_retrieve_not_found",
                                                                 new Object [] { serverName, destinationDataSource.getAttributeValue("name") }));
    }

    public UpgradeServer() {
        super();
    }
}
