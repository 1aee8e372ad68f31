/*
 * Holds the monitored product's code and names in one lazily created, shared context. init stores
 * the given code, then reads productName, productFullName, productShortName and agentProductCode
 * from the registry node "smartune_<code>/context". Values live in static fields, so getters
 * return null until init has set them. A failed init may leave earlier values set.
 */
package com.sydalia.smartune;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;
import com.sydalia.smartune.util.XMLManager;

import java.util.Locale;

import org.jdom.Element;

public class SmartuneContext {
	private static String _logger_name  = "com.sydalia.smartune";
	private static SmartuneContext _instance = null;
	
	private static String _productCode;
	private static String _productName;
	private static String _productFullName;
	private static String _productShortName;
	private static String _agentProductCode;
	

	private SmartuneContext() throws SmtException{	
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SmartuneContext getInstance() throws SmtException {
			if (_instance == null)
				_instance = new SmartuneContext();
			return _instance;	
	}
	
	
	/**
	 * Initializes SmarTune context: calls registry to get SmarTune specific values to be used across the application.
	 * 
	 * @throws SmtException
	 */	
	public void init(String agentProductCode) throws SmtException{

		// The code is stored before the registry call, so it stays set even if the registry read
		// fails.
		if(agentProductCode == null)
			throw new SmtException("Exception occured while trying to initialize SmarTune context. " +" _productCode value is null.");
		else
			_productCode = agentProductCode;
			
		try {
			RegistryRequestBuilder reqBuilder = new RegistryRequestBuilder(0);
			// With code "ABC" the path is "/registry/products/smartune/smartune_abc".
			reqBuilder.addGet(0, "/registry/products/smartune/smartune_"+agentProductCode.toLowerCase(Locale.ENGLISH));
			Element smartuneRegistry = reqBuilder.sendRequestToFocal().getResponse(0);
			// A missing product or context node throws NullPointerException from this chain, which
			// the catch below wraps.
			SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1", "Got SmarTune context from registry. context data is: %s", new Object[] {XMLManager.getInstance().getXML(smartuneRegistry.getChild("smartune_"+agentProductCode.toLowerCase(Locale.ENGLISH)).getChild("context"))});
		
			
			// Values are read and checked in order, so a null value leaves the fields before it
			// set and those after it unchanged.
			_productName = smartuneRegistry.getChild("smartune_"+agentProductCode.toLowerCase(Locale.ENGLISH)).getChild("context").getChildText("productName");
			if (_productName == null)
				throw new SmtException("Exception occured while trying to initialize SmarTune context. " +" _productName value is null.");
			_productFullName = smartuneRegistry.getChild("smartune_"+agentProductCode.toLowerCase(Locale.ENGLISH)).getChild("context").getChildText("productFullName");
			if (_productFullName == null)
				throw new SmtException("Exception occured while trying to initialize SmarTune context. " +" _productFullName value is null.");
			_productShortName = smartuneRegistry.getChild("smartune_"+agentProductCode.toLowerCase(Locale.ENGLISH)).getChild("context").getChildText("productShortName");
			if (_productShortName  == null)
				throw new SmtException("Exception occured while trying to initialize SmarTune context. " +" _productShortName value is null.");
			_agentProductCode = smartuneRegistry.getChild("smartune_"+agentProductCode.toLowerCase(Locale.ENGLISH)).getChild("context").getChildText("agentProductCode");
			if (_agentProductCode == null)
				throw new SmtException("Exception occured while trying to initialize SmarTune context. " +" _agentProductCode value is null.");
			
		} catch (Exception e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080120", "Exception occured while trying to get SmarTune data from the infrastructure registry. Message is: ", null, e);
			throw new SmtException("Exception occured while trying to get SmarTune data from the infrastructure registry. Message is: " + e.getMessage());
		}
	}

	
	/**
	 * Returns the product code SmarTune monitors
	 * 
	 * @return productCode
	 */
	public String getProductCode() {
		return _productCode;
	}
	
	
	/**
	 * Returns the same stored code as getProductCode.
	 */
	public String getFocalPointProductCode() {
		return _productCode;
	}
	
	/**
	 * Returns the product name SmarTune monitors
	 * 
	 * @return productName
	 */
	public String getProductName() {
		return _productName;
	}


	/**
	 * Returns the product full name SmarTune monitors
	 * 
	 * @return productFullName
	 */
	public String getProductFullName() {
		return _productFullName;
	}

	/**
	 * Returns the product short name SmarTune monitors
	 * 
	 * @return productShortName
	 */
	public String getProductShortName() {
		return _productShortName;
	}
	
	/**
	 * Returns the agent product code read from the registry
	 * 
	 * @return agentProductCode
	 */
	public String getAgentProductCode() {
		return _agentProductCode;
	}
	
	public String getProductCodeLogFormat() {
		// With code "ABC" this gives "#product-ABC#"; before init it gives "#product-null#".
		return "#product-"+_productCode+"#";
	}

	
}
