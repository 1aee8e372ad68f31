/*
 * Keeps installation types in a map keyed by product code and installation code joined by a
 * hyphen. Lookups from a database installation, from code objects or from raw strings all rebuild
 * that same key. An unknown key yields null unless mandatory is set, in which case InfraException
 * is thrown.
 */
package com.sydalia.infra.setup.core.components.types;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Collection;
import java.util.HashMap;

/**
 * The class holds all the component installation types that the setup 
 * may handle.
 * 
 * @see ComponentInstallationType
 *  
 */

public class ComponentInstallationTypes {
		
	private HashMap<String, ComponentInstallationType> m_types = new HashMap<String, ComponentInstallationType>();

	public void addType( ComponentInstallationType installationType ){
		// A later type whose getCode() equals an earlier one overwrites it.
		m_types.put( installationType.getCode(), installationType );
	}
	
	public void addTypes( ComponentInstallationTypes installationTypes ){
		// On a shared key, the entry from the other collection wins.
		m_types.putAll( installationTypes.m_types );
	}
	
	public ComponentInstallationType getType( DbInstallation dbInstallation ) throws PssInternalException{
		String code = ComponentInstallationType.getCode(dbInstallation.getProduct().getProductCode(), dbInstallation.getType().getInstallationCode());  
		return m_types.get(code);
	}

	public ComponentInstallationType getType( ProductCode productCode, InstallationCode installationCode, boolean mandatory ) throws PssInternalException{
		return getType( productCode.getCode(), installationCode.getCode(), mandatory );
	}

	public ComponentInstallationType getType( String productCode, String typeCode, boolean mandatory ) throws PssInternalException{
		// For example, product "P" and type "X" give "P-X", matching
		// ComponentInstallationType.getCode.
		String code = productCode+'-'+typeCode;
		return getType(code, mandatory);
	}

	public ComponentInstallationType getType(String code, boolean mandatory) throws PssInternalException {
		
		ComponentInstallationType  type =  m_types.get(code);  
		
		if ( mandatory && type == null)
			throw new InfraException(null, "invalid installation type " + code );
		
		return type;
	}

	
	public InstallationCode produceInstallation( String installationCode, boolean mandatory ) throws PssInternalException{
		// The input is upper-cased before it is compared, and the first match in HashMap iteration
		// order is returned.
		installationCode = EnhancedString.upper( installationCode );
		
		for( ComponentInstallationType type: this.m_types.values() ){
			InstallationCode current = type.getInstallationCode();
			if( current.equals(installationCode) )
				return current; 
		}
	
		if( ! mandatory )
			return null;
		
		throw new InfraException( null, "installation code (" + installationCode + ") not found" );
	}
	
	

	/**
	 * Returns the map's live values view, so later addType calls show up in it.
	 */
	public Collection<ComponentInstallationType> getAll(){
		return m_types.values();
	}

	public boolean contains( ComponentInstallationType type ){
		// Matches by object with containsValue, a scan over all values, not by code.
		return m_types.containsValue(type);
	}

	
	
}
