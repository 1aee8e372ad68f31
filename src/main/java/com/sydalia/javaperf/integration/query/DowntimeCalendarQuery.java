/*
 * Runs the predefined query GetDowntimeCalendarForInstance and turns each returned row into a
 * DowntimeCalendar. processResults clears the list before refilling it, so each run replaces the
 * earlier results rather than adding to them. getCalendars then iterates whatever the latest run
 * produced.
 */
package com.sydalia.javaperf.integration.query;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The <code>DowntimeCalendarQuery</code> class queries the
 * i3 Focal Point repository for the downtime calendars
 * of an instance.
 */
public class DowntimeCalendarQuery extends InfrastructureQuery {
	
	private final static String CUSTOM_PREDEFINED_QUERIES = "in_je_predefined_queries.xml";
	
	private ArrayList calendars = new ArrayList();
	
	/**
	 * Create a <code>DowntimeCalendarQuery</code> object.
	 */
	public DowntimeCalendarQuery() {
		super(CUSTOM_PREDEFINED_QUERIES, "GetDowntimeCalendarForInstance");
	}

	/**
	 * Parse the XML that was returned by Focal Point to extract the list of 
	 * downtime calendars.
	 * 
	 * @see com.sydalia.javaperf.integration.query.InfrastructureQuery#processResults(org.jdom.Document)
	 */
	@Override
	protected void processResults(Document doc) throws InfrastructureQueryException {
		Iterator rows; 
		Element rowset;
		List rowList;
		// A null document or a response without a rowset element raises NullPointerException here
		// instead of yielding an empty list.
		rowset = doc.getRootElement().getChild("rowset");
		rowList = rowset.getChildren("row");
		rows = rowList.iterator();
		calendars.clear();
		while (rows.hasNext()) {
			Element row = (Element) rows.next();
			String instanceID = row.getChildText("INDC_INCE_ID");
			String startTime = row.getChildText("INDC_START_TIME");
			String endTime = row.getChildText("INDC_END_TIME");
			String indrId = row.getChildText("INDC_INDR_ID");
			String updateTime = row.getChildText("INDC_UPDATE_TIME");
			String createTime = row.getChildText("INDC_CREATE_TIME");
			String isDeleted = row.getChildText("INDC_DELETED");
			DowntimeCalendar dc = new DowntimeCalendar();
			// Timestamps must match yyyy-MM-dd HH:mm:ss exactly. A new formatter is made for each
			// row because SimpleDateFormat keeps mutable parsing state.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A ParseException on any of the four dates drops that row: it is printed and never
			// added. A non-numeric or missing id throws NumberFormatException, which is not caught
			// and stops the loop.
			try {
				dc.instanceId = Integer.parseInt(instanceID);
				dc.startTime = df.parse(startTime);
				dc.endTime = df.parse(endTime);
				dc.indrId = Integer.parseInt(indrId);
				dc.updateTime = df.parse(updateTime);
				dc.createTime = df.parse(createTime);
				// Only "T", in either case, marks the calendar deleted; any other text means it is
				// not deleted.
				dc.isDeleted = isDeleted.equalsIgnoreCase("T") ? true : false;
				calendars.add(dc);
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns an iterator over the live list, so a processResults call made during iteration makes
	 * the iterator fail.
	 */
	public Iterator getCalendars(){
		return calendars.iterator();
	}
	
	/**
	 * Inner class whose fields are set directly by processResults; outside code can only read them
	 * through the getters.
	 */
	public class DowntimeCalendar {
		private int instanceId = 0;
		private Date startTime = null;
		private Date endTime = null;
		private int indrId = 0;
		private Date updateTime = null;
		private Date createTime = null;
		private boolean isDeleted = false;
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(getClass().getName()+" {\n");
			sb.append("    instanceId: "+instanceId+"\n");
			sb.append("    startTime: "+startTime+"\n");
			sb.append("    endTime: "+endTime+"\n");
			sb.append("    indrId: "+indrId+"\n");
			sb.append("    updateTime: "+updateTime+"\n");
			sb.append("    createTime: "+createTime+"\n");
			sb.append("    isDeleted: "+isDeleted+"\n");
			sb.append("}\n");			
			return sb.toString();
		}
		
		public int getInstanceId() {
			return instanceId;
		}
		public Date getStartTime() {
			return startTime;
		}
		public Date getEndTime() {
			return endTime;
		}
		
		public int getIndrId() {
			return indrId;
		}
		
		public Date getUpdateTime() {
			return updateTime;
		}
		public Date getCreateTime() {
			return createTime;
		}
		public boolean isDeleted() {
			return isDeleted;
		}
	}
}
