package com.sydalia.infra.setup.core.registry;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.CachedRegistryTree;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlFlat;

import org.jdom.Element;

/**
 * Cached singleton view of the generic setup settings tree; refresh() drops the cache so the next
 * getInstance() reloads it from the registry.
 */
public class SetupRegistrySettings extends CachedRegistryTree
{
	// this registry tree contains the generic settings of the setup
	
	private static final String REGISTRY_PATH = "/registry/products/infrastructure/setup";
	
	private static final String SETTINGS = "settings";
	
	public static final String REGISTRY_PATH_SETTINGS = "/registry/products/infrastructure/setup/settings";
	
	
	public static final String REGISTRY_PATH_MANUAL_SCHEMA_SETTINGS = "/registry/products/infrastructure/setup/manual-schema-settings/" ;
	
	public static final String REGISTRY_PATH_CD_PATH = "/registry/products/infrastructure/setup/cd-path/location";

	public static final String SETTING_PARALLEL_CHECK = "parallel-check";
	public static final String SETTING_AUTO_REMOVE_BA = "auto-remove-ba";
	public static final String GENERAL_IGNORE = "general-add-ignore";
	public static final String ENABLE_LOCAL_SERVER_CLI = "enable-local-server-cli";
	public static final String DISABLED_ENTRIES = "disabled-collection";
	public static final String SETTING_EXTRACT_FACTOR = "extract-disk-space-factor";
	public static final String SETTING_CONVERT_LISTENER_REQUEST = "convert-listener-request-timeout";
	public static final String SETTING_CONVERT_LISTENER_SCRIPT = "convert-listener-script-timeout";
	public static final String AUTO_RECOVER_INSTANCE_ID = "auto-recover-instance-id";

	public static final String HANDLE_SERVICES_AUTHENTICATION = "handle-services-authentication";
	

	/**
	 * Volatile so that the null written by the unsynchronized refresh() is seen by getInstance().
	 */
	private static volatile SetupRegistrySettings m_instance;
	
	private SetupRegistrySettings() throws PssInternalException 
	{
		super(REGISTRY_PATH, SETTINGS, null);
	}
	

	public void save() throws PssInternalException
	{
		//Save only the settings added to the file. Saving the whole tree may overwrite other values (changed in another setup GUI)
		//and would add default values.
		Element clone = getTree().getChild(SETTINGS); 
		//This clone is a must - we don't want to attach the element to the local tree
		clone = (Element)clone.clone();
		// Only the settings child is written under REGISTRY_PATH, so sibling subtrees keep
		// whatever another setup GUI saved there.
		QuickRegistry.setTree(REGISTRY_PATH, clone);
	}
	
	public static synchronized SetupRegistrySettings getInstance() throws PssInternalException
	{
		if( m_instance == null )
			m_instance = new SetupRegistrySettings();
		return m_instance;
	}
	
	public static void refresh() 
	{
		m_instance = null;
	}

	// get the value of a setup setting for a product. example for RC-GROUPWARE and "rc-cli"
	public String getProductSetting(ProductCode productCode, String settingName)
	{
		// Looks up "products/<code>/<setting>" within the cached tree, for example
		// "products/RC-GROUPWARE/rc-cli".
		return new XmlFlat(getTree()).getElementText("products/" + productCode.getCode() + "/" + settingName);
	}

	// get the tree of a setup setting for a product.  example for RC-GROUPWARE and "install-path"
	public Element getProductTree(ProductCode productCode, String settingName)
	{
		return new XmlFlat(getTree()).getElement("products/" + productCode.getCode() + "/" + settingName);
	}
	
	// get general-ignore parameter
	public boolean getSettingGeneralIgnore() throws PssInternalException
	{
		return getSettingBoolean(GENERAL_IGNORE);
	}

	public boolean getProductSettingBoolean(ProductCode productCode, String settingName)
	{
		// A missing or non-"true" setting gives false.
		return new Boolean(getProductSetting(productCode, settingName));
	}

	public Element getSubTree(String path)
	{
		return new XmlFlat(getTree()).getElement(path);
	}
}
