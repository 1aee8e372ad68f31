/*
 * Read-only lookup of a system description keyed by a string code; isUpdatable returns false.
 * loadI3System makes an instance for code "IN" without loading it, and getDescription loads before
 * returning the NAME value read by loadObject.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbI3System extends DatabaseObjectKeyString {
	private static final String QUERIES_FILE = "in_db_i3_system.xml";
	
	private static final String NAME = "NAME";
	
	private String m_name;
	
	public DbI3System(String code, boolean addMode) {
		super(code, addMode);
	}

	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		properties.setParameter(NAME, m_name);
	}

	@Override
	protected String getQueriesFile() {
		return QUERIES_FILE;
	}

	@Override
	protected boolean isUpdatable() {
		return false;
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
		m_name = dbResult.get(NAME);
		return true;
	}
	
	/**
	 * Calls load before returning the name, so callers need no separate load first.
	 */
	public String getDescription() throws PssInternalException {
		load();
		return m_name;
	}
	
	public static DbI3System loadI3System() {
		return new DbI3System("IN", false);
	}
	
	
}
