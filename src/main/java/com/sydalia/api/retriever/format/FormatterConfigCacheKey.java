/*
 * Cache key pairing a product id, held by the ARetrieverConfigCacheKey base, with a formatter
 * type. equals, compareTo and hashCode all use both parts, so keys built from the same pair match.
 * The type can be reset through its setter, so a key should keep its type while it is stored in a
 * hashed collection.
 */
package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.ARetrieverConfigCacheKey;

public class FormatterConfigCacheKey extends ARetrieverConfigCacheKey {
	private String m_formatterType = null;

	/**
	 * @param productId
	 * @param formatterType
	 */
	public FormatterConfigCacheKey(String productId, String formatterType) {
		super(productId);

		m_formatterType = formatterType;
	}

	/**
	 * @return Returns the m_formatterType.
	 */
	public String getFormatterType() {
		return m_formatterType;
	}

	/**
	 * @param formatterType The m_formatterType to set.
	 */
	public void setFormatterType(String formatterType) {
		m_formatterType = formatterType;
	}

	/**
	 * @see com.sydalia.api.retriever.ARetrieverConfigCacheKey#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object otherObject) {
		if (otherObject instanceof FormatterConfigCacheKey) {
			FormatterConfigCacheKey otherKey = (FormatterConfigCacheKey) otherObject;
			// m_formatterType must be non-null here, or this throws NullPointerException instead
			// of returning false.
			return (getProductId().equals(otherKey.getProductId()) && m_formatterType.equals(otherKey.getFormatterType()));
		}
		return false;
	}

	/**
	 * @see com.sydalia.api.retriever.ARetrieverConfigCacheKey#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object otherObject) {
		// Any other key type makes this cast throw ClassCastException; product ids order first,
		// e.g. (a, z) sorts before (b, a).
		FormatterConfigCacheKey otherKey = (FormatterConfigCacheKey) otherObject;
		int rc = getProductId().compareTo(otherKey.getProductId());

		if (rc == 0) {
			rc = m_formatterType.compareTo(otherKey.getFormatterType());
		}

		return rc;
	}

	/**
	 * @see com.sydalia.api.retriever.ARetrieverConfigCacheKey#hashCode()
	 */
	@Override
	public int hashCode() {
		// Joins both parts, e.g. "p1-filter", so keys that are equal under equals hash alike.
		return (getProductId() + "-" + m_formatterType).hashCode();
	}
}
