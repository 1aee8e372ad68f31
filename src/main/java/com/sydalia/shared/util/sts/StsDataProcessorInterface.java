/*
 * Receives entry data either as a field array with its StsEntryProperties or as a list of values.
 */
package com.sydalia.shared.util.sts;

import java.util.LinkedList;

public interface StsDataProcessorInterface
{
	public void processData(String[] line, StsEntryProperties entryProperties);

	public void processData(LinkedList<String> values);
}
