/*
 * Runs DB6_DIAG_GET_SYSTEM_BASICS against the configured SAP system and returns its SCHEMANAME
 * export wrapped in OWNER tags. The SAP SID is read only for fine-level logging, and a failed call
 * is logged and rethrown as a SapBiException.
 */
package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;

/**
 * This class will return the SchemaOwner for a given SAP system.
 */
public class GetSchemaOwner {

    public String getSchemaOwner(Parameters parameters) throws SapBiException {
        SapBiUtil.logger.fine("In getSchemaOwner");
        String sapSid = parameters.getSapSID();
        SapBiUtil.logger.fine(sapSid);

        FunctionModuleHandler fm_handler = new FunctionModuleHandler(parameters);
        try {
        fm_handler.connect("DB6_DIAG_GET_SYSTEM_BASICS");
        fm_handler.execute();
        } catch(Exception e) {
        	SapBiUtil.logger.severe("2330000",null, new Object[]{"GetSchemaOwner",e.getMessage()},e);
            throw new SapBiException("Unable to retrieve data from the BI system. Check the log for more details.");

        }
        // Read only after execute succeeds, since the export is filled by that call.
        String owner = fm_handler.get_string("SCHEMANAME");
        SapBiUtil.logger.fine("Owner: ");
        return "<OWNER>" + owner + "</OWNER>";
    }

}
