package com.sydalia.storage.setup.components.types;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

/**
 * Storage vendor types that storage mapping supports. The code is also recorded as the vendor of
 * the storage mapping instance.
 */
public class StorageType extends Code {

	public static final StorageType EMC = new StorageType("EMC");

	/**
	 * Built lazily on the first produce call, then reused.
	 */
	private static ObjectsTable<StorageType> m_types = null;

	private StorageType(String code) {
		super(code);
	}

	/**
	 * Returns the storage type of the given code; an unknown code throws.
	 */
	public static StorageType produce(String code) throws PssInternalException {
		if (m_types == null) {
			ObjectsTable<StorageType> types = new ObjectsTable<StorageType>();
			types.addType(EMC);
			m_types = types;
		}
		return m_types.get(code, false, true);
	}
}
