package com.sydalia.javaperf.lib.io.file.attributed;

import java.io.IOException;

/**
 * Stands in for attributes whose tag no reader recognises, keeping their header so the container
 * can still list or skip them.
 */
public class UnknownAttribute extends Attribute {

	/**
	 * Returns the attribute reader.
	 * 
	 * @return an attribute reader.
	 */
	public static AttributeReader getAttributeReader() {
		return reader;
	}

	/**
	 * Hidden constructor.
	 * 
	 * @param in
	 *            an AttributedFileInput stream.
	 * @param header
	 *            an Header.
	 * @throws IOException
	 *             on IO error.
	 */
	private UnknownAttribute(final AttributedFileInput in, final Header header)
			throws IOException {
		// Nothing past the header is read here, so the caller must position past the body by other
		// means.
		super(in.getAttributedFile(), header);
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
		// do nothing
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
	 * @see com.sydalia.javaperf.lib.io.file.attributed.Attribute#write(com.sydalia.javaperf.lib.io.file.attributed.AttributedFileOutput)
	 */
	public void write(final AttributedFileOutput out) throws IOException {
		// do nothing
	}

	/**
	 * The attribute reader.
	 */
	private static final AttributeReader reader = new AttributeReaderImpl();

	/**
	 * A attribute reader for unknown attributes.
	 * 
	 */
	private final static class AttributeReaderImpl implements AttributeReader {
		/**
		 * Creates an unknown attribute.
		 * 
		 * @param in
		 *            an AttributedFileInput stream.
		 * @param header
		 *            a header.
		 * @throws IOException
		 *             on IO error.
		 */
		public Attribute read(final AttributedFileInput in, final Header header)
				throws IOException {
			// Returned for any tag; the body bytes stay unread and unparsed.
			return new UnknownAttribute(in, header);
		}
	}
}
