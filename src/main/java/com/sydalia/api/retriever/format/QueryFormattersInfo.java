package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.InfoObject;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Holds at most one format info per formatter type.
 */
public class QueryFormattersInfo implements Dumpable, InfoObject {

	/** the formatters that this query uses */
	private Map<String, IFormatInfo> m_queryFormattersMap = new HashMap<String, IFormatInfo>();
	
	/**
	 * Creates & returns one more copy of this object 
	 * @return the object copyied
	 */
	@Override
	public InfoObject createCopy() {
		QueryFormattersInfo cloned = new QueryFormattersInfo();
		// A shallow copy: the clone shares the same format info objects, so a change to an info
		// affects both copies.
		Map<String, IFormatInfo> clonedFormattersMap = (HashMap<String, IFormatInfo>)((HashMap<String, IFormatInfo>)this.m_queryFormattersMap).clone();
		cloned.m_queryFormattersMap = clonedFormattersMap;
		return cloned;
	}
	
	/**
	 * Do nothing
	 */
	@Override
	public String dump(int indent) {
		return "";
	}
	
	
	/**
	 * Parses the xml and builds the formatter info objects
	 * @param sourceXML the xml element
	 */
	public void parseFromXML(Element sourceXML, String productId) throws FocalPointException{
		boolean isValid = true;
		List<?> queryFormattersList = sourceXML.getChildren("formatter");
		Iterator<?> queryFormattersIterator = queryFormattersList.iterator();
		while (queryFormattersIterator.hasNext()) {
			Element formatterElement = (Element)queryFormattersIterator.next();
			IFormatInfo formatInfo = null;
			
			String formatterType = formatterElement.getAttributeValue("type");
			// An unknown type marks the whole parse as failed, but the remaining formatters are
			// still parsed.
			IFormatter formatter = FormattersCache.getInstance().getFormatter(productId, formatterType);
			if (formatter == null) {
				isValid = false;
				continue;
			}
			
			// The first formatter of a given type wins; later duplicates are ignored without
			// error.
			if (!m_queryFormattersMap.containsKey(formatterType)) {
				formatInfo = formatter.getNewFormatInfoInstance();
				if (formatInfo != null) {
					// The result is combined with isValid, so an earlier failure is kept.
					isValid = formatInfo.parseFromXml(formatterElement) && isValid;	
				}
				
				// When no info instance is needed, null is stored, which marks the formatter as
				// present.
				if (isValid) {
					m_queryFormattersMap.put(formatterType, formatInfo);
				}
			}
		}
		if (!isValid) {
			String errorCode = "9020025";
            Logger.severe(errorCode, null, new Object[]{sourceXML});
            // Any invalid formatter makes the whole query fail with error 9020025.
            throw new FocalPointException(Integer.parseInt(errorCode), Logger.getLogMSG(errorCode, null));
		}
	}
	
	/**
	 * Returns the formatter info object
	 * @param formatterType the formatter as key to the formatInfo
	 * @return the format info
	 */
	public IFormatInfo getFormatInfo(String formatterType) {
		return m_queryFormattersMap.get(formatterType);
	}
	
	
	/**
	 * adds entry to the formatters map
	 * @param formatterType the type of the formatter to add
	 * @param formatInfo the format info object
	 */
	public void addFormatterEntry(String formatterType, IFormatInfo formatInfo) {
		// An existing entry is never replaced.
		if (!m_queryFormattersMap.containsKey(formatterType)) {
			m_queryFormattersMap.put(formatterType, formatInfo);
		}
	}
	
	/**
	 * Does the formatters map contain the given formatter type?
	 * @param formatterType the formatter type
	 * @return true if the map contains that object
	 */
	public boolean containsFormatter(String formatterType) {
		return m_queryFormattersMap.containsKey(formatterType);
	}

	/**
	 * Returns the m_queryFormattersMap
	 * @return the m_queryFormattersMap
	 */
	public Map<String, IFormatInfo> getQueryFormattersMap() {
		return m_queryFormattersMap;
	}

	
}
