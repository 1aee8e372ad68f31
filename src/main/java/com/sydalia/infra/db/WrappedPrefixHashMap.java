package com.sydalia.infra.db;

import java.util.HashMap;

/**
 * A view of a map whose keys carry a prefix: get("ID") reads the wrapped map's entry for
 * prefix + "ID". It lets an object be loaded from a joined result row in which its columns are
 * prefixed. Entries put into this map stay in it and are read before the wrapped ones.
 */
public class WrappedPrefixHashMap<K, V> extends HashMap<K, V>
{
	private static final long serialVersionUID = 1L;

	private HashMap<K, V> m_wrapped;
	
	private String m_prefix;
	
	/**
	 * @param wrapped the map with the prefixed keys
	 * @param prefix prefix of the keys, null or "" for none
	 */
	public WrappedPrefixHashMap(HashMap<K, V> wrapped, String prefix)
	{
		m_wrapped = wrapped;
		m_prefix = (prefix == null) ? "" : prefix;
	}
	
	@Override
	public V get(Object key)
	{
		if (super.containsKey(key))
		{
			return super.get(key);
		}
		return m_wrapped.get(m_prefix + key);
	}
	
	@Override
	public boolean containsKey(Object key)
	{
		return super.containsKey(key) || m_wrapped.containsKey(m_prefix + key);
	}
}
