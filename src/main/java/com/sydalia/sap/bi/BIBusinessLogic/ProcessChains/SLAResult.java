/*
 * Three-valued result whose constants are RED, YELLOW and GREEN, in that ordinal order.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

public enum SLAResult {

	RED, YELLOW, GREEN
}
