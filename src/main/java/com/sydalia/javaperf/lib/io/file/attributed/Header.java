package com.sydalia.javaperf.lib.io.file.attributed;

import com.sydalia.javaperf.lib.io.Codec;

import java.io.IOException;

/**
 * A header prefix stored in an attribute.
 * 
 */
public final class Header {
	/**
	 * Null until a reader or the owning container supplies one; only setAnchor changes it after
	 * construction.
	 */
	private Anchor anchor;

	private final long position;
	private final int version;
	private final AttributeType attributeType;
	private final int attributeTypeTag;
	/**
	 * The only mutable state besides the anchor, so a header can be flagged for removal after it
	 * was read or built.
	 */
	private boolean markedForRemoval;

	/**
	 * Reads a Header at the current position.
	 * 
	 * @param in
	 *            an AttributedFileInput stream.
	 * @param anchor
	 *            an anchor.
	 * @return a Header.
	 * @throws IOException
	 *             on IO error.
	 */
	public static Header read(final AttributedFileInput in, final Anchor anchor)
			throws IOException {
		final Codec codec = in.getCodec();

		// Captured before reading the image, so the position is where the three header bytes
		// start, not where the attribute body begins.
		final long position = in.getAbsolutePosition();

		// The image is always LENGTH bytes: version, type tag, removal flag, one byte each.
		final byte[] image = new byte[LENGTH];
		codec.read(in, image);

		final int version = codec.getU1(image, 0, 1);
		final int attributeTypeTag = codec.getU1(image, 1, 1);
		// Any non-zero byte counts as marked; write always stores exactly 0 or 1.
		final boolean markedForRemoval = (codec.getU1(image, 2, 1) != 0);

		return new Header(anchor, position, version, attributeTypeTag,
				markedForRemoval);
	}

	/**
	 * Hidden constructor.
	 * 
	 * @param anchor
	 * @param offset
	 * @param version
	 * @param attributeTypeTag
	 * @param markedForRemoval
	 */
	private Header(final Anchor anchor, final long offset, final int version,
			final int attributeTypeTag, final boolean markedForRemoval) {
		this.anchor = anchor;
		this.position = offset;
		this.version = version;
		this.attributeTypeTag = attributeTypeTag;
		this.markedForRemoval = markedForRemoval;

		// The tag is kept even when no type matches it, so unknown attributes keep their tag and
		// getAttributeType returns null.
		this.attributeType = AttributeType.findByTag(attributeTypeTag);
	}

	/**
	 * Creates a basic header for a attribute type tag.
	 * 
	 * @param attributeTypeTag
	 *            an attribute type tag.
	 */
	public Header(final int attributeTypeTag) {
		this.attributeTypeTag = attributeTypeTag;

		// A new header has no anchor or position until it is written or read back; these two
		// fields come from the file.
		this.anchor = null; // file data field
		this.position = 0; // file data field
		this.version = VERSION;

		// markedForRemoval is left false, so new headers are never flagged.
		this.attributeType = AttributeType.findByTag(attributeTypeTag);
	}

	/**
	 * Creates a basic header for an attribute type.
	 * 
	 * @param attributeType
	 *            an attribute type.
	 */
	public Header(final AttributeType attributeType) {
		this.attributeType = attributeType;

		this.anchor = null; // file data field
		this.position = 0; // file data field
		this.version = VERSION;

		// Here the type comes first and the tag is derived from it, the reverse of the tag
		// constructor; a null type fails on this call.
		this.attributeTypeTag = attributeType.getTag();
	}

	/**
	 * @return the anchor.
	 */
	public Anchor getAnchor() {
		return this.anchor;
	}

	/**
	 * Sets the anchor.
	 * 
	 * @param anchor
	 *            an anchor.
	 */
	void setAnchor(final Anchor anchor) {
		this.anchor = anchor;
	}

	/**
	 * Returns the offset of this attribute.
	 * 
	 * @return the offset.
	 */
	public long getPosition() {
		return this.position;
	}

	/**
	 * Returns the type of the attribute.
	 * 
	 * @return the type or <code>null</code> if unknown.
	 */
	public AttributeType getAttributeType() {
		return this.attributeType;
	}

	/**
	 * Returns the attribute type tag of the attribute.
	 * 
	 * @return the tag.
	 */
	public int getAttributeTypeTag() {
		return this.attributeTypeTag;
	}

	/**
	 * Returns the marked for remove setting.
	 * 
	 * @return <code>true</code> if marked for remove otherwise
	 *         <code>false</code>.
	 */
	public boolean isMarkedForRemoval() {
		return this.markedForRemoval;
	}

	/**
	 * Marks the header for remove.
	 * 
	 * @param markedForRemoval
	 *            if <code>true</code> then this attribute and its data will
	 *            be removed.
	 */
	public void setMarkedForRemoval(final boolean markedForRemoval) {
		this.markedForRemoval = markedForRemoval;
	}

	/**
	 * Saves the attribute on the <em>current</em> output stream position.
	 * <p>
	 * <em><b>WARNING DO NOT USE</b><br>
	 * This method is INTERNAL ONLY.</em>
	 * 
	 * @param out
	 *            an AttributedFileOutput stream.
	 * @throws IOException
	 *             on IO error.
	 */
	public void save(final AttributedFileOutput out) throws IOException {
		// Identical to write; the header has nothing to save beyond its image.
		write(out); // write on current position
	}

	/**
	 * Writes on <em>current</em> stream position.
	 * <p>
	 * <em><b>WARNING DO NOT USE</b><br>
	 * This method is INTERNAL ONLY.</em>
	 * 
	 * @param out
	 *            an AttributedFileOutput stream.
	 * @throws IOException
	 */
	public void write(final AttributedFileOutput out) throws IOException {
		final Codec codec = out.getCodec();

		final byte[] image = new byte[LENGTH];
		// Field order must match read: offset 0 version, 1 tag, 2 removal flag, for LENGTH 3
		// bytes.
		codec.putU1(this.version, image, 0, 1);
		codec.putU1(this.attributeTypeTag, image, 1, 1);
		codec.putU1(this.markedForRemoval ? 1 : 0, image, 2, 1);

		out.write(image);
	}

	/**
	 * Returns the string representation of the header.
	 * 
	 * @return a string.
	 */
	@Override
	public String toString() {
		final StringBuffer buf = new StringBuffer();
		buf.append("Header{");
		buf.append(" position=").append(this.position).append(";");
		buf.append(" version=").append(this.version).append(";");
		buf.append(" attribute=");
		// The tag is printed either way, so an unknown type shows only as "(tag)".
		if (this.attributeType != null) {
			buf.append(this.attributeType).append(" ");
		}
		buf.append("(").append(this.attributeTypeTag).append(")");
		buf.append(";");
		buf.append(" remove=").append(this.markedForRemoval).append(";");
		buf.append(" anchor=").append(getAnchor()).append(";");
		buf.append(" }");
		return buf.toString();
	}

	/**
	 * The version number of the attribute structure.
	 */
	public static final int VERSION = 0;

	/**
	 * The length of a header image.
	 */
	public static final int LENGTH = 3;
}
