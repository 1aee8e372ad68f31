package com.sydalia.sap.FocalPoint.DataHandlers;

/**
 * Implemented by info objects that can produce an independent copy of themselves.
 */
public interface InfoObject 
{
	/** 
	 * Create a clone of the object.
	 */
	InfoObject createCopy ();
}
