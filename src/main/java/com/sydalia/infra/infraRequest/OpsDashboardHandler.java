/*
 * Answers Ops-Dashboard requests by dispatching on the command attribute to one of five builders,
 * each running a named query from in_opsDashboard.xml and returning the result as an XML string.
 * load stores the request's Ops-Dashboard element in a static field that the builders and
 * convertToUiTime read, so they only work after load has set it. load is synchronized so
 * concurrent requests cannot overwrite that field. Request times are shifted forward by the JVM
 * default zone offset before querying, and database timestamps are shifted back, then by the
 * request's timezone-offset, before they are returned.
 */
package com.sydalia.infra.infraRequest;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

public class OpsDashboardHandler 
{

	/**
	 * Ops-Dashboard element of the request being served; set only by load and read by the helpers
	 * in the same call.
	 */
	private static Element OpsRequest;
	private static final String CLASS_TABLE="classification-table"; 
	private static final String CLASS_VALUE="classification-value";
	private static final String FROM="from";
	private static final String TO="to";
	private static final String DATE="date";
	private static final String OPS_DASHBOARD_TAG="Ops-Dashboard";
	private static final String TIMEZONE_OFFSET_TAG="timezone-offset";
	private static final String COMMAND_TAG="command";
	private static final String QUERIES_FILE="in_opsDashboard.xml";
	private static final String STATUS="status";
	private static Logger logger = LogService.loadLoggerUniqueComponent(
			"com.sydalia.infra.OpsDashboard",
			"IN", "FP", null);
	private static String command;
	
	/**
	 * Entry point: picks the builder from the command attribute; an unknown command leaves the
	 * result empty.
	 */
	public static synchronized String load( Element request ){
		
		OpsRequest=request.getChild( OPS_DASHBOARD_TAG );
		command=OpsRequest.getAttributeValue( COMMAND_TAG );
		String res="";
		try{
			if( command.equals("getClassificationType") )
				res=getClassificationType();
			else if(command.equals("getOverviewValues") )
				res=getOverviewValues();
			else if(command.equals("getFields") )
				res=getFields();
			else if(command.equals("getTrendValues") )
				res=getTrendValues();
			else if ( command.equals("getExcelReport") )
				res=getExcelReport();
			
			// An empty result is logged as severe; this covers unknown commands and the builders
			// that return "" on failure.
			if("".equals(res) || res.equals(null))
				logger.log(Level.SEVERE,"-1","Result is null",null);
		}catch(Exception e){
			// Any exception, including NumberFormatException from convertToUiTime on the trend
			// path, is only logged, so the caller gets "" and never an exception.
			logger.log(Level.SEVERE,"-1","Failed to get result",null,e);
		}
		
		return res;
	}
	private static String getExcelReport()
	{
		Hashtable<String, String> parameters = null;
		String dt="";
		String advancedDate="";
		String classification=OpsRequest.getChildText(CLASS_TABLE);
		String classificationValue=OpsRequest.getChildText(CLASS_VALUE);
		String status=OpsRequest.getChildText(STATUS);
		String date=OpsRequest.getChildText(DATE);
		// If any of the four fields is missing or empty, "" is returned without querying.
		if ("".equals(classification) || classification == null
				|| "".equals(classificationValue) || classificationValue == null
				|| "".equals(status) || status == null
				|| "".equals(date) || date == null) {
			return "";
		}
		try {
			// The date arrives as, for example, "Mar 05, 2021 10:45" and is rewritten as
			// yyyy-MM-dd HH:mm; unlike the other commands, no zone shift is applied.
			SimpleDateFormat oldsdf = new SimpleDateFormat("MMM dd, yyyy HH:mm");
			Date orignalDate= oldsdf.parse(date);
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");
			dt=sdf.format(orignalDate);
			// The first colon is the hour:minute separator because the date part uses dashes, so
			// cutting there and appending ":00" truncates to the hour: 10:45 becomes 10:00 and
			// advancedDate becomes 11:00.
			dt=dt.substring(0,dt.indexOf(":"));
			dt=dt+":00";
			advancedDate=getNextHour(dt);
			// Status becomes an SQL comparison fragment rather than a value; anything other than
			// UP or DOWN matches every row whose status is not null.
			if(status.equalsIgnoreCase("UP"))
				status="=1";
			else if(status.equalsIgnoreCase("DOWN"))
				status="=0";
			else status=" IS NOT null";
			parameters = new Hashtable<String, String>();
			parameters.put("STATUS", status);
			parameters.put("FROM", dt);		
			parameters.put("TO", advancedDate);
			parameters.put("CLASSIFICATION-VALUE", classificationValue);
			parameters.put("CLASSIFICATION", classification);
			
			I3DbQuery query = new I3DbQuery(
					"GetClassifiedExport",
					QUERIES_FILE, parameters);
			Element ans = query.getResult();

			logger.fine("xml returned from infra request=" + new XmlPrinter(ans).toString());
			return new XmlPrinter(ans).toString();
		} catch (ParseException e) {
			logger.log(Level.SEVERE,"-1","Parse Exception in excelexport",null,e);
			return "";
		} catch (PssInternalException e) {
			logger.log(Level.SEVERE,"-1","Pss Internal Exception in excelexport",null,e);
			return "";
		}
	}
	
	private static String getTrendValues() throws PssInternalException, ParseException{
		String date;
		String class_up,class_down,class_up_value,class_down_value;
		String class_total_value,class_total,class_type;
		HashMap<String,String> classTypes;
		HashMap<String,String> classTypes1;
		I3DbResultSetQuery query1=null;
		Hashtable<String,String> parameters=new Hashtable<String,String>();
		String from_date=convertGMTtoI3(OpsRequest.getChildText(FROM));
		String to_date=convertGMTtoI3(OpsRequest.getChildText(TO));
		String classificationTable=OpsRequest.getChildText(CLASS_TABLE);
		parameters.put("CLASSIFICATION_TABLE", classificationTable);
		parameters.put("FROM", from_date);
		parameters.put("TO", to_date);
		I3DbResultSetQuery query;
		TreeMap<String,HashMap> treeMap=new TreeMap<String,HashMap>();
		
		query=new I3DbResultSetQuery("GetClassificationValues",
				QUERIES_FILE, parameters,null);
		classTypes=new HashMap<String,String>();
		
		// Maps each classification name from CLASS1 to name_UP, so later code can tell which
		// classifications a timestamp lacks.
		while((classTypes1=query.getNext()) != null){
			class_type=classTypes1.get("CLASS1");
			classTypes.put(class_type,class_type+"_UP");
		}
		
		try{
			 query1=new I3DbResultSetQuery("GetTrendview",
				 		QUERIES_FILE, parameters,null);
			 HashMap<String,String> row;
			 date="";
			 // Rows are grouped by UI-converted timestamp; yyyy-MM-dd HH:mm:ss sorts lexically in
			 // time order, so the TreeMap yields rows chronologically.
			 while((row = query1.getNext()) != null){
				 date=row.get("TIMESTAMP");
				 date=convertToUiTime(date);
				class_up=row.get("CLASSIFICATION")+"_UP";
				class_up_value=row.get("COUNT_UP");
				class_down=row.get("CLASSIFICATION")+"_DOWN";
				class_down_value=row.get("COUNT_DOWN");
				class_total=row.get("CLASSIFICATION")+"_TOTAL";
				class_total_value=row.get("SUM");
				
				// The map returned by getNext is reused as storage: cleared, then refilled with
				// three derived keys, e.g. CLASSIFICATION=disk, COUNT_UP=3, COUNT_DOWN=1, SUM=4
				// gives disk_UP=3, disk_DOWN=1, disk_TOTAL=4.
				row.clear();
				
				row.put(class_up,class_up_value);
				row.put(class_down,class_down_value);
				row.put(class_total, class_total_value);
				if(!treeMap.containsKey(date))
					treeMap.put(date,row);
				else{
					// A later row with the same timestamp merges its three keys into the map
					// already stored for that timestamp.
					row.clear();
					row=treeMap.get(date);
					row.put(class_up,class_up_value);
					row.put(class_down,class_down_value);
					row.put(class_total, class_total_value);
				}
			}
		}catch(PssInternalException e){
			logger.log(Level.SEVERE,"-1","exception in getting trend values",null,e);
			throw new PssInternalException("exception in getting trend values");
		}
		
		Element rowsets = new Element("rowsets");
		Document doc = new Document(rowsets);
		doc.setRootElement(rowsets);

		// create the rowset and add it to the root
		Element rowset = new Element("rowset");
		rowset.setAttribute(new Attribute("id", "GetTrend"));
		rowsets.addContent(rowset);
		int rowCounter = 0;
		
		for (Map.Entry<String, HashMap> entry : treeMap.entrySet()) {
			Element e;
			Element row = new Element("row");
			// rownum counts from 0 in timestamp order; filled is always written as false.
			row.setAttribute(new Attribute("rownum", String.valueOf(rowCounter)));
			row.setAttribute(new Attribute("filled", "false"));
			rowset.addContent(row);
			
			Element timeStamp=new Element("TIMESTAMP");
			timeStamp.setText(entry.getKey());
			row.addContent(timeStamp);
			
			HashMap map=entry.getValue();
			// A classification absent at this timestamp gets "0" for all three keys, so each row
			// carries columns for every classification from the first query.
			for(Map.Entry<String, String> ent: classTypes.entrySet()){
				if(!map.containsKey(ent.getValue())){
					map.put(ent.getKey()+"_UP", "0");
					map.put(ent.getKey()+"_DOWN","0");
					map.put(ent.getKey()+"_TOTAL","0");
				}
			}
			// Each map entry becomes a child element named by its key, so classification names
			// must be valid XML names; child order follows HashMap iteration, not a fixed order.
			Set set=map.entrySet();
			Iterator iter=set.iterator();
			while(iter.hasNext()){
				Map.Entry me=(Map.Entry)iter.next();
				 String key=(String)me.getKey();
				 String val=(String)me.getValue();
				 e=new Element(key);
				 e.setText(val);
				 row.addContent(e);
			}
			
				
			rowCounter = rowCounter+1;
			
		}
		String res = new XmlPrinter(rowsets).toString();
		logger.fine("xml returned from infra request=" + res);
		
		return res;
	}
	
	private static String getFields() throws PssInternalException {
		try {
			I3DbQuery query;
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			String classificationTable=OpsRequest.getChildText(CLASS_TABLE);
			parameters.put("CLASSIFICATION_TABLE", classificationTable);
			// The value DEFAULT, matched case-insensitively, selects a separate query; any other
			// table name goes to GetClassificationValues.
			if(classificationTable.equalsIgnoreCase("DEFAULT"))
				query = new I3DbQuery(
						"GetDefaultClassificationValues",
						QUERIES_FILE, parameters);
			else
				query = new I3DbQuery(
						"GetClassificationValues",
						QUERIES_FILE, parameters);
			Element ans = query.getResult();
			String res = new XmlPrinter(ans).toString();
			
			logger.fine("xml returned from infra request=" + new XmlPrinter(ans).toString());
			return res;
		} 
		catch (PssInternalException e) {
			logger.log(Level.SEVERE,"-1","exception in getting fields",null,e);
			throw new PssInternalException("exception in getting fields");
		}

	}
	
	private static String getOverviewValues() throws PssInternalException,ParseException {
		try {
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			// The window runs one hour from the shifted request date; with a zone two hours ahead,
			// 10:00 becomes 12:00 to 13:00.
			String _fromTime = convertGMTtoI3(OpsRequest.getChildText(DATE));
			String _toTime = getNextHour(_fromTime);

			parameters.put("FROMTIME", _fromTime);
			parameters.put("TOTIME", _toTime);
			String classificationTable=OpsRequest.getChildText(CLASS_TABLE);
			parameters.put("CLASSIFICATION_TABLE", classificationTable);
			I3DbQuery query = new I3DbQuery(
					"GetOverview", QUERIES_FILE,
					parameters);
			Element ans = query.getResult();
			{
				// For each row under the first rowset, the raw database TIMESTAMP is kept in
				// I3TIMESTAMP and TIMESTAMP is replaced with the UI time; rows must already carry
				// an I3TIMESTAMP child.
				Element ansModified = ans.getChild("rowset");
				ElementFilter rowFilter = new ElementFilter("row");
				Iterator<Element> iterRowNew = ansModified.getDescendants(rowFilter);
				while (iterRowNew.hasNext()) {
					Element elem = iterRowNew.next();
					String date = elem.getChildText("TIMESTAMP");
					String i3Date = elem.getChildText("TIMESTAMP");
					date = convertToUiTime(date);
					Element timestamp = elem.getChild("TIMESTAMP");
					Element i3timestamp = elem.getChild("I3TIMESTAMP");
					i3timestamp.setText(i3Date);
					timestamp.setText(date);
				}
			}

			logger.fine("xml returned from infra request=" + new XmlPrinter(ans).toString());

			return new XmlPrinter(ans).toString();
		} 
		catch (PssInternalException e) {
			logger.log(Level.SEVERE,"-1","exception in getting overview values",null,e);
			throw new PssInternalException("exception in getting overview values");
		}
		catch (Exception e)
		{
			// Other exceptions, such as a non-numeric timezone-offset, are printed and fall
			// through to return "".
			e.printStackTrace();
			
		}
		return "";
	}
	
	private static String getClassificationType() throws PssInternalException {

		try {
			// Runs a query with no parameters, so it needs no request fields.
			I3DbQuery query = new I3DbQuery(
					"GetClassification", QUERIES_FILE);
			Element ans = query.getResult();
			logger.fine("xml returned from infra request=" + new XmlPrinter(ans).toString());
			return new XmlPrinter(ans).toString();
		} catch (PssInternalException e) {
			logger.log(Level.SEVERE,"-1","exception in getting classification types",null,e);
			throw new PssInternalException("exception in getting classification types");
		}

	}
	
	private static String convertGMTtoI3(String givenDate) throws ParseException {
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(givenDate));
			// The offset in milliseconds includes DST at the parsed instant and is divided by 1000
			// for seconds: a zone at UTC+2 gives 7200000 ms, i.e. 7200 s, so 10:00 becomes 12:00.
			int offset = cal.get(Calendar.ZONE_OFFSET) +
			             cal.get(Calendar.DST_OFFSET);
			offset= offset/1000;
			cal.add(Calendar.SECOND, offset);
			return sdf.format(cal.getTime());
			
		}catch (ParseException e) {
			logger.log(Level.SEVERE,"-1","Parse Exception in convertGMTtoI3",null,e);
			return "";
		}
	}

	private static String convertToUiTime(String date2){
		
		try {
				// Fractional seconds after the dot are dropped because the pattern has no
				// milliseconds.
				if (date2.indexOf(".") != -1) {
				date2 = date2.substring(0, date2.indexOf("."));
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String offsetui = OpsRequest.getChildText(TIMEZONE_OFFSET_TAG);
			// timezone-offset is read as milliseconds, divided by 1000 below, and subtracted; a
			// missing or non-numeric value throws NumberFormatException, which is not caught here.
			int tzo = Integer.valueOf(offsetui);
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(date2));
			int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
			offset = offset / 1000;
			// Negating the zone offset reverses the shift that convertGMTtoI3 applies.
			offset = -1 * offset;
			cal.add(Calendar.SECOND, offset);
			String finalDate = sdf.format(cal.getTime());
			// Example: with a zone offset of 7200000 and a tzo of -3600000, 12:00:00 first becomes
			// 10:00:00 and then 11:00:00.
			tzo = -1 * tzo;
			tzo = tzo / 1000;
			cal.add(Calendar.SECOND, tzo);
			finalDate = sdf.format(cal.getTime());
			return finalDate;

		}catch (ParseException e) {
			logger.log(Level.SEVERE,"-1","Parse Exception in convertToUiTime",null,e);
			return "";
		}

	}
	/**
	 * Adds one hour and lets Calendar roll the day or month over, so 23:00 becomes 00:00 of the
	 * next day; unparseable input returns "".
	 */
	private static String getNextHour (String _fromTime) {
		try {
		String dt = _fromTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c = Calendar.getInstance();
		c.setTime(sdf.parse(dt));
		c.add(Calendar.HOUR, 1);
		dt = sdf.format(c.getTime());
		return dt;

		}catch (ParseException e) {
			logger.log(Level.SEVERE,"-1","Parse Exception in getNextHour",null,e);
			return "";
		}
	}


}
