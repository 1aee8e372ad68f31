package com.sydalia.db.tuner.util.tunerRecordsBase;

import com.sydalia.db.tuner.util.printers.InterfacePrinter;

import java.util.ArrayList;

/**
 * a record for tagged format, holding a name and an optional list of attributes;
 * subclasses decide how the body is printed.
 */
public abstract class TunerRecord {


	private final String m_name;
	/**
	 * Stays null until the first attribute is added; printers treat null as no attributes.
	 */
	private ArrayList<TunerAttributeField> m_attributesList;

	public TunerRecord(String id) {
		super();
		m_name = id;
	}

	/**
	 * Duplicates are kept; two attributes with the same name both print.
	 */
	public void addAttribute(TunerAttributeField attr){
		if(m_attributesList == null){
			m_attributesList = new ArrayList<TunerAttributeField>(10);	
		}
		m_attributesList.add(attr);
	}

	public abstract String print(InterfacePrinter printer);

	protected String getName(){
		return m_name;
	}

	protected ArrayList<TunerAttributeField> getAttributesList(){
		return m_attributesList;
	}

}
