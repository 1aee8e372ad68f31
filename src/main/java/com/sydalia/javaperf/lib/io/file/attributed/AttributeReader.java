/*
 * Decodes one attribute from input bounded to its data, given its header.
 */
package com.sydalia.javaperf.lib.io.file.attributed;

import java.io.IOException;

public interface AttributeReader {

    public Attribute read(
	AttributedFileInput in,
	Header header
	) throws IOException;
}
