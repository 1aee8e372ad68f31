package com.sydalia.db.tuner.util.tunerRecordsBase;

import com.sydalia.db.tuner.util.printers.InterfacePrinter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A class representing a complex record, holding a list of nested entries/records
 * in addition to the attributes stored in the base class.
 */

public class TunerComplexRecord extends TunerRecord {

	private ArrayList<TunerRecord> m_entriesList;

	public TunerComplexRecord(String recordName) {
		super(recordName);

	}

	/**
	 * The list is created on first add, so a record that never gets entries keeps a null list.
	 */
	public void addEntry(TunerRecord attr){
		if(m_entriesList == null){
			m_entriesList = new ArrayList<TunerRecord>(10);	
		}
		m_entriesList.add(attr);
	}

	/**
	 * True only while no entry was ever added; no entries are removed anywhere.
	 */
	public boolean isEmpty(){
		return m_entriesList == null;
	}

	/**
	 *  add simple records from properties entity, using key as name, and property value as the record value
	 */
	public void addEntries(Properties labels) {

		Enumeration<Object> entriesList = labels.keys();
		while(entriesList.hasMoreElements()){
			// Cast assumes every key is a String; any other key type throws ClassCastException.
			String label = (String) entriesList.nextElement();
			String value = labels.getProperty(label);
			// Order follows the Properties key enumeration, which is not the insertion order.
			addEntry(new TunerSimpleRecord(label,value));			
		}
	}

	public String print(InterfacePrinter printer){

		StringBuffer result = new StringBuffer();
		result.append(printer.printHeaderTag(getName(), getAttributesList()));
		// A null list makes both printers emit an empty body.
		result.append(printer.printBodyTag(m_entriesList));
		result.append(printer.printTailTag(getName()));

		return result.toString();
	}

}
