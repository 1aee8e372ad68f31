/*
 * Reads and writes rows of the PW_PWIP_INSTANCE_PARAM table. Reads go through predefined queries
 * in ps_pw_predefined_queries.xml, run by QueriesBuilder either locally or through Focal. Each
 * answer is checked for errors, then reshaped by modifyResponse so that each instance gets one row
 * holding all its parameters. Writes use plain JDBC statements on a caller-supplied connection and
 * commit at once.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * This class allows the user to get, insert and update information in the PW_PWIP_INSTANCE_PARAM table.
 *
 */
public class InstanceParamsManager {
	
	public static Document getProcessParameters(int alarmId) throws RetrieverException{
		// An instance of -1 adds no instance condition to the query.
		return getProcessParameters(alarmId, -1, false);
	}

	public static Document getProcessParameters(int alarmId, boolean runInFocal) throws RetrieverException{
		return getProcessParameters(alarmId, -1, runInFocal);
	}
	
	public static Document getProcessParameters(int alarmId, int instance) throws RetrieverException{
		return getProcessParameters(alarmId, instance, false);
	}

	public static Document getProcessParameters(int alarmId, int instance, boolean runInFocal) throws RetrieverException{
		boolean instanceBased = true;
		// Instance 0 and the listed alarm ids use the query variant that has no instance column.
		if (instance==0 || alarmId==7 || alarmId==14 || alarmId==28 || alarmId==38 || alarmId==71) {
			instanceBased = false;
		}
		return getProcessParameters(alarmId, instance, instanceBased, runInFocal);
	}
	
	
	private static Document getProcessParameters(int alarmId, int instance, boolean instanceBased, boolean runInFocal) throws RetrieverException{
		
		HashMap<String, String> parameters = new HashMap<String, String>();
    	ArrayList<BindVariable> bindVars = new ArrayList<BindVariable>();
    	
    	String replaceStr = new String();
    	
    	// The instance filter is spliced into the query text through the ~conditions~ placeholder
    	// rather than bound. Instance 0 still gets the filter, even though it uses the no-instance
    	// query.
    	if(instance != -1)
    		replaceStr = " AND PWII_ID = " + instance;  
    	
		parameters.put("~conditions~", replaceStr);
		String predefinedName = null;
		if(instanceBased)
		{
			// Alarm 2 is grouped by cluster; every other instance-based alarm uses the plain
			// query.
			if(alarmId == 2)
				predefinedName = "select_process_parameters_by_cluster";
			else
				predefinedName = "select_process_parameters";
		}else
			predefinedName = "select_process_parameters_no_instance";
        // Bind variable 1 carries the alarm id, typed as integer.
        bindVars.add(new BindVariable(1, String.valueOf(alarmId), "integer"));
        QueriesBuilder qb = new QueriesBuilder("pw", true);
        qb.addPreDefinedRequest(
                                "1000",
                                predefinedName,
                                null,
                                null,
                                 "ps_pw_predefined_queries.xml",
                                 null,
                                 parameters,
                                 bindVars);
        
        Document doc;
        // runInFocal runs the request in this process; otherwise the request is sent to Focal.
        if (runInFocal) {
        	doc = qb.runRequestInFocal();
        } else {
        	doc = qb.sendRequestToFocal();
        }
        try {
           	// Any error level in the answer is rethrown as a RetrieverException with the cause
           	// kept.
           	XmlAnswer.checkNoErrorAllLevels(doc.getRootElement());
        } catch (PssInternalException e) {
        	throw new RetrieverException("Error getting process parameters.", e);
        }

     	// Rows are merged per INSTANCE_ID value.
     	return modifyResponse(doc, "INSTANCE_ID");
	}

	public static Document getProcessParametersByInstance(int alarmId) throws RetrieverException{
		// Only alarm 2 uses the by-instance query; all other alarm ids fall back to the default
		// overload, which has no instance filter.
		if (alarmId!=2) {
			return getProcessParameters(alarmId);
		}
		
		HashMap<String, String> parameters = new HashMap<String, String>();
    	ArrayList<BindVariable> bindVars = new ArrayList<BindVariable>();
		String predefinedName = null;
		predefinedName = "select_process_parameters_by_instance";
        bindVars.add(new BindVariable(1, String.valueOf(alarmId), "integer"));
        QueriesBuilder qb = new QueriesBuilder("pw", true);
        qb.addPreDefinedRequest(
                                "1000",
                                predefinedName,
                                null,
                                null,
                                 "ps_pw_predefined_queries.xml",
                                 null,
                                 parameters,
                                 bindVars);
        
        Document doc = qb.sendRequestToFocal();
        try {
           	XmlAnswer.checkNoErrorAllLevels(doc.getRootElement());
        } catch (PssInternalException e) {
        	throw new RetrieverException("Error getting process parameters.", e);
        }

     	return modifyResponse(doc, "INSTANCE_ID");
	}
	
	/**
	 * Pivots name/value rows into one row per axisColumn value. For example, rows (axis 5, A=1)
	 * and (axis 5, B=2) become one row for axis 5 with rownum 1, child A=1 and child B=2.
	 */
	public static Document modifyResponse(Document doc, String axisColumn){
     	Element rowset = doc.getRootElement().getChild("rowset");
     	List<Element> rows = XmlUtility.getChildren(rowset);
     	HashMap<String, Element> map = new HashMap<String, Element>();
     	Element row = null;
     	int i=0;
     	for (ListIterator<Element> iter = rows.listIterator(); iter.hasNext(); ) {
	    	Element currRow = iter.next();
	    	// Children that are not row elements are left untouched.
	    	if (!currRow.getName().equals("row")) {
	    		continue;
	    	}
	    	String currAxis = currRow.getChild(axisColumn).getText();
	    	String useDefaults = currRow.getChild("USE_DEFAULTS").getText();
	    	String colName = currRow.getChild("PARAM_NAME").getText();
	    	String colValue = currRow.getChild("PARAM_VALUE").getText();
	    	// The first row seen for an axis value becomes the merged row. rownum numbers these
	    	// first rows 1, 2, … in the order they are met.
	    	if ((row = map.get(currAxis))==null) {
	    		row = currRow;
	    		row.setAttribute("rownum",String.valueOf(++i));
		    	row.removeChild("PARAM_NAME");
		    	row.removeChild("PARAM_VALUE");
	    	}
	    	else {
	    		row = map.get(currAxis);
	    		// Later rows for the same axis value are dropped from the iterated list, and their
	    		// values are folded into the first row.
	    		iter.remove();
	    	}		    	
	    	// USE_DEFAULTS ends up as F if any row for that axis has F.
	    	if (useDefaults.equals("F")) {
		    	row.getChild("USE_DEFAULTS").setText(useDefaults);
	    	}
	    	row.addContent(new Element(colName).setText(colValue));
	    	map.put(currAxis, row);
     	}
     	// All row children are replaced by the merged rows. The new order follows HashMap
     	// iteration, not input order, so only rownum keeps the first-seen order.
     	rowset.getChildren("row").clear();
     	rowset.addContent(map.values());
		
     	return doc;
	}

    public static void addNewParam(int alarmId, String paramName, String paramValue, Connection con) throws SQLException {
		// Without an instance, the parameter is stored under instance 0.
		addNewParam(alarmId, 0, paramName, paramValue, con);
	}
    
	public static void addNewParam(int alarmId, int instance, String paramName, String paramValue, Connection con) throws SQLException {
		String sqlStr = "INSERT INTO PW_PWIP_INSTANCE_PARAM(PWIP_PWSE_ID, PWIP_PARAM_NAME, PWIP_INCE_ID, PWIP_PARAM_VALUE) VALUES (?,?,?,?)";
		PreparedStatement stat = null;
		try{
			stat = con.prepareStatement(sqlStr); 
			stat.setInt(1, alarmId);
			stat.setString(2, paramName);
			stat.setInt(3, instance);
			stat.setString(4, paramValue);
			stat.executeUpdate();
			// Commits the caller's connection, so any earlier uncommitted work on it is committed
			// as well.
			con.commit();
			stat.close();
		}
		catch(SQLException ex){
			// On failure the statement is closed before the exception is rethrown to the caller.
			if(stat != null) stat.close();
			throw ex;
		}
	}
	
    public static void updateParam(int alarmId, String paramName, String newValue, Connection con) throws SQLException {
		// Updates the instance-0 row, the same row the three-argument addNewParam writes.
		updateParam(alarmId, 0, paramName, newValue, con);
	}
    
    public static void updateParam(int alarmId, int instance, String paramName, String newValue, Connection con) throws SQLException {
    	
		// Placeholder order is value, alarm, name, instance, and the setters below follow it. If
		// no row matches, zero rows are updated without any error.
		String sqlStr = "UPDATE PW_PWIP_INSTANCE_PARAM SET PWIP_PARAM_VALUE = ? WHERE PWIP_PWSE_ID = ? " +
						" AND PWIP_PARAM_NAME = ? AND PWIP_INCE_ID = ?";
		PreparedStatement stat = null;
		try{
			stat = con.prepareStatement(sqlStr); 
			stat.setString(1, newValue);
			stat.setInt(2, alarmId);
			stat.setString(3, paramName);
			stat.setInt(4, instance);
			stat.executeUpdate();
			con.commit();
			stat.close();
		}
		catch(SQLException ex){
			if(stat != null) stat.close();
			throw ex;
		}
	}

    public static void main(String[] args){
    	try {
        // Prints the reshaped parameters of alarm 2, instance 1101, to standard output.
        Document doc = InstanceParamsManager.getProcessParameters(2,1101);
    	XMLOutputter out = new XMLOutputter();
    	out.output(doc , System.out);
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
}
