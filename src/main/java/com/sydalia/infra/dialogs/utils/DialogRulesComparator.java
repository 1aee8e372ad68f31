/*
 * Orders XML elements by the integer value of their id attribute, ascending. A missing or
 * non-integer id makes compare return -2, a negative result. All instances are equal and share one
 * hash code.
 */
package com.sydalia.infra.dialogs.utils;

import java.util.Comparator;

import org.jdom.Attribute;
import org.jdom.Element;

public class DialogRulesComparator implements Comparator<Element> {

	public static final String ID = "id";
	public int compare(Element o1, Element o2) {
		try {
			
			Attribute a1 = o1.getAttribute(ID);
			Attribute a2 = o2.getAttribute(ID);
			
			int id1 = a1.getIntValue();
			int id2 = a2.getIntValue();
			
			return id1 - id2 > 0 ? 1 : id1 - id2 == 0 ? 0 : -1;
		}
		catch(Exception e) {
			return -2;
		}
	}
	
	public boolean equals(Object obj){
		
		return obj instanceof DialogRulesComparator;
		
	}
	
	public int hashCode(){

		return 1;
	}

}
