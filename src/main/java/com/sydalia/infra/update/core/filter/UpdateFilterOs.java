/*
 * Selects servers by operating system, matching either an OS type or an OS flavor taken from the
 * filter element's attributes. init resolves the attribute strings through the OS factories.
 * getServersFilter scans all servers loaded from the database and keeps those that isServerMatch
 * accepts. toXml writes the chosen attribute back.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class UpdateFilterOs extends UpdateFilter {
	public static final String TYPE_OS = "os";
	
	private static final String OS_FLAVOR = "flavor";
	private static final String OS_TYPE = "type";
	
	private OsFlavor m_flavor;
	private OsType m_type;

	public UpdateFilterOs() {
	}
	
	public UpdateFilterOs(OsFlavor flavor, OsType type) {
		m_flavor = flavor;
		m_type = type;
	}

	public void init(UpdateId updateId, Element filterElement) throws PssInternalException {
		super.init(updateId, filterElement);
		
		String flavorString = getFilterElementData(filterElement, OS_FLAVOR, false);
		String typeString = getFilterElementData(filterElement, OS_TYPE, false);
		
		// At least one of the two attributes must be present.
		if( flavorString == null && typeString == null ) {
			throw new InfraException(null, "one of " + OS_FLAVOR + "," + OS_TYPE + " must be specified for os filter");
		}
		
		// When both are given, the type wins and the flavor is dropped, so an element with both
		// attributes matches by type only.
		if( flavorString != null && typeString != null ) {
			flavorString = null;
		}
		
		// Both fields are reset here so that a reused instance keeps no value from an earlier
		// init.
		m_flavor = null;
		if( flavorString != null ) {
			m_flavor = new FactoryOsFlavor().getByDbName(flavorString);
		}
		
		m_type = null;
		if( typeString != null ) {
			m_type = new FactoryOsType().getByDbName(typeString);
		}
	}
	
	@Override
	public DbServers getServersFilter(boolean onlyMandatory) throws PssInternalException {
		DbServers servers = new DbServers();
		
		// Returns an empty set in mandatory mode.
		if( onlyMandatory ) {
			return servers;
		}
		
		for (DbServer dbServer : DbServers.loadAll(true, false)) {
			if( isServerMatch(dbServer) ) {
				servers.add(dbServer);
			}
		}
		
		return servers;
	}

	public boolean isServerMatch(DbServer dbServer) throws PssInternalException {
		// A null type means the server is matched on its flavor; otherwise it is matched on its
		// type. A filter built by the two-argument constructor with both values set therefore
		// matches by type only.
		if( m_type == null ) {
			if( dbServer.getOsFlavor().equals(m_flavor) ) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if( dbServer.getOsType().equals(m_type) ) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	
	@Override
	public Element toXml() throws PssInternalException {
		// Writes only the non-null attributes. After init exactly one field is set, while the
		// constructor can set both.
		Element result = new Element(TYPE_OS);
		
		if( m_type != null ) {
			result.setAttribute(OS_TYPE, m_type.getCode());
		}
		
		if( m_flavor != null ) {
			result.setAttribute(OS_FLAVOR, m_flavor.getCode());
		}
		
		return result;
	}

	public OsType getOsType() {
		return m_type;
	}

	public OsFlavor getOsFlavor() {
		return m_flavor;
	}
	
	@Override
	public String toString() {
		// Returns null when neither field is set.
		String result = null;
		if( m_flavor != null ) {
			result = "flavor " + m_flavor;
		}
		if( m_type != null ) {
			if( result == null ) {
				result = "";
			}
			else {
				result += " ";
			}
			
			result += " os " + m_type;
		}
		
		return result;
	}
}
