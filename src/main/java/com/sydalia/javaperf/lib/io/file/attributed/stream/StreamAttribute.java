package com.sydalia.javaperf.lib.io.file.attributed.stream;

import com.sydalia.javaperf.lib.io.Codec;
import com.sydalia.javaperf.lib.io.file.attributed.Attribute;
import com.sydalia.javaperf.lib.io.file.attributed.AttributeReader;
import com.sydalia.javaperf.lib.io.file.attributed.AttributeType;
import com.sydalia.javaperf.lib.io.file.attributed.AttributedFile;
import com.sydalia.javaperf.lib.io.file.attributed.AttributedFileInput;
import com.sydalia.javaperf.lib.io.file.attributed.AttributedFileOutput;
import com.sydalia.javaperf.lib.io.file.attributed.Header;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A stream is a series of bytes.
 * 
 */
public final class StreamAttribute extends Attribute implements Stream {

    /**
     * The name of the stream attribute.
     */
    private final String name;

    /**
     * The stream.
     */
    private final Stream stream;

    /**
     * The position of the name.
     */
    private long positionOfName;

    /**
     * The stream position.
     */
    private long positionOfData;

    /**
     * The length of the data in the stream.
     */
    private long length;

    /**
     * The length in the stream when zipped.
     */
    private long lengthCompressed;

    /**
     * The compression state of the stream.
     */
    private boolean compress;

    /**
     * The time field.
     */
    private long time;

    /**
     * The extra content position.
     */
    private long positionOfExtra;

    /**
     * The length of the extra field.
     */
    private long lengthOfExtra;

    /**
     * Returns the attribute reader.
     * 
     * @return an attribute reader.
     */
    public static AttributeReader getAttributeReader() {
        // One shared stateless reader instance serves every stream attribute.
        return reader;
    }

    /**
     * Constructs an StreamAttribute.
     * 
     * @param file
     *            an AttributedFile.
     * @param name
     *            an attribute name.
     * @param stream
     *            a stream.
     * @param compress
     *            <code>true</code> if the stream is to be compressed.
     */
    public StreamAttribute(final AttributedFile file, final String name,
            final Stream stream, boolean compress) {
        // Unlike PropertyAttribute, file is not checked for null here.
        super(file, new Header(AttributeType.STREAM_ATTRIBUTE));

        if (name == null) {
            throw new NullPointerException("name");
        }
        if (stream == null) {
            throw new NullPointerException("stream");
        }

        this.name = name;
        this.stream = stream;
        // time, the extra position and extra length stay 0 for new attributes.
        this.compress = compress;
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
    private StreamAttribute(final AttributedFileInput in, final Header header)
            throws IOException {
        // The fixed image follows the header; the name and data sit elsewhere at the positions it
        // records.
        super(in.getAttributedFile(), header);
        final Codec codec = in.getCodec();

        // The returned position is discarded; the call only queries.
        in.getAbsolutePosition();

        final byte[] image = new byte[LENGTH];
        codec.read(in, image);

        // Seven 8-byte fields, offsets 0 to 48, fill the 56-byte image; write uses the same
        // layout.
        final long positionOfName = codec.getU8(image, 0, 8);
        final long positionOfData = codec.getU8(image, 8, 8);
        final long length = codec.getU8(image, 16, 8); // decoded length
        final long lengthCompressed = codec.getU8(image, 24, 8); // encoded data length
        final long time = codec.getU8(image, 32, 8);
        final long positionOfExtra = codec.getU8(image, 40, 8);
        final long lengthOfExtra = codec.getU8(image, 48, 8);

        // Moves the input to the name; the input is left after the name, not after the image.
        in.setPosition(positionOfName);
        final String name = codec.readUTF(in);

        this.name = name;
        this.positionOfName = positionOfName;
        this.positionOfData = positionOfData;
        this.length = length;
        this.lengthCompressed = lengthCompressed;
        this.time = time;
        this.positionOfExtra = positionOfExtra;
        this.lengthOfExtra = lengthOfExtra;

        // Marks a stream stored in the file, so getInputStream reads the data range rather than
        // delegating.
        this.stream = this; // self
    }

    /**
     * Returns the name.
     * 
     * @return the name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the Stream interface.
     * 
     * @return a Stream interface.
     */
    public Stream getStream() {
        return this.stream;
    }

    /**
     * Returns an InputStream.
     * 
     * @return an InputStream.
     * @throws IOException
     *             on IO error.
     */
    public InputStream getInputStream() throws IOException {
        // A caller-supplied stream is read directly, which is how write copies the source data in.
        if (this.stream != this) {
            // the stream is a custom defined stream
            return this.stream.getInputStream();
        }

        // this stream is stored in the file
        long length = this.length;
        // A non-zero compressed length means the stored bytes are gzip data; e.g. length 1000,
        // lengthCompressed 300 reads 300 bytes from positionOfData.
        if (this.lengthCompressed > 0) {
            length = this.lengthCompressed;
        }
        final InputStream in = getInputStream(
        		this.positionOfData,
                this.positionOfData + length);
        
        // A compressed length of 0 means raw bytes of the decoded length.
        if (this.lengthCompressed > 0) {
            return new GZIPInputStream(in); // compressed
        } else {
            return in; // raw
        }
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
     *             on IO error.
     */
    public void write(final AttributedFileOutput out) throws IOException {
        final Codec codec = out.getCodec();

        final byte[] image = new byte[LENGTH];
        // Reserves 56 zero bytes to be overwritten once all positions and lengths are known.
        out.write(image); // alloc space for image

        // name
        this.positionOfName = out.getPosition();
        codec.writeUTF(this.name, out);

        // stream
        this.positionOfData = out.getPosition();
        // Without compression bytes go straight to out, so length equals the stored size.
        OutputStream output = out;
        if (this.compress) {
            // closing the gzip stream must not close the underlying output
            output = new GZIPOutputStream(new FilterOutputStream(out) {
                public void close() {
                }
            });
        }
        // length counts uncompressed bytes read from the source stream.
        this.length = codec.write(getInputStream(), output);
        if (this.compress) {
            // Close finishes the gzip trailer; it must come before the position is read, or the
            // compressed length would be short.
            output.close();
        }
        // E.g. data starting at 200 and ending at 500 gives lengthCompressed 300; 0 marks
        // uncompressed data.
        this.lengthCompressed = this.compress ? out.getPosition()
                - this.positionOfData : 0;

        // update attribute
        codec.putU8(this.positionOfName, image, 0, 8);
        codec.putU8(this.positionOfData, image, 8, 8);
        codec.putU8(this.length, image, 16, 8); // decoded length
        codec.putU8(this.lengthCompressed, image, 24, 8); // encoded data length
        codec.putU8(this.time, image, 32, 8);
        codec.putU8(this.positionOfExtra, image, 40, 8); // extra data position
        codec.putU8(this.lengthOfExtra, image, 48, 8); // extra data length

        final long position = out.getPosition();
        // Position 0 is taken to be the start of the reserved image in this output.
        out.setPosition(0); // jump to beginning
        out.write(image);
        // Restores the end position so the next attribute writes after this data.
        out.setPosition(position); // jump to end
    }

    /**
     * Returns the string representation for debugging.
     * 
     * @return a string.
     */
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("StreamAttribute{");
        buf.append(" name=").append(this.name).append(";");
        buf.append(" positionOfName=").append(this.positionOfName).append(";");
        buf.append(" positionOfData=").append(this.positionOfData).append(";");
        buf.append(" length=").append(this.length).append(";");
        buf.append(" lengthCompressed=").append(this.lengthCompressed)
                .append(";");
        buf.append(" time=").append(this.time).append(";");
        buf.append(" positionOfExtra=").append(this.positionOfExtra).append(";");
        buf.append(" lengthOfExtra=").append(this.lengthOfExtra).append(";");
        buf.append(" header=").append(getHeader());
        return buf.toString();
    }

    /**
     * The required length of the image.
     */
    private static final int LENGTH = 56;

    /**
     * The attribute reader.
     */
    private static final AttributeReader reader = new AttributeReaderImpl();

    /**
     * A attribute reader for stream attributes.
     * 
     */
    private static final class AttributeReaderImpl implements AttributeReader {
        /**
         * Creates a stream attribute.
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
            // Constructing reads the image and name at once; the data is read only on demand.
            return new StreamAttribute(in, header);
        }
    }
}
