/*
 * Resolves an InfoCube name to a generated program name through two table lookups, and returns it
 * wrapped in programName XML tags. The first lookup reads WIPROGID from RSDCUBELOC for the cube,
 * and the second feeds that ID into RSSGTPDIR to read PROGNAME. If either lookup gives nothing, an
 * error is logged and a SapBiException is thrown.
 */
package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.GetTable;

import java.util.Iterator;

public class GetProgramNameForInfoCube {
    public String getProgramName(Parameters parameters) throws SapBiException {
        String infoCube = parameters.getParamByKey("InfoCube");

        // RSDCUBELOC -> WIPROGID
        String[] selectList = {"WIPROGID"};
        String[] wherePredicates = {"INFOCUBE LIKE '" + quoteLiteral(infoCube) + "'"};
        GetTable table = new GetTable(parameters.getConnectionParams(),
                                      "RSDCUBELOC",
                                      selectList,
                                      wherePredicates);
        Iterator<String[]> iter = table.iterator();

        String programID = "";
        // Only the first returned row is used. An empty result leaves programID as "" and triggers
        // the exception below.
        if (iter.hasNext()) {
            programID = iter.next()[0].trim();
        }

        if(programID.length()<1){
        	String msg = "Cannot find Program ID of InfoCube '"+infoCube+"'";
        	SapBiUtil.logger.severe("2330000",null, new Object[]{"GetSIDForInfoPackage",msg});
            throw new SapBiException(msg);
        }

        // RSSGTPDIR: UNI_IDC25 -> PROGNAME
        String[] selectList1 = {"PROGNAME"};
        // The program ID found above is the key for this second lookup, so it must run after the
        // first.
        String[] wherePredicates1 = {"UNI_IDC25 LIKE '" + quoteLiteral(programID) + "'"};
        GetTable table1 = new GetTable(parameters.getConnectionParams(),
                                      "RSSGTPDIR",
                                      selectList1,
                                      wherePredicates1);
        iter = table1.iterator();

        String programName = "";
        if (iter.hasNext()) {
            programName = iter.next()[0].trim();
        }

        if(programName.length()<1){
        	String msg = "Cannot find Program Name of programID '"+programID+"'";
        	SapBiUtil.logger.severe("2330000",null, new Object[]{"GetSIDForInfoPackage",msg});
            throw new SapBiException(msg);
        }

        return "<programName>" + programName + "</programName>";
    }

    private static String quoteLiteral(String value) {
        // Doubles each single quote so the value stays inside the quoted literal, for example O'X
        // becomes O''X. A null value becomes "".
        return value == null ? "" : value.replace("'", "''");
    }
}
