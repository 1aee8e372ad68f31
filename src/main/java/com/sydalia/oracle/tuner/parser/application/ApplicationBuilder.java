/*
 * Sets out the steps that turn a set of source objects into line objects: give it the source,
 * build the lines, then read them.
 */
package com.sydalia.oracle.tuner.parser.application;

import java.util.Collection;
import java.util.Set;

public interface ApplicationBuilder {

	public void setLinesSource(Set linesSource);
	
	public void buildLines();
	
	public void printLines();
	
	public Collection getLines();
	
}
