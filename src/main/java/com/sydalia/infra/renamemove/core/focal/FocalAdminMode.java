package com.sydalia.infra.renamemove.core.focal;

import com.sydalia.shared.util.collection.Code;

/**
 * Typed code constant with a private constructor, so MOVE and NONE are the only instances.
 */
public class FocalAdminMode extends Code {

	// class members 
	/** move mode */
	public static final FocalAdminMode MOVE = new FocalAdminMode("move");
	/** do nothing */
	public static final FocalAdminMode NONE = new FocalAdminMode("none");
	
	// constructor 
	/**
	 * constructor
	 * @param code
	 */
	private FocalAdminMode(String code) {
		
		super(code);
	}
}
