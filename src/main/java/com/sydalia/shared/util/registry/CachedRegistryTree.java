package com.sydalia.shared.util.registry;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlFlat;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.HashMap;

import org.jdom.Element;

/**
 * This class holds a cached tree of registry settings. You can get a setting which
 * will be read and cached internally and saves later calls from the registry.
 * <p>
 * It is used to load the registry entry in a properties like configuration. Those
 * configurations are meant to be loaded once and then the values of the settings are
 * taken on a loop.
 * <p>
 * For the simplest use, see methods getSetting(String,boolean), getSettingInt(String),
 * getSettingLong(String) and getSettingBoolean(String)
 * <p>
 * The tree uses cached settings, and can be modified as well. Modifications are
 * written to the registry by calling saveSettingsToRegistry().
 */
public abstract class CachedRegistryTree
{

	/* MEMBERS */
	
	private String m_registryPath;
	private Element m_tree;
	private String m_settingsPrefix;

	/**
	 * Holds only values that were found or set, keyed by the setting name without the prefix.
	 */
	private HashMap<String, String> m_cachedSettings;

	/* CONTRUCTORS */
	
	/**
	 * Constructs the cached tree and brings all settings to memory
	 * at once.
	 * 
	 * @param settingsPath path of the settings tree in the registry
	 * @param settingsPrefix prefix of the settings tree from the desired tree
	 * @param registryBackupFile registry backup file to get correct path from
	 * 
	 * @throws PssInternalException
	 */
	public CachedRegistryTree( String settingsPath, String settingsPrefix, String registryBackupFile )
		throws PssInternalException
	{
		m_registryPath = settingsPath;
		// The whole tree is fetched once here; later reads come only from this element and the
		// cache.
		m_tree = QuickRegistry.getTree( m_registryPath, registryBackupFile);
		m_settingsPrefix = settingsPrefix;
		
		m_cachedSettings = new HashMap<String, String>();
	}
	
	/* PUBLIC FUNCTIONS */

	/**
	 * Gets the settings with given name. If setting is not found an exception
	 * is thrown!
	 * <p>
	 * All settings are taken from memory and should not be read from registry.
	 * <p>
	 * Method checks if settings is cached. If not, it reads it from the tree and caches
	 * it.
	 * 
	 * @param settingName name of the tree element
	 * 
	 * @return the setting value
	 * 
	 * @throws PssInternalException
	 */
	public String getSetting( String settingName ) throws PssInternalException
	{
		return getSetting( settingName, true );
	}
	
	/**
	 * Gets the settings with given name. If running in non-mandatory, then null will be
	 * returned if the setting is non-existent. In mandatory, an exception is thrown!
	 * <p>
	 * All settings are taken from memory and should not be read from registry.
	 * <p>
	 * Method checks if settings is cached. If not, it reads it from the tree and caches
	 * it.
	 * 
	 * @param settingName name of the tree element
	 * @param isMandatory should the setting be mandatory
	 * 
	 * @return the setting value
	 * 
	 * @throws PssInternalException
	 */
	public String getSetting( String settingName, boolean isMandatory ) throws PssInternalException
	{
		// if setting is already chached, les return it
		if ( m_cachedSettings.containsKey( settingName ) )
			return m_cachedSettings.get( settingName );
		
		// setting is not memorized. Let's get it from the tree
		String setting = new XmlFlat( m_tree ).getElementText( m_settingsPrefix + "/" + settingName );
		
		// if missing, throw an exception
		if ( isMandatory && setting == null )
			throw new InfraException( null, settingName + " registry setting is missing");
		
		// cache the setting if it should exist
		if (setting != null)
		{	
			// The trimmed value is what gets cached, so later calls return the same trimmed text
			// as the first one.
			setting = setting.trim();
			// Only found values are cached; a missing non-mandatory setting is looked up in the
			// tree again on every call.
			m_cachedSettings.put( settingName, setting );
		}
		
		// return the actual result. can be null for non mandatory
		return setting;
	}

	/**
	 * Gets the setting and converts it to boolean.
	 * 
	 * @param settingName the setting name to get
	 * @return boolean value of the setting
	 * @throws PssInternalException
	 */
	public boolean getSettingBoolean( String settingName ) throws PssInternalException
	{
		String setting = getSetting( settingName );
		// A missing setting throws first; any text other than "true", ignoring case, gives false.
		return Boolean.valueOf(setting);
	}

	/**
	 * Gets the setting and converts it to long.
	 * 
	 * @param settingName the setting name to get
	 * @return long value of the setting
	 * @throws PssInternalException
	 */
	public long getSettingLong( String settingName ) throws PssInternalException
	{
		String setting = getSetting( settingName );
		// Throws NumberFormatException on non-numeric text, after the whitespace is trimmed.
		return Long.parseLong(setting);
	}
	
	/**
	 * Gets the setting and converts it to integer.
	 * 
	 * @param settingName the setting name to get
	 * @return int value of the setting
	 * @throws PssInternalException
	 */
	public int getSettingInt( String settingName ) throws PssInternalException
	{
		String setting = getSetting( settingName );
		return Integer.parseInt(setting);
	}

	/**
	 * Sets the boolean setting. See setSetting(String, String).
	 * 
	 * @param settingName name of the settings
	 * @param value new value
	 * @throws PssInternalException
	 */
	public void setSetting( String settingName, boolean value ) throws PssInternalException
	{
		setSetting( settingName, Boolean.toString( value ) );
	}

	/**
	 * Sets the int setting. See setSetting(String, String).
	 * 
	 * @param settingName name of the setting
	 * @param value new value
	 * @throws PssInternalException
	 */
	public void setSetting( String settingName, int value ) throws PssInternalException
	{
		setSetting( settingName, Integer.toString( value ) );
	}

	/**
	 * Sets the setting value to local memory.
	 * <p>
	 * Use saveSettingsToRegistry to save the new value to registry.
	 * 
	 * @param settingName name of the setting in the tree 
	 * @param value new value for the setting
	 * 
	 * @throws PssInternalException
	 */
	public synchronized void setSetting( String settingName, String value ) throws PssInternalException
	{
		// get the element from the tree
		Element setting = new XmlFlat( m_tree ).getElement( m_settingsPrefix + "/" + settingName );

		// is the setting missing?
		if ( setting == null )
			throw new InfraException( null, "setting " + settingName + " not found" );

		// set the setting in the tree and cache for later process
		setting.setText( value );
		// The cache is updated with the untrimmed value, unlike values read by getSetting.
		m_cachedSettings.put( settingName, value );
	}

	/**
	 * Gets the tree
	 * @return the settings tree source for the cached settings
	 */
	public Element getTree()
	{
		return m_tree;
	}
	
	/**
	 * Saves the settings tree that represents this class to registry. 
	 * <p>
	 * @throws PssInternalException
	 */
	public void saveSettingsToRegistry() throws PssInternalException
	{
		saveSettingsToRegistry(null);
	}

	/**
	 * A null proxy writes to the given path; otherwise the path is mapped to that proxy's specific
	 * location.
	 */
	protected void saveSettingsToRegistry( DbProxy proxy ) throws PssInternalException
	{
	    // take a copy of the settings tree
	    Element tree = getTree();
	    // With a non-empty prefix only that child branch is saved; an empty or null prefix saves
	    // the whole tree as read.
	    if ( !new EnhancedString(m_settingsPrefix).isEmptyOrNull())
	        tree = tree.getChild( m_settingsPrefix );
	    // The clone detaches the copy from m_tree, so handing it to the registry request cannot
	    // move or alter the live tree this object still reads from.
	    tree = (Element)tree.clone();

		// remove a trailing slash from the registry path
	    String baseRegistry = m_registryPath;
		// Without this strip, lastIndexOf would find the trailing slash and the parent path would
		// come out as the full path itself.
		if (baseRegistry.endsWith("/"))
		    baseRegistry = baseRegistry.substring(0, baseRegistry.length() - 1);
		
		// the tree is set under the parent registry path
		baseRegistry = baseRegistry.substring( 0, baseRegistry.lastIndexOf( "/" ) );
		
		// set the settings tree
		if(proxy == null)
		    QuickRegistry.setTree( baseRegistry, tree );
		else
	         QuickRegistry.setTree( baseRegistry, tree, proxy );
	}

	@Override
	public String toString()
	{
		// Lists the path, the full current tree and the cache, including any unsaved changes.
		String result = "path: " + m_registryPath + " xml:\n" + 
			new XmlPrinter( m_tree ) + "\n cached: " + m_cachedSettings;
		
		return result;
	}
	
}
