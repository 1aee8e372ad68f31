package com.sydalia.sybase.shared;

import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/** Sybase implementation of I3ValidityCheck
 * 
 */
public class I3ValidityCheck {	
	
    /** 
     * the logger of the class
     */
    private static  Logger logger = LogService.loadLogger("com.sydalia.sybase.shared",
											null,
											Constants.SYBASE_TECHNOLOGY,
											Constants.INSTALLATION_FP,
											null,Constants.SYBASE_PRODUCT_CODE,false,null);	
	
	/**
	 * Created lazily under the class lock in getInstance, so concurrent first calls still produce
	 * only one instance.
	 */
	private static I3ValidityCheck myInstance = null;
	
	/**
	 * Starts as false, so getStatus reports I3 as unavailable until runCheck has completed at
	 * least once.
	 */
	private boolean checkStatus = false;
	
	
	//singleton mechanism for this class	
	/** returns the single instance of <code>I3ValidityCheck</code>
	 */
	public static synchronized I3ValidityCheck getInstance(){
		if (myInstance == null){
			myInstance = new I3ValidityCheck();
		}
		return myInstance;
	}
	
	// private constructor	
	/** Constructs an instance of <code>I3ValidityCheck</code>.
	 */	
	private I3ValidityCheck(){
	}
	
	/** runs the validity check of I3 and sets the status to true if I3 responds and false otherwise.
	 */
	public void runCheck(){
		// Any exception thrown by the verifier, not only a connection failure, sets the status to
		// false.
		try{
			logger.fine("Checking if #product-IN# #installation-FP# is up");
			CommunicationVerifier verifier = new CommunicationVerifier();
			verifier.verifyI3FP();
			checkStatus = true;
		}catch (Exception e){
			logger.fine("cannot connect to #product-IN# #installation-FP#",e);
			// The field is not volatile, so a thread other than the one that called runCheck may
			// not see the update.
			checkStatus = false;
		}
		logger.fine("#product-IN# #installation-FP# status is set to " + checkStatus);
	}
	
	/** returns the status of the I3 check - true if I3 is valid and false otherwise.
	 * 
	 * @return the status of the I3 check.
	 */
	public boolean getStatus(){
		return checkStatus;
	}
}
