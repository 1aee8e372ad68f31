/*
 * Base for the attributes of an AttributedFile, holding the owning file and the header that, once
 * saved, carries the anchor locating the attribute's bytes; subclasses supply save for rewriting
 * in place and write for appending.
 */
package com.sydalia.javaperf.lib.io.file.attributed;

import java.io.IOException;
import java.io.InputStream;

public abstract class Attribute {

    protected Attribute(final AttributedFile attributedFile, final Header header) {

	if (attributedFile == null) {
	    throw new NullPointerException("attributedFile");
	}

	if (header == null) {
	    throw new NullPointerException("header");
	}

	this.attributedFile = attributedFile;
	this.header = header;
    }

    public AttributedFile getAttributedFile() {
	return attributedFile;
    }

    public Anchor getAnchor() {
	Anchor anchor = null;

	if (header != null) {
	    anchor = header.getAnchor();
	}

	return anchor;
    }

    public Header getHeader() {
	return header;
    }

    public boolean isMarkedForRemoval() {
	return header.isMarkedForRemoval();
    }

    public void setMarkedForRemoval(final boolean removed) {
	header.setMarkedForRemoval(removed);
    }

    /**
     * Maps a range relative to the attribute's data onto the file, clamped to the data region
     * between positionOfAttribute and positionOfHeader, where a negative end means up to the
     * header. With data at 100 and header at 150, start 10 and end -1 give 110 to 150, and end 80
     * gives the same. Returns null before the attribute has an anchor.
     */
    protected InputStream getInputStream(final long start, final long end) throws IOException {

	if (start < 0) {
	    throw new IndexOutOfBoundsException("(start = " + start + ") < 0");
	}

	Anchor anchor = getAnchor();

	if (anchor == null) {
	    return null;
	}

	long start0 = anchor.getPositionOfAttribute();
	long end0 = anchor.getPositionOfHeader();

	long nstart = Math.min(start + start0, end0);
	long nend;

	if (end >= 0) {

	    nend = Math.min(end + start0, end0);

	} else {

	    nend = end0;
	}

	return attributedFile.getInputStream(
	    nstart,
	    nend
	    );
    }

    public abstract void save(AttributedFileOutput out) throws IOException;

    public abstract void write(AttributedFileOutput out) throws IOException;

    private final AttributedFile attributedFile;
    private final Header header;
}
