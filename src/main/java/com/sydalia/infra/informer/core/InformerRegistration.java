package com.sydalia.infra.informer.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This class collects all the registered informer row instances found
 * in the registry.<br> 
 * 
 * This is a singleton class.<br>
 *
 */
public final class InformerRegistration {

	
	//all the informer rows registered in the i3 local registry
	private static ArrayList<Hashtable<String,String>> m_informerRegistration;
		
	/**
	 * The row list is static and is replaced by each construction, so a reload changes the list
	 * that every caller sees.
	 */
	private static InformerRegistration m_singletonInformerRegistration = null; 
	
	/**
	 * Returns the informer registration instance, a singleton instance.<br>
	 *
	 * @return the informer registration instance, a singleton instance.<br>
	 *
	 */
	public static synchronized InformerRegistration getInstance() throws PssInternalException{
				
		if (m_singletonInformerRegistration == null){
			
			m_singletonInformerRegistration = new InformerRegistration();			
			
		}
		 
		return m_singletonInformerRegistration;
		
	}
	
	
	/**
	 * Reload the informer registration instance.<br>
	 *
	 */
	public static synchronized void reloadInstance() throws Exception {		
				
		m_singletonInformerRegistration = new InformerRegistration();
	}
	
	/**
	 * Cleans the informer registration instance. Used for cleaning the product instance<br>
	 * after each uninstallation.<br>
	 *
	 */
	public static synchronized void cleanInstance() throws Exception {				

		// If cleanInstance runs before any instance has been built, the list is still null.
		if (m_informerRegistration != null) {
			m_informerRegistration.clear();
		}
		m_singletonInformerRegistration = null;
	}
			
	/**
	 * Private constructor - the singleton construction.<br>
	 *
	 */		
	private InformerRegistration() throws PssInternalException{
		
		//create a new list for holding the informer rows
		m_informerRegistration = new ArrayList<Hashtable<String,String>>();
		
		// Every child of the products node is read as one product, and each of its "informer"
		// children becomes one flat name-to-text map.
		Element informerRegistrationRegistry = QuickRegistry.getTree("/registry/products/infrastructure/informer/products");
		
		Iterator<?> informer_Product_List_Iter = informerRegistrationRegistry.getChildren().iterator();
		
		while (informer_Product_List_Iter.hasNext()) {
			
			Element informerProduct = (Element)informer_Product_List_Iter.next();
			
			Iterator<?> informer_Row_List_Iter = informerProduct.getChildren("informer").iterator();
			
			while(informer_Row_List_Iter.hasNext()) {
				
				Element informerRow = (Element)informer_Row_List_Iter.next();
					
				Hashtable<String,String> parametersMap = new Hashtable<String,String>();
						
				Iterator<?> informer_ParameterIter = informerRow.getChildren().iterator();
				while(informer_ParameterIter.hasNext()){	
					
					Element informerParameter = (Element)informer_ParameterIter.next();					
					// A repeated parameter name keeps only its last value.
					parametersMap.put(informerParameter.getName(),informerParameter.getText());					
				}						
				m_informerRegistration.add(parametersMap);
			}			    			    				
		} 			
	}
	
	public List<Hashtable<String,String>> filterInformerRegistrationList(
			String sourceProductCode, 
			String sourceInstallationCode,
			String sourceTechnologyCode,
			String mode ) {
		
		//TODO - Inserting filter power here, such that the 
		//consuming modules will only hold the filtered list of registrations for it's use.
		return m_informerRegistration;		
	}
	
	/**
	 * The live list is returned, not a copy, so callers share it with reloads and cleanups.
	 */
	public List<Hashtable<String,String>> getInformerRegistrationList(){
		
		return m_informerRegistration;
	}
	
	
}
