/*
 * Checks that the destination web service lists an instance whose INSTANCE_ID_IN_PROXY and
 * APPTIER_ID both equal the given ids. It returns quietly on a match. A failing error code, a
 * zero-row reply or a list without the pair each end in an UpgradeHandledException.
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
import java.util.List;

import org.jdom.Element;

public class UpgradeInstance {

    public static void verifyInstanceUpgradeFromDataSource(String destinationAdapterName,
                                             Element destinationDataSource,
                                             String apptierId, String instanceId) throws UpgradeException,
            DataSourceNotFoundException,
            AdapterNotFoundException {
        String instanceApptierRequest = RequestProcessor.getRequest("getInstancesList");
        // The "getInstancesList" template receives Boolean.TRUE as its only argument.
        instanceApptierRequest = MessageFormat.format(instanceApptierRequest, Boolean.TRUE);
        WSResponse resData =
                Util.getDataFromWS(destinationAdapterName,
                                   AdaptersUtil.getAdapterDefaultAddress(destinationAdapterName),
                                   AdaptersUtil.getDataSourceParameters(destinationAdapterName,
                                                                        destinationDataSource.getAttributeValue("name")),
                                   instanceApptierRequest);
        String instanceApptierResponse = resData.getResponse();
        // On a non-"0" error code, the raw reply text is appended to the localized error message.
        if (!"0".equals(resData.getErrorCode())) {
            throw new UpgradeHandledException(Utils.getResource().get("instance_apptier_retrieve_error ") +
                                              resData.getResponse());
        }
        // "affected-rows>0<" marks a reply with no rows, and it is reported with the same
        // not-found message as an unmatched pair.
        if (instanceApptierResponse.indexOf("affected-rows>0<") > -1) {
            throw new UpgradeHandledException(Utils.getResource().get("instance_apptier_retrieve_not_found", new Object [] { apptierId, instanceId }));
        }
        // the instance list exists, check the instanceId and the apptierId are in it
        Element response = Util.getElementFromString(instanceApptierResponse);
        // Assumes the parsed reply has a "rowset" child whose "row" children each describe one
        // instance.
        List <?> rows = response.getChild("rowset").getChildren("row");
        for (Object row: rows) {            
            Element instanceRow = (Element)row;
            Element instance = instanceRow.getChild("INSTANCE_ID_IN_PROXY");
            Element apptier = instanceRow.getChild("APPTIER_ID");
            // Skips rows that lack either child or differ in either value. Both ids must match in
            // the same row, so an instance id found only beside another apptier id does not count.
            if (instance == null || 
                !instanceId.equals(instance.getValue()) || apptier == null|| 
                ! apptierId.equals(apptier.getValue())) {
                continue;
            }
            return;// we find the line, so we don't need to continue
        }
        // Reached only when no row matched both ids.
        throw new UpgradeHandledException(Utils.getResource().get("instance_apptier_retrieve_not_found", new Object [] { apptierId, instanceId }));
    }
}
