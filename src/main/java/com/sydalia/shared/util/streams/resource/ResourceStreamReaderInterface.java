/*
 * Supplies lines one at a time (null at the end) and lets ResourceStream push back the last line
 * read.
 */
package com.sydalia.shared.util.streams.resource;

import com.sydalia.shared.util.exception.PssInternalException;

public interface ResourceStreamReaderInterface
{
	public String readLine() throws PssInternalException;

	public void rollbackLine() throws PssInternalException;
}
