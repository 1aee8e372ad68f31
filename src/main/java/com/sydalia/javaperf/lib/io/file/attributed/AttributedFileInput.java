/*
 * Bounded reader over the whole attributed file that also carries its owner and an MSBF codec, so
 * anchors, headers and attribute readers can decode records from it. The two constructors differ
 * only in the codec capacity, zero or the one given.
 */
package com.sydalia.javaperf.lib.io.file.attributed;

import com.sydalia.javaperf.lib.io.BoundedRandomAccessInputStream;
import com.sydalia.javaperf.lib.io.ByteOrder;
import com.sydalia.javaperf.lib.io.Codec;
import com.sydalia.javaperf.lib.io.RandomAccessInputStream;

import java.io.IOException;

public final class AttributedFileInput extends BoundedRandomAccessInputStream {

    AttributedFileInput(final AttributedFile attributedFile, final RandomAccessInputStream in) throws IOException {

	super(
	    in,
	    0,
	    -1
	    );

	this.attributedFile = attributedFile;

	codec = new Codec(
	    ByteOrder.MSBF,
	    0
	    );
    }

    AttributedFileInput(final AttributedFile attributedFile, final RandomAccessInputStream in, final int capacity) throws IOException {

	super(
	    in,
	    0,
	    -1
	    );

	this.attributedFile = attributedFile;

	codec = new Codec(
	    ByteOrder.MSBF,
	    capacity
	    );
    }

    /**
     * Lets AttributedFile move the readable window to one record at a time.
     */
    void setBounds0(final long start, final long end) throws IOException {
	setBounds(
	    start,
	    end
	    );
    }

    public AttributedFile getAttributedFile() {
	return attributedFile;
    }

    public Codec getCodec() {
	return codec;
    }

    private final AttributedFile attributedFile;
    private final Codec codec;
}
