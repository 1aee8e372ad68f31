package com.sydalia.shared.util.communication;

public class CommunicationForI3FP {
	// this is relevant for CommunicationConnectException
	// It seems very wiered and ugly to put it here, but
	// the alternatives are no higher
	//
	// We assume this code is running withing I3FP when this flag is true
	// we assume this code is running within the I3FP main when thsi flag is true.
	// main is the little program that makes sure that I3FP is really alive
	// together with I3stop.
	
	public static volatile boolean inI3FP = false;
	/**
	 * Process wide flags set at startup; volatile so every thread sees the change.
	 */
	public static volatile boolean inMain = false;
}
