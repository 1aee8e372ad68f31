/*
 * load and save share lengthOfOriginalFile and the attribute list. load walks anchors backwards
 * from the end of the file, reading each header and data region through the reader of its type;
 * save rewrites attributes that already have anchors in place and appends the others after them,
 * linking each new anchor to the one before.
 */
package com.sydalia.javaperf.lib.io.file.attributed;

import com.sydalia.javaperf.lib.io.FileHandle;
import com.sydalia.javaperf.lib.io.InputStreamUtilities;
import com.sydalia.javaperf.lib.io.OutputStreamUtilities;
import com.sydalia.javaperf.lib.io.RandomAccessFileStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A file with attributes appended after its original content; each attribute
 * is stored as attribute data, header and anchor, and every anchor points to
 * the previous one.
 */
public class AttributedFile {

    public AttributedFile(final FileHandle file) throws IOException {

	this.file = file;

	stream = new RandomAccessFileStream(file);

	// Loads at once; a missing file leaves no attributes and an original length of 0.
	load();
    }

    public void load() throws IOException {

	if (!file.exists()) {
	    return;
	}

	AttributedFileInput in = null;

	try {
	    long positionOfAnchor;
	    Anchor anchor;
	    Header header;
	    Attribute attribute;
	    AttributeReader attributeReader;
	    AttributeType attributeType;

	    in = new AttributedFileInput(
		this,
		stream.createInputStream()
		);

	    // Starts as the whole file length, so if no anchor is found everything counts as original
	    // content.
	    lengthOfOriginalFile = in.getLength();

	    positionOfAnchor = lengthOfOriginalFile - Anchor.LENGTH;

	    while (positionOfAnchor >= 0) {

		// Each read is confined to one record: first the anchor, then its header, which ends where
		// the anchor begins, then the data, which ends where the header begins.
		in.setBounds0(positionOfAnchor, positionOfAnchor + Anchor.LENGTH);

		anchor = Anchor.read(in);

		if (anchor == null) {
		    /* The file has missing or corrupted anchors. */
		    break;
		}

		// Every stored anchor carries the original length; the last one read wins.
		lengthOfOriginalFile = anchor.getLengthOfOriginalFile();

		in.setBounds0(anchor.getPositionOfHeader(), positionOfAnchor);

		header = Header.read(in, anchor);

		in.setBounds0(anchor.getPositionOfAttribute(), anchor.getPositionOfHeader());

		attributeReader = null;
		attributeType = header.getAttributeType();

		if (attributeType != null) {
		    attributeReader = attributeType.getAttributeReader();
		}

		if (attributeReader == null) {
		    // A type without a reader is still loaded through the fallback reader instead of
		    // ending the walk.
		    attributeReader = UnknownAttribute.getAttributeReader();
		}

		attribute = attributeReader.read(in, header);

		// Anchors are met newest first, so inserting at the front leaves the list in file order.
		attributes.add(0, attribute);

		positionOfAnchor = anchor.getPositionOfPreviousAnchor();
	    }
	} finally {
	    InputStreamUtilities.close(in);
	}
    }

    public void addAttribute(final Attribute attribute) {
	if (attribute == null) {
	    throw new NullPointerException("attribute");
	}
	attributes.add(attribute);
    }

    public List getAttributes() {
	return attributesUnmodifiable;
    }

    /**
     * Takes absolute file positions; Attribute.getInputStream derives them from its anchor.
     */
    InputStream getInputStream(final long start, final long end) throws IOException {
	return stream.createInputStream(
	    start,
	    end
	    );
    }

    public void save(final boolean purge) throws IOException {

	AttributedFileOutput out = null;

	try {
	    long positionOfPreviousAnchor;
	    long positionOfAttribute;
	    Header header;
	    Attribute attribute;
	    Anchor anchor;

	    // The last argument sets the output codec's capacity to 1 MiB.
	    out = new AttributedFileOutput(
		this,
		stream.createOutputStream(),
		(1024 * 1024)
		);

	    positionOfAttribute = lengthOfOriginalFile;
	    positionOfPreviousAnchor = 0;

	    for (Iterator iattribute = attributes.iterator(); iattribute.hasNext(); ) {
		attribute = (Attribute)iattribute.next();

		header = attribute.getHeader();
		anchor = attribute.getAnchor();

		if (anchor != null) {
		    /* Already stored: rewrite in place. */
		    out.setBounds0(anchor.getPositionOfAttribute(), anchor.getPositionOfHeader());
		    attribute.save(out);
		    // Header and anchor likewise stay within their stored regions, so the layout and the
		    // chain links do not change.
		    out.setBounds0(anchor.getPositionOfHeader(), anchor.getPosition());
		    header.save(out);
		    out.setBounds0(anchor.getPosition(), anchor.getPositionOfNextAttribute());
		    anchor.save(out);
		    // Moves the append point past this attribute so new ones follow it.
		    positionOfPreviousAnchor = anchor.getPosition();
		    positionOfAttribute = anchor.getPositionOfNextAttribute();
		    continue;
		}

		/* New attribute: append after the previous one. */
		out.setBounds0(positionOfAttribute, -1);
		attribute.write(out);
		{
		    // getPosition is relative to the region start, so adding the start gives the absolute
		    // header position; an original length of 1000 and 50 data bytes put the header at
		    // 1050.
		    long positionOfHeader = out.getPosition() + positionOfAttribute;

		    out.setBounds0(positionOfHeader, -1);
		    header.write(out);
		    {
			// A 20-byte header would then put this anchor at 1070 and the next attribute at 1106.
			long positionOfAnchor = out.getPosition() + positionOfHeader;

			anchor = new Anchor(
			    positionOfAnchor,
			    positionOfHeader,
			    positionOfAttribute,
			    positionOfPreviousAnchor,
			    lengthOfOriginalFile
			    );
			anchor.write(out);
			// Giving the header its anchor makes the next save rewrite this attribute in place and
			// lets getInputStream find its data.
			header.setAnchor(anchor);
		    }
		}
		positionOfPreviousAnchor = anchor.getPosition();
		positionOfAttribute = anchor.getPositionOfNextAttribute();
	    }
	} finally {
	    OutputStreamUtilities.close(out);
	}
    }

    private final FileHandle file;
    private final RandomAccessFileStream stream;
    /**
     * Offset where the attribute chain begins and where the first new attribute goes when none is
     * stored.
     */
    private long lengthOfOriginalFile;
    /**
     * Kept in file order and exposed only through the unmodifiable view.
     */
    private final List attributes = new LinkedList();
    private final List attributesUnmodifiable = Collections.unmodifiableList(attributes);
}
