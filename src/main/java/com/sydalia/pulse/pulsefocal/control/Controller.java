package com.sydalia.pulse.pulsefocal.control;

import com.sydalia.pulse.pulsefocal.util.PssException;

//-----------------------------------------------------------------------------------------------------------------------------------

/**
 * <p>Title: PortalSpeed Focal point - Control - Controller</p>
 * <p>Description: Interface for all controllers</p>
 */
public interface Controller 
    {
    /**
     * Status strings passed to QueueStatus as its ok and error values.
     */
    public static final String QUEUE_NOT_FULL	= "QUEUE_AVAILABLE";
    public static final String QUEUE_FULL		= "QUEUE_FULL";
    public static final String UP				= "UP";
    public static final String DOWN				= "DOWN";
	/**
	 * Generic outcome strings shared by the controllers.
	 */
	public final static String SUCCESS = "SUCCESS";
    public	final static String FAIL = "FAIL";    

    /**
     * Initializes the controller.
     * 
     * @throws com.sydalia.pulse.pulsefocal.util.PssException initialization has failed.
     */

    public void init() throws PssException;

    }

//-----------------------------------------------------------------------------------------------------------------------------------
