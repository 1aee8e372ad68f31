/*
 * Contract for a cloneable threshold set, built from a JDOM element by initialize, that maps a
 * counter to a severity and a nearest threshold.
 */
package com.sydalia.tpm.findings;

import org.jdom.Element;

public interface ThresholdsInterface extends Cloneable
{
	public void initialize(Element thresholdsElement) throws Exception;
	public int getSeverity(CounterInterface globalCounter);
	public Object getMinValue();
	public Object getNearestThreshold(CounterInterface findingCounter);
	public ThresholdsInterface clone() throws CloneNotSupportedException;
}
