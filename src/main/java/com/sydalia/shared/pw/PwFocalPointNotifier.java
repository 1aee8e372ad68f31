/*
 * Holds one static flag, inPwFP, false until set and visible across threads because it is
 * volatile.
 */
package com.sydalia.shared.pw;

public class PwFocalPointNotifier 
{

	public static volatile boolean inPwFP=false; 
	

}
