/*
 * Leaf record holding one string value. print passes the name and attributes to the printer's
 * header, the value to printBodyTag(String), and then the name to the tail.
 */
package com.sydalia.db.tuner.util.tunerRecordsBase;

import com.sydalia.db.tuner.util.printers.InterfacePrinter;

/**
 * A class representing a simple record / entry holding a single value.
 */

public class TunerSimpleRecord extends TunerRecord {

	private String m_value;
	
	/**
	 * Leaves the value null until setValue is called; PrinterLog reads the value's length, so a
	 * value must be set before printing with it.
	 */
	public TunerSimpleRecord(String name) {
		super(name);
		
	}
	
	public TunerSimpleRecord(String name, String value) {
		super(name);
		m_value = value;
	}
	
	/**
	 * Stores the decimal text, so 42 becomes "42".
	 */
	public TunerSimpleRecord(String name, int value) {
		super(name);
		m_value = Integer.toString(value);
	}
	public void setValue(String value){
		m_value = value;
	}

	public void setValue(int value){
		setValue(Integer.toString(value));
	}

	@Override
	public String print(InterfacePrinter printer) {

		StringBuffer result = new StringBuffer();
		result.append(printer.printHeaderTag(getName(), getAttributesList()));
		result.append(printer.printBodyTag(m_value));
		result.append(printer.printTailTag(getName()));
		
		return result.toString();
	}
	
	public String toString(){
		StringBuffer result = new StringBuffer();
		result.append("Value:").append(m_value);
		return result.toString();	
	}

}
