package com.sydalia.javaperf.j2c;

/**
 * Package IDs are time stamp strings that also name the package.
 */
public interface CopyInstrumentationPackageManager {
	
	/** 
     * Create a new copy instrumentation package.
     * @return the time stamp ID string, used to name the package.
     */
	public String createPackage();
	
	/** 
     * deploy the existing copy instrumentation package to a running Java process
     * @return the time stamp ID string
     */
	public String deployPackage();
	
	/** 
     * deploy the existing copy instrumentation package to a running Java process
     * @param verbose determine whether the collector should return the id of the deployed package
	 * @return the time stamp ID string if verbose is true
     */
	public String deployPackage(boolean verbose);
}
