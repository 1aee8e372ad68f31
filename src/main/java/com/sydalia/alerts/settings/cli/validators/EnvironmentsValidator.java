/*
 * Checks environment names against a set loaded once from DbEnvironments.loadAll. The set is
 * static, so every instance shares it. The constructor fills it on first use, and
 * validateValuesExist depends on that having happened.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for validate the environment list 
 *
 */
public class EnvironmentsValidator extends AbstractListValidator {
	
	
	
	/**
	 * Null until the first constructor call fills it, then kept for the life of the class.
	 */
	private static Set<String> m_allEnvironments = null;
	
	public EnvironmentsValidator (String orignalValue) throws PssInternalException {
		super(orignalValue);
		// Must run before validate(), since validateValuesExist reads the static set directly.
		initEnvironmentList();
	}
	

	@Override
	protected String validateValuesExist(List<String> values) {
		String rc = "";
		
		for (String environment : values) {
			// Exact, case-sensitive match. The loop does not stop early, so the last unknown value
			// is reported: for "a,x,y" with x and y unknown, it returns "y".
			if (!m_allEnvironments.contains(environment)) {
				rc = environment;
			}
			
		}
		
		return rc;
	}
	
	private synchronized void initEnvironmentList() throws PssInternalException {
		
		// Loads only once; environments added later are not in the set.
		if (m_allEnvironments == null) {
			
			m_allEnvironments = new HashSet<String>();
			
			DbEnvironments allEnvironments = DbEnvironments.loadAll();
			
			for (DbEnvironment dbEnvironment : allEnvironments) {
				m_allEnvironments.add(dbEnvironment.getName());
			}
		}
		
	}
	
	
	@Override
	protected String getValidatorName() {
		return "environment";
	}

}
