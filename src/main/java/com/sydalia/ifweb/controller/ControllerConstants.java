/*
 * Keys and a rule name shared by the collector verifier and the web reporter.
 */
package com.sydalia.ifweb.controller;

public class ControllerConstants {

	
	public static final String NEW_COLLECTOR_RULE_NAME = "check-new-collector";
	public static final String RULE_NAME_PARAM = "rule-name";
	public static final String COLLECTOR_MSG_PARAM = "collector-msg";
	
}
