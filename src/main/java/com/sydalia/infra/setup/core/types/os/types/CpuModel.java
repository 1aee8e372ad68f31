/*
 * Keeps a fixed set of CPU model constants and resolves a code string to one of them. produce()
 * maps "AMD64" straight to AMD, and looks any other code up in an ObjectsTable that is built
 * lazily from the three constants.
 */
package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

public class CpuModel extends Code
	{
	public static final CpuModel AMD = new CpuModel("AMD");
	public static final CpuModel ITANIUM = new CpuModel("ITANIUM");
	public static final CpuModel PU_RISC = new CpuModel("PA-RISC");
	
	private static ObjectsTable<CpuModel>	m_types = null;
	
	public static CpuModel produce(String code) throws PssInternalException
		{
		// code must not be null, because equals is called on it before any lookup.
		if (code.equals("AMD64"))
			return AMD;
		
		// initialize types table
		if (m_types == null)
			{
			ObjectsTable<CpuModel> types = new ObjectsTable();
			types.addType(AMD);
			types.addType(ITANIUM);
			types.addType(PU_RISC);
			
			m_types = types;
			}
		
		return m_types.get(code,false,true);
		}

	/** 
	 * DO NOT USE, USE produce() INSTEAD
	 */
	private CpuModel(String code)
		{
		super(code);
		}
	}
