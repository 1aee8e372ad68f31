/*
 * Finding definition base that marks itself as informative and carries a grade, read after the
 * common XML setup.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.utils.XMLUtil;

import org.jdom.Element;

public abstract class AbstractInformativeFindingDefinition extends AbstractFindingDefinition {
	protected int grade = FindingsConsts.DEFAULT_INFORMATIVE_GRADE;
	
	public AbstractInformativeFindingDefinition() {
		super();
	}
	
	@Override
	public void init(Element fndConfElement) throws Exception {
		super.init(fndConfElement);
		// Runs after super.init; when informative-grade is absent, the default grade is kept.
		grade = XMLUtil.getInt(fndConfElement, "informative-grade", grade);
	}
	
	public int getGrade() {
		return grade;
	}
	
	@Override
	public boolean isInfoFinding() {
		return true;
	}
}
