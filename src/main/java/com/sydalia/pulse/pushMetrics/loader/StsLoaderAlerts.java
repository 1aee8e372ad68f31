/*
 * Loads the rows of one STS table slice for a single metric and entity, keeps them only when the
 * slice is recent enough, and on commit passes one XML request with the slice's highest alert to
 * the metric's fireAlert. The constructor works out the metric id, entity id, slice start and
 * collector slice size, looks up the Metric, and decides once whether the slice is actual. addRow
 * and commitRows both read that flag. addRow turns each kept row into an AlertRow and raises the
 * running maximum alert, and commitRows builds the request from the stored rows. A static method
 * builds a similar request with value and alert 0 and no items, using only ids and times.
 */
package com.sydalia.pulse.pushMetrics.loader;

import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderInternal;
import com.sydalia.pulse.pulsepoint.XmlMessage;
import com.sydalia.pulse.pushMetrics.Metric;
import com.sydalia.pulse.pushMetrics.StsAlertsLogger;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsEntryProperties;
import com.sydalia.shared.util.time.I3Time;

import java.util.ArrayList;
import java.util.List;

public class StsLoaderAlerts extends StsLoaderInternal {

	private String m_metricId;
	private String m_entityId;
	private long m_sliceStartTime;
	Metric m_metric;
	private long m_collectorSliceSize;
	/**
	 * Starts at 0 and is only ever raised by addRow, so a slice with no rows commits with alert 0.
	 */
	private int m_maxAlert = 0;
	/**
	 * Set once in the constructor and never changed afterwards, so every row of a load and its
	 * commit share one verdict.
	 */
	private boolean m_shoudFireAlertFromTimesAspect= true;
	/**
	 * Rows are kept in arrival order; their count becomes total_items and, for list metrics, their
	 * order is the order of the item elements.
	 */
	private List<AlertRow> m_allRows = new ArrayList<AlertRow>();
	private SliceSizeDataManager m_sliceSizeDataManager;
	
	public StsLoaderAlerts(StsEntryProperties stsProps, String[] columnNames) throws PssInternalException {
		super(false);

		this.m_sliceSizeDataManager = SliceSizeDataManager.getInstance();
		
		// The metric id is whatever follows the first seven characters, so "PWH_AGL123" gives
		// "123"; a table name shorter than seven characters throws
		// StringIndexOutOfBoundsException.
		this.m_metricId = stsProps.getTableName().substring("PWH_AGL".length());; //get metric Id
		this.m_entityId = Integer.toString(stsProps.getEntityId());
		this.m_sliceStartTime = stsProps.getTimeslice();
		
		// The slice size is looked up by numeric entity id and is multiplied by 1000 wherever it
		// is added to or subtracted from a time.
		this.m_collectorSliceSize = this.m_sliceSizeDataManager.getSliceSize(Integer.parseInt(this.m_entityId));
		
		// The metric must be resolved here, before calcSampleIsActual, which reads its last sample
		// time.
		this.m_metric = PullAlertsManager.getPullAlertsManager().getMetricFromMetricsList(this.m_metricId, this.m_entityId);
		
		this.m_shoudFireAlertFromTimesAspect = calcSampleIsActual();		
		StsAlertsLogger.getLoader().fine("New load is started, with the following parameters: m_metricId - "+this.m_metricId+
				", m_entityId - "+this.m_entityId+
				", m_sliceStartTime - "+this.m_sliceStartTime+
				", m_stsTimeslice - "+this.m_collectorSliceSize+
				", m_shoudFireAlertFromTimesAspect - "+this.m_shoudFireAlertFromTimesAspect);
	}

	/**
	 * Returns false when the slice starts before the metric's last sample time, or when it starts
	 * three or more slice sizes before the current time.
	 */
	private boolean calcSampleIsActual() {
		
		long lastSampleTime = this.m_metric.getLastSampleTime();
		long currenti3Time = I3Time.getTime();
		
		if (this.m_sliceStartTime < lastSampleTime){
			StsAlertsLogger.getLoader().fine("Time is not actual. sliceStartTime: "+this.m_sliceStartTime+" and lastSampleTime: "+lastSampleTime+
					" for all coming rows. metric: "+this.m_metric.getMetricId()+"entity: "+this.m_metric.getEntityId());
			return false;
		}
		
		// With a slice size of 60 and a current time of 1,000,000, the cutoff is 1,000,000 -
		// 180,000 = 820,000: a start of 820,000 is stale and 820,001 is actual. The 3L keeps the
		// product in long arithmetic.
		if (this.m_sliceStartTime <= currenti3Time - 3L*this.m_collectorSliceSize * 1000){
			StsAlertsLogger.getLoader().fine("Time is not actual. sliceStartTime: "+this.m_sliceStartTime+" and currenti3Time: "+currenti3Time+
					" for all coming rows. metric: "+this.m_metric.getMetricId()+"entity: "+this.m_metric.getEntityId());
			return false;
		}
		
		StsAlertsLogger.getLoader().fine("Time is actual. sliceStartTime: "+this.m_sliceStartTime+" and currenti3Time: "+currenti3Time+
				" for all coming rows. metric: "+this.m_metric.getMetricId()+"entity: "+this.m_metric.getEntityId());
		return true;
	}

	@Override
	public void addRow(String[] rowData) throws PssInternalException {
		
		// Every row is logged, stale or not, before the actuality check.
		StsAlertsLogger.getLoader().fine("row for metric: "+this.m_metric.getMetricId()+"entity: "+this.m_metric.getEntityId()+" ::: "+
				getArrayString(rowData));
		
 		 // Rows of a stale slice are not stored and do not raise the max alert, and the commit
 		 // sends nothing for that slice.
 		 if (this.m_shoudFireAlertFromTimesAspect == true){
			
			// Building the AlertRow pulls value, alert, identifiers and breakdown counters out of
			// the raw row through the metric.
			AlertRow aRow = new AlertRow(rowData);
			// save max alert for commit
			if (aRow.getRowAlert() > this.m_maxAlert)
				this.m_maxAlert = aRow.getRowAlert();
			
			this.m_allRows.add(aRow);
		}	 

	}

	/**
	 * Produces "index[0]: a index[1]: b " for {"a","b"}, with a trailing space; an empty array
	 * gives an empty string.
	 */
	private  String getArrayString(String[] data){
		String s ="";
		for (int i=0; i< data.length; i++){
			s += "index["+i+"]: "+data[i]+ " ";
		}
		return s;
	}
	
	@Override
	public void commitRows() throws PssInternalException {
		// A slice that is not actual is not sent.
		if (!this.m_shoudFireAlertFromTimesAspect){
			StsAlertsLogger.getLoader().fine("Slice is not actual, nothing is sent. metric: "+this.m_metric.getMetricId()+"entity: "+this.m_metric.getEntityId());
			return;
		}
		
		boolean isAlerted = false;

		// Only alert values 1 and 2 count as alerted; 0 or any other value sends false.
		if (this.m_maxAlert == 2 || this.m_maxAlert == 1)
			isAlerted = true;
		else
			isAlerted = false;
		
		//fire to FOCAL
		this.m_metric.fireAlert(getRequestToFocalXmlProtocol(), this.m_sliceStartTime, this.m_collectorSliceSize, isAlerted );
	}

	/**
	 * Fills each placeholder through XmlMessage.repParam. The node id is "8" prefixed to the
	 * entity id, so entity 15 gives "815".
	 */
	private String getRequestToFocalXmlProtocol() throws PssInternalException {
		String xmlMain = "<request id=\"22\" node_id=\"@NODEID\" instance_id=\"@INSTANCEID\" indicator_id=\"@INDID\" " +
        "sample_reason=\"@REASON\" value=\"@VALUE\" alert=\"@ALERT\" is_list=\"@IFLIST\" total_items=\"@ITEMS\" sample_range_start_time=\"@RANGESTART\" " +
        "sample_range_end_time=\"@RANGEEND\" actual_sample_time=\"@ACTUALSAMPLE\" is_parent=\"@ISPARENT\"";
 		String xmlIntermediate = "";
 		String xmlOut = "";
			
 		int itemsCount = this.m_allRows.size();
 		
 		xmlIntermediate = XmlMessage.repParam(xmlMain, "@NODEID", "8"+this.m_entityId);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@INSTANCEID", this.m_entityId);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@INDID", this.m_metricId);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@REASON", "SCH");
 		// This can throw for a non-list metric that does not have exactly one row, which aborts
 		// the commit.
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@VALUE", getValueOfThisSample());
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@ALERT", this.m_maxAlert);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@IFLIST", (this.m_metric.getIsList()? "Y":"N"));
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@ITEMS", itemsCount);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@RANGESTART", this.m_sliceStartTime);
 		// The range end is start plus size*1000; a start of 1,000,000 and a size of 60 give
 		// 1,060,000. Here the actual sample time is that same end value.
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@RANGEEND", this.m_sliceStartTime+(this.m_collectorSliceSize*1000));
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@ACTUALSAMPLE", this.m_sliceStartTime+(this.m_collectorSliceSize*1000));
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@ISPARENT", "N");
 		
 		// The breakdown attribute is appended after the filled template, before the tag is closed.
 		if (this.m_metric.getNumberOfBreakDownValues() != 0)
 			xmlIntermediate += " number_of_breakdown_values=\"" +this.m_metric.getNumberOfBreakDownValues()+"\" ";
 		
 		
		// Non-list metrics, and list metrics with no rows, get a self-closing request; otherwise
		// each stored row is nested as an item.
		if (!this.m_metric.getIsList() || itemsCount == 0){
			xmlOut = xmlIntermediate + "/>";	
		}
		else{
			xmlIntermediate += ">";
			
			for (AlertRow aRow  : this.m_allRows){
				xmlIntermediate += aRow.getXmlForFocal();
			}
			
			xmlIntermediate += "</request>";
			xmlOut = xmlIntermediate;
		}
 
		// Every request is wrapped in the same root element.
		xmlOut = "<root name=\"POINT\" is_parent=\"N\">" + xmlOut + "</root>";	
			
		return xmlOut;
	}

	
	/**
	 * Builds a request with value 0, alert 0 and zero items, always self-closing. Unlike the
	 * instance version, the actual sample time is lastSampleTime, the range start, not the range
	 * end.
	 */
	public static String getGreenRequestToFocalXmlProtocol(String entityId, String metricId, boolean ifList, long lastSampleTime, long sampleSliceSize, int breakDown) throws PssInternalException {
		String xmlMain = "<request id=\"22\" node_id=\"@NODEID\" instance_id=\"@INSTANCEID\" indicator_id=\"@INDID\" " +
        "sample_reason=\"@REASON\" value=\"@VALUE\" alert=\"@ALERT\" is_list=\"@IFLIST\" total_items=\"@ITEMS\" sample_range_start_time=\"@RANGESTART\" " +
        "sample_range_end_time=\"@RANGEEND\" actual_sample_time=\"@ACTUALSAMPLE\" is_parent=\"@ISPARENT\"";
 		String xmlIntermediate = "";
 		String xmlOut = "";
			
 		int itemsCount = 0;
 		
 		xmlIntermediate = XmlMessage.repParam(xmlMain, "@NODEID", "8"+entityId);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@INSTANCEID", entityId);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@INDID", metricId);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@REASON", "SCH");
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@VALUE", 0);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@ALERT", 0);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@IFLIST", (ifList? "Y":"N"));
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@ITEMS", itemsCount);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@RANGESTART", lastSampleTime);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@RANGEEND", lastSampleTime+(sampleSliceSize*1000));
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@ACTUALSAMPLE", lastSampleTime);
 		xmlIntermediate = XmlMessage.repParam(xmlIntermediate, "@ISPARENT", "N");
 		
 		if (breakDown != 0)
 			xmlIntermediate += " number_of_breakdown_values=\"" +breakDown+"\" ";
 		
		xmlOut = xmlIntermediate + "/>";	
 
		xmlOut = "<root name=\"POINT\" is_parent=\"N\">" + xmlOut + "</root>";
			
		return xmlOut;
	}	
	
	
	/**
	 * A list metric reports -9999.0. A non-list metric needs exactly one row, so zero rows
	 * throw at commit.
	 */
	private String getValueOfThisSample() throws PssInternalException {
		if (this.m_metric.getIsList())
			return Double.toString(-9999.0); // placeholder value reported for list metrics
		else if (this.m_allRows.size() == 1)
			return Double.toString(this.m_allRows.get(0).getRowValue());
		else
			throw new InfraException(null, "Metric: " + this.m_metricId + " is not a list metric, yet has "+this.m_allRows.size()+" rows");
	}

	/**
	 * One parsed row. Its constructor reads the enclosing loader's m_metric, which the loader's
	 * constructor sets before any row arrives.
	 */
	private class AlertRow{
		private  double m_rowValue;
		private int m_rowAlert;
		private String[] m_identifiers;
		private String[] m_breakDownCounters;
		
		public AlertRow(String[] row) throws PssInternalException{
			this.m_rowValue = StsLoaderAlerts.this.m_metric.getValueFromRow(row);
			this.m_rowAlert = StsLoaderAlerts.this.m_metric.getAlertFromRow(row);	
			this.m_identifiers = StsLoaderAlerts.this.m_metric.getIdentifiersList(row);
			this.m_breakDownCounters = StsLoaderAlerts.this.m_metric.getBreadkDownCountersList(row);
		}
		
		public int getRowAlert(){
			return this.m_rowAlert;
		}
		
		public double getRowValue(){
			return this.m_rowValue;
		}
		
		/**
		 * Breakdown counters become attributes value2, value3 and so on. Identifiers become
		 * item-name, item-name2, item-name3 and so on, each in CDATA. Both arrays must be at least
		 * as long as the metric's counts, or ArrayIndexOutOfBoundsException is thrown.
		 */
		public String getXmlForFocal(){
			int numberOfIdentifiers = StsLoaderAlerts.this.m_metric.getNumberOfIdentifiers();
			int numberOfBreakDownValues = StsLoaderAlerts.this.m_metric.getNumberOfBreakDownValues();
			
			String header = "<item alert=\""+Integer.toString(this.m_rowAlert)+"\" value=\""+Double.toString(this.m_rowValue)+"\" number-of-item-names=\""+numberOfIdentifiers+"\"";
			if (numberOfBreakDownValues != 0){
				for (int j=0; j<numberOfBreakDownValues; j++){
					header += " value"+(j+2)+"=\""+this.m_breakDownCounters[j]+"\" ";
				}
			}
			header += ">";
			String footer ="</item>";
			String body = "";
			
			for (int i=0; i<numberOfIdentifiers; i++){
				if (i ==0)
					body += "<item-name><![CDATA["+this.m_identifiers[i]+"]]></item-name>";
				else
					body += "<item-name"+(i +1)+"><![CDATA["+this.m_identifiers[i]+"]]></item-name"+(i +1)+">";
			}
			
			return header+body+footer;
		}
	}
	



}
