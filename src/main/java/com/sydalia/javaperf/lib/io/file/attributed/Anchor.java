/*
 * Reads and writes the fixed 36-byte record that closes each stored attribute: four signature
 * bytes, then the header position, attribute position, previous anchor position and original file
 * length, each an 8-byte value in the codec's byte order. A record whose signature does not match
 * reads as null, which ends the backward walk over the file.
 */
package com.sydalia.javaperf.lib.io.file.attributed;

import com.sydalia.javaperf.lib.io.Codec;

import java.io.IOException;

final class Anchor {

    public static final Anchor read(final AttributedFileInput in) throws IOException {

	Codec codec = in.getCodec();
	// Taken before reading, so it is the anchor's own absolute position in the file.
	long position = in.getAbsolutePosition();

	byte[] image = new byte[LENGTH];

	codec.read(in, image);

	/* anchor signature */
	if ((image[0] != 0x56) ||
	    (image[1] != 0x52) ||
	    (image[2] != 0x54) ||
	    (image[3] != 0x53)) {
	    // Null rather than an exception tells the caller no anchor is stored here.
	    return null;
	}

	long positionOfHeader = codec.getU8(image, 4, 8);
	long positionOfAttribute = codec.getU8(image, 12, 8);
	long positionOfPreviousAnchor = codec.getU8(image, 20, 8);
	long lengthOfOriginalFile = codec.getU8(image, 28, 8);

	Anchor anchor = new Anchor(
	    position,
	    positionOfHeader,
	    positionOfAttribute,
	    positionOfPreviousAnchor,
	    lengthOfOriginalFile
	    );

	return anchor;
    }

    public Anchor(
	long position,
	long positionOfHeader,
	long positionOfAttribute,
	long positionOfPreviousAnchor,
	long length
	) {
	this.position = position;
	this.positionOfHeader = positionOfHeader;
	this.positionOfAttribute = positionOfAttribute;
	this.positionOfPreviousAnchor = positionOfPreviousAnchor;
	this.lengthOfOriginalFile = length;
    }

    public long getLengthOfOriginalFile() {
	return lengthOfOriginalFile;
    }

    public long getPosition() {
	return position;
    }

    public long getPositionOfHeader() {
	return positionOfHeader;
    }

    public long getPositionOfAttribute() {
	return positionOfAttribute;
    }

    public long getPositionOfPreviousAnchor() {
	return positionOfPreviousAnchor;
    }

    /**
     * First byte after this anchor, where the next attribute's data starts; an anchor at 1000
     * gives 1036.
     */
    public long getPositionOfNextAttribute() {
	return position + LENGTH;
    }

    /**
     * Produces the same bytes as write; AttributedFile calls save for records already stored and
     * write for new ones.
     */
    public void save(final AttributedFileOutput out) throws IOException {
	write(out);
    }

    public void write(final AttributedFileOutput out) throws IOException {

	Codec codec = out.getCodec();

	byte[] image = new byte[LENGTH];

	image[0] = 0x56;
	image[1] = 0x52;
	image[2] = 0x54;
	image[3] = 0x53;

	codec.putU8(positionOfHeader, image, 4, 8);
	codec.putU8(positionOfAttribute, image, 12, 8);
	codec.putU8(positionOfPreviousAnchor, image, 20, 8);
	codec.putU8(lengthOfOriginalFile, image, 28, 8);

	out.write(image);
    }

    public String toString() {

	StringBuffer string = new StringBuffer();

	string.append("Anchor{");
	string.append(" position=");
	string.append(position);
	string.append(";");
	string.append(" header=");
	string.append(positionOfHeader);
	string.append(";");
	string.append(" attribute=");
	string.append(positionOfAttribute);
	string.append(";");
	string.append(" previous=");
	string.append(positionOfPreviousAnchor);
	string.append(";");
	string.append(" length=");
	string.append(lengthOfOriginalFile);
	string.append(";");
	string.append(" }");

	return string.toString();
    }

    /**
     * 4 signature bytes plus four 8-byte fields.
     */
    public static final int LENGTH = 36;

    private final long position;
    private final long positionOfHeader;
    private final long positionOfAttribute;
    private final long positionOfPreviousAnchor;
    private final long lengthOfOriginalFile;
}
