/*
 * Extends the base result with a name and with the logic of the unit that contains the item, read
 * from the logic's location. When the logic has no location, the stored value is null and
 * getLocation throws NullPointerException.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceHierarchialUnit;

public class ResultLocation extends ResultBase {

	private final LogicData m_location;
	private final String m_name;

	public ResultLocation(LogicData logic,
			ParserObject offset,
			String name){
		super(logic, offset);
		InterfaceHierarchialUnit location = logic.getLocation();
		if (location == null) {
			m_location = null;
		} else {
			m_location = logic.getLocation().getLocationLogic();
		}
		m_name = name;
	}

	public int getLocation(){
		return m_location.getSequence();
	}

	public String getName(){
		return m_name;
	}

}
