/*
 * Collects the set of program names tied to a load request and returns them as a
 * semicolon-terminated list inside programs XML tags. getPrograms sets up a shared
 * FunctionModuleHandler and the request number, then retrievePrograms runs one call for the
 * request's attributes and five RFC_READ_TABLE queries. These queries cover RSTS for the data
 * source, RSTS for the InfoSource, RSUPDINFO, TRDIRT and RSDCUBELOC. Each call follows the same
 * steps on the one handler: connect, send parameters and tables, execute, then read the DATA table
 * before the next connect reuses the handler. The rows are merged into a map so that duplicates
 * appear once.
 */
package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class GetProgramsForInfoPackage {

    /**
     * Shared across every call in retrievePrograms. getPrograms assigns it, so it must run before
     * retrievePrograms.
     */
    private FunctionModuleHandler fm_handler = null;
    private String m_request = null;

    public String getPrograms(Parameters parameters) throws SapBiException {
        fm_handler = new FunctionModuleHandler(parameters);
        m_request = parameters.getParamByKey("Request");
        String programs = retrievePrograms();

        return toXMLString(programs);
    }

    /**
     * Uses fm_handler and m_request as set by getPrograms.
     */
    public String retrievePrograms() throws SapBiException {

        // get request attributes
        try {
            fm_handler.connect("RSSM_GET_REQUEST_ATTRIBUTES");
            fm_handler.send_parm("I_REQUEST", m_request);
            fm_handler.execute();
        } catch (Exception e) {
            SapBiUtil.logger.severe("2330000",null, new Object[]{"GetProgramsForInfoPackage",e.getMessage()},e);
            throw new SapBiException("Unable to retrieve data from the BI system. Check the log for more details.");
        }

        String[] field_name_arr = {"DATASOURCE", "INFOSOURCE", "DATATARGETS"};
        RecordSet sap_rs = fm_handler.struct_to_record_set(
                "E_S_REQUEST_ATTRIBUTES", field_name_arr);

        // Keeps only the text before the first space, so "ABC DEF" becomes "ABC". Row 0 is the
        // only row read.
        String dataSource = sap_rs.getObject(0, 0).toString();
        if (dataSource.contains(" "))
        	dataSource = dataSource.substring(0, dataSource.indexOf(" "));

        String infoSource = sap_rs.getObject(0, 1).toString();
        if (infoSource.contains(" "))
        	infoSource = infoSource.substring(0, infoSource.indexOf(" "));

        // A list such as "C1; C2" becomes ["C1", "C2"]. An empty value gives a single empty
        // element, which later produces the predicate INFOCUBE LIKE ''.
        String[] dataTargets = sap_rs.getObject(0, 2).toString().split(";");
        for (int i = 0; i < dataTargets.length; i++)
        	dataTargets[i] = dataTargets[i].trim();

        // query table RSTS for datasource
        try {
            fm_handler.connect("RFC_READ_TABLE");
            fm_handler.send_parm("QUERY_TABLE", "RSTS");
            fm_handler.send_parm("DELIMITER", ";");

            String[] field_name_arr_text = {"TEXT"};
            // RFC_READ_TABLE joins the OPTIONS rows into one WHERE clause, so the first row ends
            // with AND to link it to the second. The three underscores are LIKE single-character
            // wildcards, matching the data source followed by exactly three characters.
            String[][] val_arr = {
                    	{"TRANSTRU LIKE '"+quoteLiteral(dataSource)+"___' AND"},
                    	{"OBJVERS LIKE 'A'"}};
            fm_handler.send_table_1st_row("OPTIONS", field_name_arr_text, val_arr[0]);
            fm_handler.send_table_row(field_name_arr_text, val_arr[1]);

            String[] field_name_arr_fields = {"FIELDNAME"};
            String[][] val_arr1 = {{"PROGNAME"}};
            fm_handler.send_table_1st_row("FIELDS", field_name_arr_fields, val_arr1[0]);
            fm_handler.execute();
        } catch (Exception e) {
            SapBiUtil.logger.severe("2330000",null, new Object[]{"GetProgramsForInfoPackage",e.getMessage()},e);
            throw new SapBiException("Unable to retrieve data from the BI system. Check the log for more details.");
        }

        // retrieve RSTS rows
        String[] field_name_arr_rsts_ds_wa = {"WA"};
        RecordSet sap_rs_rsts_ds = null;
        // The result is read here, before the handler is reconnected for the next query.
        sap_rs_rsts_ds = fm_handler.table_to_record_set("DATA",
                field_name_arr_rsts_ds_wa);

        // query table RSTS for infosource
        try {
            fm_handler.connect("RFC_READ_TABLE");
            fm_handler.send_parm("QUERY_TABLE", "RSTS");
            fm_handler.send_parm("DELIMITER", ";");

            String[] field_name_arr_text = {"TEXT"};
            // Same pattern as the data-source query, but keyed on the InfoSource.
            String[][] val_arr = {
            		{"TRANSTRU LIKE '"+quoteLiteral(infoSource)+"___' AND"},
            		{"OBJVERS LIKE 'A'"}};
            fm_handler.send_table_1st_row("OPTIONS", field_name_arr_text, val_arr[0]);
            fm_handler.send_table_row(field_name_arr_text, val_arr[1]);

            String[] field_name_arr_fields = {"FIELDNAME"};
            String[][] val_arr1 = {{"PROGNAME"}};
            fm_handler.send_table_1st_row("FIELDS", field_name_arr_fields, val_arr1[0]);
            fm_handler.execute();
        } catch (Exception e) {
            SapBiUtil.logger.severe("2330000",null, new Object[]{"GetProgramsForInfoPackage",e.getMessage()},e);
            throw new SapBiException("Unable to retrieve data from the BI system. Check the log for more details.");
        }

        // retrieve RSTS rows
        String[] field_name_arr_rsts_is_wa = {"WA"};
        RecordSet sap_rs_rsts_is = null;
        sap_rs_rsts_is = fm_handler.table_to_record_set("DATA",
                field_name_arr_rsts_is_wa);

        // query table RSUPDINFO
        try {
            fm_handler.connect("RFC_READ_TABLE");
            fm_handler.send_parm("QUERY_TABLE", "RSUPDINFO");
            fm_handler.send_parm("DELIMITER", ";");

            String[] field_name_arr_text = {"TEXT"};
            // No wildcard here, so ISOURCE must match the InfoSource exactly, apart from any % or
            // _ the value may contain.
            String[][] val_arr = {
            		{"ISOURCE LIKE '"+quoteLiteral(infoSource)+"' AND"},
            		{"OBJVERS LIKE 'A'"}};
            fm_handler.send_table_1st_row("OPTIONS", field_name_arr_text, val_arr[0]);
            fm_handler.send_table_row(field_name_arr_text, val_arr[1]);

            String[] field_name_arr_fields = {"FIELDNAME"};
            String[][] val_arr1 = {{"URPROGID"}};
            fm_handler.send_table_1st_row("FIELDS", field_name_arr_fields, val_arr1[0]);
            fm_handler.execute();
        } catch (Exception e) {
            SapBiUtil.logger.severe("2330000",null, new Object[]{"GetProgramsForInfoPackage",e.getMessage()},e);
            throw new SapBiException("Unable to retrieve data from the BI system. Check the log for more details.");
        }

        // retrieve RSUPDINFO rows
        String[] field_name_arr_rsupdinfo_wa = {"WA"};
        RecordSet sap_rs_rsupdinfo = null;
        // These IDs are later stored with a "GP" prefix.
        sap_rs_rsupdinfo = fm_handler.table_to_record_set("DATA",
        		field_name_arr_rsupdinfo_wa);

        // query table TRDIRT
        try {
            fm_handler.connect("RFC_READ_TABLE");
            fm_handler.send_parm("QUERY_TABLE", "TRDIRT");
            fm_handler.send_parm("DELIMITER", ";");

            String[] field_name_arr_text = {"TEXT"};
            // The % wildcards match any TEXT that contains the InfoSource anywhere, limited to
            // rows whose SPRSL is E.
            String[][] val_arr = {
            		{"TEXT LIKE '%"+quoteLiteral(infoSource)+"%' AND"},
            		{"SPRSL LIKE 'E'"}};
            fm_handler.send_table_1st_row("OPTIONS", field_name_arr_text, val_arr[0]);
            fm_handler.send_table_row(field_name_arr_text, val_arr[1]);

            String[] field_name_arr_fields = {"FIELDNAME"};
            String[][] val_arr1 = {{"NAME"}};
            fm_handler.send_table_1st_row("FIELDS", field_name_arr_fields, val_arr1[0]);
            fm_handler.execute();
        } catch (Exception e) {
            SapBiUtil.logger.severe("2330000",null, new Object[]{"GetProgramsForInfoPackage",e.getMessage()},e);
            throw new SapBiException("Unable to retrieve data from the BI system. Check the log for more details.");
        }

        // retrieve TRDIRT rows
        String[] field_name_arr_trdirt_wa = {"WA"};
        RecordSet sap_rs_trdirt = null;
        sap_rs_trdirt = fm_handler.table_to_record_set("DATA",
        		field_name_arr_trdirt_wa);

        // query table RSDCUBELOC for the data targets
        try {
            fm_handler.connect("RFC_READ_TABLE");
            fm_handler.send_parm("QUERY_TABLE", "RSDCUBELOC");
            fm_handler.send_parm("DELIMITER", ";");

            String[] field_name_arr_text = {"TEXT"};
            // Builds an OR chain across rows: for targets A, B and C it sends "INFOCUBE LIKE 'A'
            // OR", "INFOCUBE LIKE 'B' OR" and "INFOCUBE LIKE 'C'". Only the last row has no
            // trailing OR.
            if (dataTargets.length == 1) {
	            String[] val_arr = {"INFOCUBE LIKE '"+quoteLiteral(dataTargets[0])+"'"};
	            fm_handler.send_table_1st_row("OPTIONS", field_name_arr_text, val_arr);
            } else {
	            String[] first = {"INFOCUBE LIKE '"+quoteLiteral(dataTargets[0])+"' OR"};
	            fm_handler.send_table_1st_row("OPTIONS", field_name_arr_text, first);
	            for (int i = 1; i < dataTargets.length; i++) {
	            	if (i < dataTargets.length-1) {
	            		String[] val_arr = {"INFOCUBE LIKE '"+quoteLiteral(dataTargets[i])+"' OR"};
	            		fm_handler.send_table_row(field_name_arr_text, val_arr);
	            	} else {
	            		String[] val_arr = {"INFOCUBE LIKE '"+quoteLiteral(dataTargets[i])+"'"};
	            		fm_handler.send_table_row(field_name_arr_text, val_arr);
	            	}
	            }
            }

            String[] field_name_arr1 = {"FIELDNAME"};
            String[][] val_arr1 = {{"WIPROGID"}};
            fm_handler.send_table_1st_row("FIELDS", field_name_arr1, val_arr1[0]);
            fm_handler.execute();
        } catch (Exception e) {
            SapBiUtil.logger.severe("2330000",null, new Object[]{"GetProgramsForInfoPackage",e.getMessage()},e);
            throw new SapBiException("Unable to retrieve data from the BI system. Check the log for more details.");
        }

        // retrieve RSDCUBELOC rows
        String[] field_name_arr_rsdcubeloc_wa = {"WA"};
        RecordSet sap_rs_rsdcubeloc = null;
        sap_rs_rsdcubeloc = fm_handler.table_to_record_set("DATA",
                field_name_arr_rsdcubeloc_wa);

        // Only the keys matter, since every value is null. The map removes duplicates across the
        // five result sets.
        HashMap<String,String> programsList = new HashMap<String,String>();
        addRSToHash(programsList, sap_rs_rsts_ds, false);
        addRSToHash(programsList, sap_rs_rsts_is, false);
        // RSUPDINFO and RSDCUBELOC give program IDs, which are prefixed with "GP"; the RSTS and
        // TRDIRT values are used as they are.
        addRSToHash(programsList, sap_rs_rsupdinfo, true);
        // With an empty InfoSource the TRDIRT pattern becomes '%%', which matches every text, so
        // those rows are left out.
        if (infoSource.length() > 0)
        	addRSToHash(programsList, sap_rs_trdirt, false);
        addRSToHash(programsList, sap_rs_rsdcubeloc, true);

        // HashSet iteration order is unspecified, so the list order can vary between runs. Each
        // name ends with ";", for example "P1;P2;", and no names give "".
        HashSet<String> set = new HashSet<String>(programsList.keySet());
        String ret = "";
        Iterator<String> it = set.iterator();
        while (it.hasNext())
        	ret = ret.concat(it.next() + ";");

        return ret;
    }

    private String toXMLString(String content) {
        return "<programs>" + content + "</programs>";
    }

    private static String quoteLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Takes column 0 of each row and adds it once, with "GP" in front when withGPPrefix is true.
     */
    private void addRSToHash(HashMap<String,String> map, RecordSet rs, boolean withGPPrefix) {
    	for (int i = 0; i < rs.getRowsNr(); i++) {
    		String key = withGPPrefix ? "GP"+rs.getObject(i, 0).toString() : rs.getObject(i, 0).toString();
    		if (!map.containsKey(key)) {
    			map.put(key, null);
    		}
    	}
    }

}
