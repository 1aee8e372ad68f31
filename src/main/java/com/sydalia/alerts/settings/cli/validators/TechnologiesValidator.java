/*
 * Checks technology codes against a set of codes loaded once from DbTechnologies.loadAll. The set
 * is static and shared by all instances. The constructor fills it before validate() can use it.
 * The extended error prints the whole set so the user sees the allowed codes.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.infra.db.DbTechnologies;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for validate the technology code list 
 *
 */
public class TechnologiesValidator extends AbstractListValidator {

	/**
	 * Null until the first constructor call fills it, then kept for the life of the class.
	 */
	private static Set<String> m_allTechnologies = null;
	
	public TechnologiesValidator (String orignalValue) throws PssInternalException {
		super(orignalValue);
		initTechnologiesList();
	}


	@Override
	protected String validateValuesExist(List<String> values) {
		String rc = "";
		
		for (String technology : values) {
			// Exact, case-sensitive match on the code. Without an early exit, the last unknown
			// code is reported: for "A,X,Y" with X and Y unknown, it returns "Y".
			if (!m_allTechnologies.contains(technology)) {
				rc = technology;
			}
			
		}
		
		return rc;
	}
	
	private synchronized void initTechnologiesList() throws PssInternalException {
		
		// Loads only once; codes added later are not in the set.
		if (m_allTechnologies == null) {
			
			m_allTechnologies = new HashSet<String>();
			
			List<DbTechnology> allTechnologies = DbTechnologies.loadAll();
			
			for (DbTechnology dbTechnology : allTechnologies) {
				m_allTechnologies.add(dbTechnology.getCode());
			}
		}
		
	}
	
	@Override
	protected String getValidatorName() {
		return "technology code";
	}
	
	@Override
	protected String getExtendedError() {
		// Uses the set's toString, e.g. "[A, B]"; a HashSet does not define the order of its
		// elements.
		return "Verify you entered one or more of the following values: " + m_allTechnologies.toString();
	}
}
