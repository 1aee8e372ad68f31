package com.sydalia.insight.tac;

/**
 * This class holdes the status for each part of tac algorithm.
 * 
 */

public class TacAlgoStatus 
{
	/**
	 * array that holds the status of each back end file sent to the run of the algorithm.
	 */
	public boolean[] filesStatus = null;
	

	/**
	 * Hold the frontend file status.
	 */
	public LoadingStatus frontEndFileStatus;
	
	
	/**
	 * Hold the backend file status.
	 */
	public LoadingStatus backEndFileStatus;
	
	
	/**
	 * CTOR
	 * 
	 * @param filesStatusSize
	 */
	public TacAlgoStatus( int filesStatusSize )
	{
		// One flag per back-end file. All flags start as false until they are set.
		filesStatus = new boolean[filesStatusSize];
	}
}
