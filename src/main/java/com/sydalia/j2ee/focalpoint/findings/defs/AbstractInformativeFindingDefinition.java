/*
 * Adds an informative grade, read after the base configuration and defaulting to 50, and reports
 * the finding as informative through isInfoFinding.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.findings.utils.XMLUtil;

import org.jdom.Element;

public abstract class AbstractInformativeFindingDefinition extends AbstractFindingDefinition {
	
	protected int grade;
	
	@Override
	public void init(Element fndConfElement) throws Exception {
		super.init(fndConfElement);
		grade = XMLUtil.getInt(fndConfElement, "informative-grade", 50);
	}

	public int getGrade() { return grade; }

	public boolean isInfoFinding() { return true; }
	
}
