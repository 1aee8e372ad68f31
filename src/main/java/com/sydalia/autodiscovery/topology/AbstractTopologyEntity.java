/*
 * Gives topology entities a name and a set of name/value properties backed by the database. The
 * set adProperties holds every Property object, while m_properties is an index from property name
 * to its values. The index is built on the first read or write by loading the entity's properties
 * through the DAO layer. Reads join multi-valued properties with their delimiter, and writes
 * either replace or append values, updating both structures together.
 */
package com.sydalia.autodiscovery.topology;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.topology.dao.ADDBContext;
import com.sydalia.autodiscovery.topology.dao.AbstractADDAOFactory;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Skeletal implementation for TopologyEntity
 */
public abstract class AbstractTopologyEntity extends AbstractTopologyBasicEntity implements TopologyEntity{

	private static final long serialVersionUID = 3289466200822935732L;
	private String m_name;

	// the properties of this entity
	private Set<Property> adProperties = new HashSet<Property>();
	// a hash of lists of the values of this entity's properties
	private Map<String,List<Property>> m_properties = null; 

	protected AbstractTopologyEntity(){
  	}
	/**
	 * 
	 * @param discoveryStatus	discovery status
	 */
	protected AbstractTopologyEntity(DiscoveryStatus discoveryStatus){
		super(discoveryStatus);
	}

	public abstract String getServerName();
	
	public void setName(String _name){
		m_name = _name;
	}
	
	public String getName(){
		return m_name;
	}
	
	/**
	 * Opens a DB context, asks the shared DAO to initialise this entity's properties, and closes
	 * the context in finally even on failure. An ADException is only logged as a warning, so the
	 * caller then gets whatever adProperties already holds.
	 */
	private Set<Property> getInitializedProperties() {

		ADDBContext context = null;
		try {
			context = AbstractADDAOFactory.getInstance().createContext();
			AbstractADDAOFactory.getInstance().getSharedDAO().initEntityProperties(context, this);
		} catch (ADException e) {
			ADLogger.focalLogger.log(Level.WARNING,"1005182", new Object[] {this},e);
		} finally {
			if(context!=null) {
				context.close();
			}
		}

		return getAdProperties();
	}
	
	public Set<Property> getAdProperties() {	return adProperties;	}

	public void setAdProperties(Set<Property> _adProperties) {	this.adProperties = _adProperties;	}

	public String getProperty(String propertyName) {

		String rc = null;
		
		
		if(m_properties==null) {
			initPropertiesMap();
		}
		
		List<Property> propertiesFound = m_properties.get(propertyName);  
		
		if(propertiesFound!=null) {
			
			EntityPropertyMetaData  propertyMetaData = EntityPropertiesMetaData.getPropertyMetaData(propertyName);
			String delim = propertyMetaData.getDelimiter();
			StringBuilder sb = new StringBuilder();
			
			// SET values are joined with the delimiter and the trailing one is trimmed: ports with
			// values 80 and 443 gives "80 443 " and then "80 443". Other types return only the
			// first stored value.
			if(propertyMetaData.getType()==EntityPropertyMetaData.PropertyType.SET) {
				for(Property prop : propertiesFound) {
					sb.append(prop.getValue());
					sb.append(delim);
				}
				rc = sb.toString().trim();
			} else {
				rc = propertiesFound.get(0).getValue();
			}
			
		}
		
		return rc;
	}

	private synchronized void initPropertiesMap() {
		
		// The map is created empty before loading, then each loaded Property is appended to the
		// list under its name, so several values with the same name collect into one list.
		m_properties = new HashMap<String,List<Property>>();
		Set<Property> properties = this.getInitializedProperties();
		Iterator<Property> iter = properties.iterator();
		
		String propertyName = null;
		List<Property> propertyValues = null;
		while(iter.hasNext()) {
			Property property = iter.next();
			propertyName = property.getName();
			propertyValues = m_properties.get(propertyName);
			if(propertyValues==null) {
				propertyValues = new ArrayList<Property>();
				m_properties.put(propertyName, propertyValues);
			}
			propertyValues.add(property);
		}
		
	}
	
	public Map<String,String> getEntityProperties(){
		
		if(m_properties==null) {
			initPropertiesMap();
		}
		
		Map<String,String> rc = new HashMap<String,String>();
		Set<String> propertyNames = m_properties.keySet();
		for(String propertyName : propertyNames ) {
			// Each value goes through getProperty, so SET properties come back joined into one
			// string.
			rc.put(propertyName,getProperty(propertyName));
		}
		
		
		return rc;
	}

	/**
	 * Removes the given property from this entity.
	 * @param property
	 */
	public void removeProperty(Property property) {

		if(m_properties!=null) {
			// Drops the whole cached list for this name, not just this value, while only this one
			// Property leaves adProperties.
			m_properties.remove(property.getName());
		}
		
		adProperties.remove(property);
	}
	
	public void removePropertyByName(String propertyName){

		Iterator<Property> iter=getAdProperties().iterator();
		while(iter.hasNext()){
			Property property = iter.next();
			if(property.getName().equals(propertyName)){
				iter.remove();
				removeProperty(property);
				// Keeps going so every value under the same name leaves adProperties.
			}
		}

	}

	
	public boolean hasProperty(String propertyName) {
		
		if(m_properties==null) {
			initPropertiesMap();
		}
		
		return m_properties.containsKey(propertyName);
	}
		
	public void setProperty(String propertyName, String propertyValue) {
		handleProperty(propertyName, propertyValue, true);
	}
	
	private void handleProperty(String propertyName, String propertyValue, boolean deleteBeforeAdding) {
		
		// A null value is ignored entirely; otherwise the value is trimmed before it is stored.
		if(propertyValue!=null) {
			
			propertyValue = propertyValue.trim();
			List<Property> currValues = null;
			
			// Loading first means the values already stored under this name are found and can be
			// replaced.
			if(m_properties==null) {// first use
				initPropertiesMap();
			}
			currValues = m_properties.get(propertyName);
			
			if(currValues==null) {
				currValues = new ArrayList<Property>();
				m_properties.put(propertyName, currValues);
			}
			
			// setProperty passes true, which removes the old values of this name from both
			// adProperties and the cached list; addProperty passes false and appends.
			if(deleteBeforeAdding) {
				adProperties.removeAll(currValues);
				currValues.clear();
			} 
			
			EntityPropertyMetaData  propertyMetaData = EntityPropertiesMetaData.getPropertyMetaData(propertyName);
			
			Property p;
			
			if(propertyMetaData.getType()==EntityPropertyMetaData.PropertyType.SINGLE_VALUE) {
				p = new Property(propertyName,propertyValue,this);
				adProperties.add(p);
				currValues.add(p);
			} else {
				// String.split treats the delimiter as a regular expression: "80 443" for ports
				// becomes two Property objects, 80 and 443.
				String[] values = propertyValue.split(propertyMetaData.getDelimiter());
				for(int i = 0 ; i < values.length ; i++) {
					p = new Property(propertyName,values[i],this);
					adProperties.add(p);
					currValues.add(p);
				}
			}
		}
		
	}
	public void addProperty(String propertyName, String propertyValue) {
		handleProperty(propertyName, propertyValue, false);
	}
}
