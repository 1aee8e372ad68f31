/*
 * Holds string constants naming chart types, which SDKBuilder compares against a graph element's
 * type attribute. Its checkSuppotGraphType accepts only six of them: graphBarVer,
 * graphBarVerSetsStack, graphLine, graphLineSets, graphConnectedDotsOverBarVerSetsStack and
 * graphDotsOverBarVerSetsStack. Any other value causes GraphTypeNotSupport to be thrown.
 */
package com.sydalia.portal.portlets.portletGenerator;

public class I3GraphTypes {

	public static String graphLine = "graphLine";
	public static String graphLineSets = "graphLineSets";
	public static String graphLineSetsFilled = "graphLineSetsFilled";
	public static String graphBarHor = "graphBarHor";
	public static String graphBarHorSetsStack = "graphBarHorSetsStack";
	public static String graphBarVer = "graphBarVer";
	public static String graphBarVerSetsStack = "graphBarVerSetsStack";
	public static String graphPieColumns = "graphPieColumns";
	public static String graphPieRows = "graphPieRows";
	/**
	 * This is the only value here that is hyphenated rather than equal to its field name. It is
	 * the same text that addTableFields compares as a literal column format.
	 */
	public static String stackGrapNormalized = "stack-graph-normalized";
	public static String graphDotsOverLineSetsFilled = "graphDotsOverLineSetsFilled";
	public static String graphConnectedDotsOverLineSetsFilled = "graphConnectedDotsOverLineSetsFilled";
	public static String graphSquareLine = "graphSquareLine";
	public static String graphConnectedDotsOverBarVerSetsStack = "graphConnectedDotsOverBarVerSetsStack";
	public static String graphDotsOverBarVerSetsStack = "graphDotsOverBarVerSetsStack";
}
