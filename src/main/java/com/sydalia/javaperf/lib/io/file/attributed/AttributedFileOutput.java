/*
 * Writer counterpart of AttributedFileInput: a bounded stream over the whole file that carries its
 * owner and an MSBF codec, of zero or the given capacity, for encoding anchors, headers and
 * attributes.
 */
package com.sydalia.javaperf.lib.io.file.attributed;

import com.sydalia.javaperf.lib.io.BoundedRandomAccessOutputStream;
import com.sydalia.javaperf.lib.io.ByteOrder;
import com.sydalia.javaperf.lib.io.Codec;
import com.sydalia.javaperf.lib.io.RandomAccessOutputStream;

import java.io.IOException;

public final class AttributedFileOutput extends BoundedRandomAccessOutputStream {

    AttributedFileOutput(final AttributedFile attributedFile, final RandomAccessOutputStream out) throws IOException {

	super(
	    out,
	    0,
	    -1
	    );

	this.attributedFile = attributedFile;

	codec = new Codec(
	    ByteOrder.MSBF,
	    0
	    );
    }

    AttributedFileOutput(final AttributedFile attributedFile, final RandomAccessOutputStream out, final int capacity) throws IOException {

	super(
	    out,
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
     * Lets AttributedFile confine each write to one record's region; an end of -1 leaves the
     * region open for appending.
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
