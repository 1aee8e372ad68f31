/*
 * Resolves an application tier's id from its name within an environment. It queries the
 * destination adapter's web service and cuts the id out of the reply text.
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

public class UpgradeApptier {
    
    public static String getApptierIdFromDataSource(String destinationAdapterName, Element destinationDataSource, String apptierName, String envId) throws UpgradeException, DataSourceNotFoundException, AdapterNotFoundException {

        // MessageFormat fills the stored request template's placeholders with apptierName as {0}
        // and envId as {1}.
        String apptierIdRequest = MessageFormat.format(RequestProcessor.getRequest("getAppTierIdByEnvironmentAndName"), apptierName, envId);

        // The request goes to the adapter's default address, using the parameters registered under
        // the destination data source's name.
        WSResponse resData =
            Util.getDataFromWS(destinationAdapterName, AdaptersUtil.getAdapterDefaultAddress(destinationAdapterName),
                AdaptersUtil.getDataSourceParameters(destinationAdapterName, destinationDataSource.getAttributeValue("name")),
                apptierIdRequest);

        // Any error code other than "0" ends the lookup with an UpgradeException that carries the
        // code.
        if (!"0".equals(resData.getErrorCode())) {
            throw new UpgradeException(resData.getErrorCode());
        }
        String apptierResponse = resData.getResponse();
        
        if (!"0".equals(resData.getErrorCode()))
        {
            throw new UpgradeHandledException(Utils.getResource().get("apptier_retrieve_error") + resData.getErrorCode());
        }
        // A reply that reports zero affected rows means no tier of that name exists in the
        // environment. The error names both the tier and envId.
        if (apptierResponse.indexOf("affected-rows>0<") > -1) {
            throw new UpgradeHandledException(Utils.getResource()
                .get("apptier_retrieve_not_found",new Object[]{ apptierName , envId }));
        }

        // The id is the text between the first <APPTIER_ID> tag and the first </APPTIER_ID> tag,
        // so "<APPTIER_ID>42</APPTIER_ID>" gives "42".
        int startApptierId = apptierResponse.indexOf("<APPTIER_ID>");
        int endApptierId = apptierResponse.indexOf("</APPTIER_ID>");
        return apptierResponse.substring(startApptierId + "<APPTIER_ID>".length(), endApptierId);
    }

}
