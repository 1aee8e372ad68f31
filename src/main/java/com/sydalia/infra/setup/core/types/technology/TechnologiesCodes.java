package com.sydalia.infra.setup.core.types.technology;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * Holds technologies keyed by code; adding another technology with the same code replaces the
 * earlier one.
 */
public class TechnologiesCodes 
	{
	private HashMap<String,TechnologyCode> m_codes = new HashMap<String,TechnologyCode>();
	
	public void add(TechnologyCode tech) throws PssInternalException
		{
		// The stored key is getCode() as it is, but getTechnology upper-cases its lookup, so codes
		// that are not upper case cannot be found.
		m_codes.put(tech.getCode(),tech);
		}
	
	/**
	 * add all sets (same objects) into a new instance
	 */
	public void add(TechnologiesCodes techCodes)
		{
		// Entries from techCodes overwrite existing entries with the same code; the TechnologyCode
		// objects themselves are shared.
		m_codes.putAll(techCodes.m_codes);
		}

	/** 
	 * looks up the technology by its upper-cased code; throws when mandatory and not found
	 * 
	 * @param code
	 * @param mandatory
	 * @return
	 * @throws PssInternalException
	 */
	public TechnologyCode getTechnology(String code, boolean mandatory) throws PssInternalException
		{
		TechnologyCode tc = m_codes.get(EnhancedString.upper(code));
		
		if (mandatory && tc == null)
			{
			String descr = "invalid technology code ("+code+"). It should be one of "+
				new EnhancedSet<String>(m_codes.keySet()).toNiceString();
			// The message lists every valid code to help find a mistyped value.
			throw new InfraException(null,descr); 
			}

		return tc;
		}
	
	public TechnologyCode getTechnologyDynamic(String code)	throws PssInternalException
		{
		return getTechnologyDynamic(code, false);
		}
	
	/**
	 * call getTechnology(), if failed then returns back TechnologyCodeSdk instance with the specified 
	 * code, which is not available here (which is very ok, because it can be a new technology 
	 * which was introduced in a very newer version or **a new customizable SDK technology in a customer site !!!**)
	 */
	public TechnologyCode getTechnologyDynamic(String code, boolean delayLoad) throws PssInternalException
		{
		TechnologyCode technologyCode = getTechnology(code, false);
		
		if (technologyCode == null)
			technologyCode = new TechnologyCodeSdk(code, delayLoad);
		
		return technologyCode;
		}
	
	public LinkedList<TechnologyCode> getSortedByName(UiLanguage uiLang) throws PssInternalException
		{
		// sort (as names !) -------------------------------------------------------------------------
		HashMap<String,TechnologyCode> names_codes = new HashMap<String,TechnologyCode>();
		for (TechnologyCode tc : m_codes.values())
			names_codes.put(tc.getResourceText(uiLang), tc);
		
		LinkedList<String> keys = new LinkedList<String>();
		keys.addAll(names_codes.keySet());
		Collections.sort(keys);

		LinkedList<TechnologyCode> result = new LinkedList<TechnologyCode>();
		for (String name : keys)
			result.add(names_codes.get(name));

		return result; 
		} // getSortedByName()
	
	public Collection<TechnologyCode> getAll() throws PssInternalException
		{
		// This is a live view of the map, and changes made through it change this set.
		return m_codes.values();
		}
	
	public boolean contains(TechnologyCode code)
		{
		return m_codes.containsValue(code);
		}
	
	public Element toXml(String name, UiLanguage uiLang) throws PssInternalException
		{
		return Code.getRowset(name, uiLang, null, getSortedByName(uiLang));
		}

}
