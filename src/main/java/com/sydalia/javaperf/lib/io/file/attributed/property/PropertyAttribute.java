package com.sydalia.javaperf.lib.io.file.attributed.property;

import com.sydalia.javaperf.lib.io.Codec;
import com.sydalia.javaperf.lib.io.file.attributed.Attribute;
import com.sydalia.javaperf.lib.io.file.attributed.AttributeReader;
import com.sydalia.javaperf.lib.io.file.attributed.AttributeType;
import com.sydalia.javaperf.lib.io.file.attributed.AttributedFile;
import com.sydalia.javaperf.lib.io.file.attributed.AttributedFileInput;
import com.sydalia.javaperf.lib.io.file.attributed.AttributedFileOutput;
import com.sydalia.javaperf.lib.io.file.attributed.Header;

import java.io.IOException;

/**
 * A custom property for the container.
 * 
 */
public final class PropertyAttribute extends Attribute {

  /**
   * The property name.
   */
  private final String name;

  /**
   * The property value.
   */
  private final String value;

  /**
   * Returns the attribute reader.
   * 
   * @return an attribute reader.
   */
  public static AttributeReader getAttributeReader() {
    // One shared stateless reader instance serves every property attribute.
    return reader;
  }

  /**
   * Constructs a name value pair.
   * 
   * @param file
   *          an AttributedFile.
   * @param name
   *          an attribute name.
   * @param value
   *          an attribute value.
   */
  public PropertyAttribute(final AttributedFile file, final String name,
      final String value) {
    // The header is built before the null checks, as super must come first; a null file is only
    // reported after super already received it.
    super(file, new Header(AttributeType.PROPERTY_ATTRIBUTE));

    // All three values are required so write never sees a null string.
    if (file == null) {
      throw new NullPointerException("file");
    }
    if (name == null) {
      throw new NullPointerException("name");
    }
    if (value == null) {
      throw new NullPointerException("value");
    }

    this.name = name;
    this.value = value;
  }

  /**
   * Hidden constructor.
   * 
   * @param in
   *          an AttributedFileInput stream.
   * @param header
   *          an Header.
   * @throws IOException
   *           on IO error.
   */
  private PropertyAttribute(final AttributedFileInput in, final Header header)
      throws IOException {
    // Unlike the public constructor, nothing here checks for null; the values come straight from
    // the stream.
    super(in.getAttributedFile(), header);

    final Codec codec = in.getCodec();

    // Name then value, the same order write uses; swapping either side would swap the pair on
    // reload.
    final String name = codec.readUTF(in);
    final String value = codec.readUTF(in);

    this.name = name;
    this.value = value;
  }

  /**
   * Returns the name.
   * 
   * @return a string.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Returns the value.
   * 
   * @return a string.
   */
  public String getValue() {
    return this.value;
  }

  /**
   * Saves the attribute on the <em>current</em> output stream position.
   * <p>
   * <em><b>WARNING DO NOT USE</b><br>
   * This method is INTERNAL ONLY.</em>
   * 
   * @param out
   *          an AttributedFileOutput stream.
   * @throws IOException
   *           on IO error.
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
   *          an AttributedFileOutput stream.
   * @throws IOException
   *           on IO error.
   */
  public void write(final AttributedFileOutput out) throws IOException {
    final Codec codec = out.getCodec();

    // Writes the body only; the header is written separately by its own write.
    codec.writeUTF(this.name, out);
    codec.writeUTF(this.value, out);
  }

  /**
   * Returns the string representation for debugging.
   * 
   * @return a string.
   */
  public String toString() {
    final StringBuffer buf = new StringBuffer();
    buf.append("PropertyAttribute{");
    buf.append(" name=").append(this.name).append(";");
    buf.append(" value=").append(this.value).append(";");
    buf.append(" header=").append(getHeader());
    return buf.toString();
  }

  /**
   * The attribute reader.
   */
  private static final AttributeReader reader = new AttributeReaderImpl();

  /**
   * An attribute reader for property attributes.
   * 
   */
  private final static class AttributeReaderImpl implements AttributeReader {
    /**
     * Creates a property attribute.
     * 
     * @param in
     *          an AttributedFileInput stream.
     * @param header
     *          a header.
     * @throws IOException
     *           on IO error.
     */
    public Attribute read(final AttributedFileInput in, final Header header)
        throws IOException {
      return new PropertyAttribute(in, header);
    }
  }
}
