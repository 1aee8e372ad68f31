package com.sydalia.fs.repgen;

/**
 *  This interface is employed to hide the underlying engine for the Report Generator 
 *  i.e. for implementation for Jasper Reports this interface will be implemented
 */
public interface GeneratorSession {
	 /**
	   * Returns the native java object of the session i.e. if this interface is implemnted for jasper reports
	   * then the implementation of this method needs to return the Jasper session
	   * @return Object
	   */
	Object getNativeSession();
}
