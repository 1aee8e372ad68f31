/*
 * Collects the per-language resource files of one update folder into a map keyed by language. The
 * constructor scans the folder and fails if it finds no resource file at all. toXml and
 * getLanguageResource choose one language, with fallbacks, while save and integrateToResources act
 * on every language in the map.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.server.ServersWithUpdates;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.File;
import java.util.HashMap;

import org.jdom.Element;

public class UpdateResources 
{
	public static final String RESOURCE_FILE_PREFIX = "resources_";
	/**
	 * Used as a regular expression on the lowercased file name, so each dot matches any character.
	 * For example, resources_fr.xml matches, because the three dots consume f, r and the literal
	 * dot.
	 */
	public static final String RESOURCE_FILE_PATTERN = "resources_...xml";
	
	private HashMap<UiLanguage, UpdateResourcesPerLanguage> m_languages;

	public UpdateResources(String path)
	throws PssInternalException 
	{
		super();
		m_languages = new HashMap<UiLanguage, UpdateResourcesPerLanguage>();
		boolean found = false;
		// When two files yield the same language, the one listed later replaces the earlier one in
		// the map.
		for(File updateFile : new File(path).listFiles())
		{
			if(EnhancedString.lower(updateFile.getName()).matches(RESOURCE_FILE_PATTERN))
			{
				UpdateResourcesPerLanguage resourcePerLanguage = new UpdateResourcesPerLanguage(updateFile);
				m_languages.put(resourcePerLanguage.getLanguage(), resourcePerLanguage);
				found = true;
			}
		} 
		if(found == false)
		{
			throw new InfraException(null, "resources files missing for update " + path);
		}
	}

	public Element toXml(UiLanguage language, boolean includeResources, UpdateId id) 
	throws PssInternalException 
	{
		UpdateResourcesPerLanguage resourcePerLanguage = getLanguageResource(language);
		return resourcePerLanguage.toXml(language, includeResources, id);
	}

	public void save(String folder, UpdateId id)
	throws PssInternalException 
	{
		for(UpdateResourcesPerLanguage languageResource : m_languages.values())
		{
			languageResource.save(folder, id);
		}
	}

	public void integrateToResources(ServersWithUpdates servers)
	throws PssInternalException 
	{
		for(UpdateResourcesPerLanguage languageResource : m_languages.values())
		{
			languageResource.integrateToResources(servers);
		}
	}

	/**
	 * Tries the requested language first, then UiLanguage.DEFAULT, then any stored language. The
	 * constructor guarantees at least one entry, so the last step cannot fail on an empty map.
	 */
	public UpdateResourcesPerLanguage getLanguageResource(UiLanguage language) 
	{
		UpdateResourcesPerLanguage resourcePerLanguage = m_languages.get(language);
		if(resourcePerLanguage == null)
		{
			resourcePerLanguage = m_languages.get(UiLanguage.DEFAULT);
		}
		if(resourcePerLanguage == null)
		{
			resourcePerLanguage = m_languages.values().iterator().next();
		}
		return resourcePerLanguage;
	}

	/**
	 * All languages are expected to name the same product, so the first entry found is used.
	 */
	public ProductCode getProduct() 
	{
		return m_languages.values().iterator().next().getProduct();
	}
}
