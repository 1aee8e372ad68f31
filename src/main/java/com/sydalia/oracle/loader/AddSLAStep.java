/*
 * Computes three SLA threshold values for each record and appends them as extra columns. construct
 * reads the green, yellow and red column names and the criteria, time and request field names from
 * the step parameters, and checks the input fields against the file type. execute sums the
 * configured time fields and the request fields. It then asks the shared SlaManager for the SLA
 * that matches the TECHNOLOGY context value and the criteria value, and appends green, yellow and
 * red in the order columnList reports them.
 */
package com.sydalia.oracle.loader;

import com.sydalia.db.loader.DataField;
import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.db.loader.conf.steps.LoadStep;
import com.sydalia.oracle.fp.SlaManager;
import com.sydalia.oracle.fp.SlaResponse;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class AddSLAStep implements LoadStep
{
	/**
	 * Kept from construct so checkField can look up field definitions, which means it must be set
	 * before any check runs.
	 */
	private FileTypeConfiguration	typeConf		= null;
	String							greenName		= null;
	String							yellowName		= null;
	String							redName			= null;
	String							slaCriteria		= null;
	List							slaTimeFields	= null;
	List							slaRequestFields	= null;
	/**
	 * Filled in green, yellow, red order during construct; execute must add its values in this
	 * same order so each value lines up with its column.
	 */
	List							slaFieldList	= new ArrayList();
	
	public void construct(Element params, FileTypeConfiguration typeConf, Logger log)
	{
		this.typeConf = typeConf;
		Element names = params.getChild("sla-field-names");
		greenName = XMLUtils.getAttribute(names, "green", false, true);
		slaFieldList.add(greenName);
		yellowName = XMLUtils.getAttribute(names, "yellow", false, true);
		slaFieldList.add(yellowName);
		redName = XMLUtils.getAttribute(names, "red", false, true);
		slaFieldList.add(redName);
			
		slaCriteria = XMLUtils.getChildText(params, "sla-criteria", false, true);
		// Each check throws IllegalArgumentException naming the field and the file type, so a
		// misconfigured step fails once at construction instead of on every record.
		checkField(slaCriteria);
		slaTimeFields = XMLUtils.getChildrenText(params, "sla-time", false, true);
		checkFields(slaTimeFields);
		slaRequestFields = XMLUtils.getChildrenText(params, "sla-request", false, true);
		checkFields(slaRequestFields);
		if (log.isLoggerLevelEnabled(Level.FINE))
		{
			log.fine("SLA green field is " + greenName
							+ ", yellow field is " + yellowName
							+ ", red is " + redName);
			log.fine("SLA criteria field is " + slaCriteria);
			log.fine("SLA time fields: " + slaTimeFields);
			log.fine("SLA request fields: " + slaRequestFields);
		}
	}

	private void checkFields(List fields)
	{
		Iterator i = fields.iterator();
		while (i.hasNext())
			checkField((String)i.next());
	}
	
	private void checkField(String field)
	{
		if (typeConf.getFieldConf(field) == null)
			throw new IllegalArgumentException("Field " + field 
												+ " used in SLA step is not defined for file type " + typeConf.type());
	}
	
	public List columnList()
	{
		return slaFieldList;
	}
	
	public boolean execute(ProductDirectLoader loader,
							LoadRequestContext loadContext,
							DataRecord record,
							Logger log)
	{
		boolean insightInstalled = loadContext.globalParams().getBooleanParam("insightORSavvyInstalled");
		if (!insightInstalled)
		{
			// Three nulls keep the record's column count equal to columnList's size when the SLA
			// lookup is skipped.
			record.addValue(null);
			record.addValue(null);
			record.addValue(null);
			return true;
		}
		String tech = (String)loadContext.get("TECHNOLOGY");
		String slaCriteriaVal = ((DataField)record.get(slaCriteria)).stringValue();
		SlaManager slaManager = SlaManager.getInstance();
		
		// If the time fields hold 2.5 and null, slaTime is 2.5; an empty field list gives 0.
		float slaTime = calculateValue(record, slaTimeFields);
		float slaReq = calculateValue(record, slaRequestFields);
		SlaResponse slaResponse = slaManager.getSla(tech, slaCriteriaVal, slaTime, slaReq);
		
		// Float.toString produces text such as "1.5"; the green, yellow, red order must match
		// slaFieldList.
		record.addValue(Float.toString(slaResponse.green));
		record.addValue(Float.toString(slaResponse.yellow));
		record.addValue(Float.toString(slaResponse.red));
		
		return true;
	}
	
	/**
	 * Each listed field's value is cast to Number and added as a float, and null values are
	 * skipped; a value that is not a Number throws ClassCastException.
	 */
	private float calculateValue(DataRecord record, List fieldList)
	{
		float value = 0;
		Iterator i = fieldList.iterator();
		
		while (i.hasNext())
		{
			DataField f = (DataField)record.get(i.next());
			Number val = (Number)f.value();
			if (val != null)
				value += val.floatValue();
		}
		return value;
	}

}
