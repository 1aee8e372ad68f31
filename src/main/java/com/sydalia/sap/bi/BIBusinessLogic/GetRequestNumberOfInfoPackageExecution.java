/*
 * Finds the request number that a process-chain run produced for a given InfoPackage, and wraps it
 * in requestNumber XML tags. getRequestNumber stores the chain, the log ID, the InfoPackage and a
 * new handler in fields, then retrieveRequestNumber uses them to call
 * RSPC_API_CHAIN_GET_PROCESSES. It then scans the returned process list. If the call fails or no
 * matching process exists, it logs the problem and throws a SapBiException.
 */
package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;

public class GetRequestNumberOfInfoPackageExecution {

    private String infoPackage = null;
    private String processChain = null;
    private String processChainLogID = null;
    private FunctionModuleHandler fmHandler = null;

    public String getRequestNumber(Parameters parameters) throws SapBiException {
        infoPackage = parameters.getParamByKey("InfoPackage");
        processChain = parameters.getParamByKey("ProcessChain");
        processChainLogID = parameters.getParamByKey("ProcessChainLogID");
        fmHandler = new FunctionModuleHandler(parameters);
        return toXMLString(retrieveRequestNumber());
    }

    /**
     * Relies on the fields set by getRequestNumber, so it needs that method to run first.
     */
    public String retrieveRequestNumber() throws SapBiException {

        String requestNumber = "";
        try{
	        fmHandler.connect("RSPC_API_CHAIN_GET_PROCESSES");
	        fmHandler.send_parm("I_CHAIN", processChain);
	        fmHandler.send_parm("I_LOGID", processChainLogID);
	        fmHandler.execute();
        } catch (Exception e) {
            SapBiUtil.logger.severe("2330000",null, new Object[]{"RSPC_API_CHAIN_GET_PROCESSES",e.getMessage()},e);
            throw new SapBiException("Unable to retrieve data from the BI system. Check the log for more details.");
        }

        String[] fieldNameArr = { "TYPE", "VARIANTE", "INSTANCE" };
        RecordSet sapRs = fmHandler.table_to_record_set("E_T_PROCESSLIST",fieldNameArr);

        // Takes the first row whose TYPE is LOADING and whose VARIANTE equals the InfoPackage,
        // both compared without regard to case. Its INSTANCE becomes the request number, and later
        // matches are ignored.
        for(int i=0; i<sapRs.getRowsNr(); i++) {
            if(sapRs.getObject(i, 0).toString().equalsIgnoreCase("LOADING")
                    && sapRs.getObject(i, 1).toString().equalsIgnoreCase(infoPackage)) {
                requestNumber = sapRs.getObject(i, 2).toString();
                break;
            }
        }

        // An empty result, whether from no match or an empty INSTANCE, is treated as not found.
        if(requestNumber.length()<1){
        	String msg = "Cannot find matching Request Number for Chain '"+processChain+"' and Log ID '"+processChainLogID+"'. BAPI used: '"+"RSPC_API_CHAIN_GET_PROCESSES"+"'";
            SapBiUtil.logger.severe("2330000",null, new Object[]{"GetRequestNumberOfInfoPackageExecution.getRequestNumber",msg});
            throw new SapBiException(msg);
        }
        return requestNumber;
    }

    private String toXMLString(String content) {
        return "<requestNumber>" + content + "</requestNumber>";
    }
}
