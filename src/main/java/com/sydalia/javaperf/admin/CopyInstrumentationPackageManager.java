package com.sydalia.javaperf.admin;

/**
 * Builds and deploys a copy instrumentation package; both methods return a String result.
 */
public interface CopyInstrumentationPackageManager {

	/**
	 * This method creates the copy instrumentation package.
	 */
	public String createPackage();
	
	/**
	 * This method deploys the copy instrumentation package.
	 */
	public String deployPackage();
	
	
}
