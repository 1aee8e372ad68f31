/*
 * Defines the fixed cluster type constants (standalone, RAC, real) and looks a constant up by its
 * code string. The lookup table is built lazily on the first produce call and reused after that.
 */
package com.sydalia.infra.cluster.core.instances;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

/** This class presents cluster type.
 */
public class ClusterType extends Code {
 
	public static final ClusterType STANDALONE = new ClusterType("SA");
 
	public static final ClusterType RAC = new ClusterType("RAC");
 
	public static final ClusterType REAL = new ClusterType("REAL");
 
	/**
	 * Stays null until the first produce call fills it.
	 */
	private static ObjectsTable<ClusterType> m_types = null;
 
	private ClusterType(String code){ 
		super(code);
	}
 
	
	public static ClusterType produce(String code) throws PssInternalException {
        if (m_types == null) { // init
            ObjectsTable<ClusterType> types = new ObjectsTable<ClusterType>();
            types.addType(STANDALONE);
            types.addType(RAC);
            types.addType(REAL);
            // Assigned only after all three types are added, so m_types is never seen holding a
            // partly filled table.
            m_types = types;
        }
 
        return m_types.get(code);
    }
}
