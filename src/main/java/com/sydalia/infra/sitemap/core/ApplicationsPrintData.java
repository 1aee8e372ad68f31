/*
 * Holds listing options: whether output stays at environment level only, and a pipe-delimited
 * string of technology codes whose tiers are left out.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;

public class ApplicationsPrintData {
	private boolean m_environmentLevelOnly; 
	private String m_excludeTiers;
	
	public ApplicationsPrintData(boolean environmentLevelOnly, String excludeTiers) {
		m_environmentLevelOnly = environmentLevelOnly;
		m_excludeTiers = excludeTiers;
	}
	
	public boolean isEnvironmentLevelOnly() {
		return m_environmentLevelOnly;
	}
	
	public boolean isExcluded(TechnologyCode technologyCode) {
		// Wrapping the code in pipes matches whole entries only: with "|A|B|", code B gives "|B|"
		// and is excluded. The string needs pipes at both ends for its first and last entries to
		// match.
		String search = "|" + technologyCode + "|";
		if (m_excludeTiers.contains(search)) {
			return true;
		}
		return false;
	}		
}
