/*
 * Stand-in for com.liferay.portal.cache.CacheRegistryImpl of the Liferay portal (its portal-impl,
 * which runs only inside a Liferay portal). This is a plain stand-in, not the original: it keeps
 * the registered cache items in memory and clear() invalidates them.
 */
package com.liferay.portal.cache;

import com.liferay.portal.kernel.cache.CacheRegistry;
import com.liferay.portal.kernel.cache.CacheRegistryItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the portal's caches, which CacheRegistryUtil hands on to.
 */
public class CacheRegistryImpl implements CacheRegistry {

	private final Map<String, CacheRegistryItem> _items = new ConcurrentHashMap<String, CacheRegistryItem>();

	private volatile boolean _active = true;

	public void clear() {
		for (CacheRegistryItem item : _items.values()) {
			item.invalidate();
		}
	}

	public void clear(String name) {
		CacheRegistryItem item = _items.get(name);
		if (item != null) {
			item.invalidate();
		}
	}

	public boolean isActive() {
		return _active;
	}

	public void register(CacheRegistryItem item) {
		_items.put(item.getRegistryName(), item);
	}

	public void setActive(boolean active) {
		_active = active;
		if (!active) {
			clear();
		}
	}

	public void unregister(String name) {
		_items.remove(name);
	}
}
