package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.runtime.instrumentation.Caller;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.lang.reflect.Constructor;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The set of instrumentation for a given class member (method or constructor). The set
 * can be converted to a compact byte array with {@link #toByteArray()} and inflated again
 * from such an array.
 */
public class InstrumentationSet extends AbstractSet implements Externalizable {

  private static final long serialVersionUID = 1L;

  /**
   * Construct a new empty set of instrumentation, as required for deserialization -
   * i.e. equivalent to deserializing a <code>null</code> byte array.
   */
  public InstrumentationSet() {
    instrumentation = new ArrayList();
    packedCallerInstrumentationSet = null;
    method = -1;
  }

  /**
   * Construct a new empty set of instrumentation.
   *
   * @param packedCallerInstrumentationSet the {@link PackedCallerInstrumentationSet} where
   *                                       caller instrumentation is packed.
   * @param method                         the index of the method that this instrumentation set applies to.
   */
  public InstrumentationSet(PackedCallerInstrumentationSet packedCallerInstrumentationSet, int method) {
    this.packedCallerInstrumentationSet = packedCallerInstrumentationSet;
    this.method = method;
    instrumentation = new ArrayList();
  }

  /**
   * Construct a new set of instrumentation as a copy of another InstrumentationSet.
   *
   * @param that the InstrumentationSet to replicate.
   */
  public InstrumentationSet(InstrumentationSet that) {
    // The copy shares the element objects but not the caller packing: the packed set is null and
    // method is -1, so later Callers are only added locally.
    instrumentation = new ArrayList(that.instrumentation);
    packedCallerInstrumentationSet = null;
    method = -1;
  }

  /**
   * Construct a new set of instrumentation from the supplied byte stream, without a
   * packed caller instrumentation set. If there is no instrumentation in the stream then
   * an empty collection of instrumentation is initialized.
   *
   * @param instrumentationAsBytes the byte stream; or <code>null</code> to generate an empty set.
   * @throws IOException            if the stream is corrupted.
   * @throws ClassNotFoundException if this object requires a class to be instantiated and it is not found.
   */
  public InstrumentationSet(byte[] instrumentationAsBytes)
          throws IOException, ClassNotFoundException {
    instrumentation = new ArrayList();
    packedCallerInstrumentationSet = null;
    method = -1;
    InstrumentationInputStream input = null;
    try {
      if (instrumentationAsBytes != null) {
        input = new InstrumentationInputStream(new ByteArrayInputStream(instrumentationAsBytes));
        // The stream is read before the constructor returns; a read failure propagates and close
        // still runs.
        readExternal(input);
      }
    } finally {
      if (input != null) {
        input.close();
      }
    }
  }

  /**
   * Construct a new set of instrumentation from the supplied byte stream. If there is no instrumentation
   * in the stream then an empty collection of instrumentation is initialized.
   *
   * @param instrumentationAsBytes          the byte stream; or <code>null</code> to generate an empty set.
   * @param packedCallerInstrumentationSet  the {@link PackedCallerInstrumentationSet} where caller
   *                                        instrumentation is packed.
   * @param method                          the index of the method that this instrumentation set applies to.
   * @throws IOException            if the stream is corrupted.
   * @throws ClassNotFoundException if this object requires a class to be instantiated and it is not found.
   */
  public InstrumentationSet(byte[] instrumentationAsBytes,
                            PackedCallerInstrumentationSet packedCallerInstrumentationSet,
                            int method)
          throws IOException, ClassNotFoundException {
    this.packedCallerInstrumentationSet = packedCallerInstrumentationSet;
    this.method = method;
    instrumentation = new ArrayList();
    InstrumentationInputStream input = null;
    try {
      if (instrumentationAsBytes != null) {
        input = new InstrumentationInputStream(new ByteArrayInputStream(instrumentationAsBytes));
        // The packed set and method are assigned before reading, although readExternal does not
        // consult them.
        readExternal(input);
      }
    } finally {
      if (input != null) {
        input.close();
      }
    }
  }

  /**
   * Find the constructor on the specified class with a particular signature.
   *
   * @param type           the Class object to search.
   * @param parameterTypes the parameters (may be null). Elements in this array may be null to
   *                       indicate any class.
   * @return the Constructor object (null if not found).
   */
  private Constructor getConstructor(Class type, Class[] parameterTypes) {
    // A null parameterTypes array matches only no-argument constructors. A null element matches
    // any parameter type, and the first constructor found wins.
    int parameterCount = parameterTypes != null ? parameterTypes.length : 0;
    Constructor[] constructors = type.getConstructors();
    int j, n = constructors != null ? constructors.length : 0;
    for (int i = 0; i < n; i++) {
      Constructor constructor = constructors[i];
      Class[] constructorParameterTypes = constructor.getParameterTypes();
      if (constructorParameterTypes.length == parameterCount) {
        boolean isMatch = true;
        for (j = 0; isMatch && j < parameterCount; j++) {
          if ((parameterTypes[j] != null) &&
                  !constructorParameterTypes[j].isAssignableFrom(parameterTypes[j]))
            isMatch = false;
        }
        if (isMatch)
          return constructor;
      }
    }
    return null;
  }

  /**
   * Replaces the instrumentation in this set with the instrumentation parsed from the
   * supplied stream.
   */
  public void readExternal(ObjectInput input)
          throws IOException, ClassNotFoundException {
    // Version 0 stores the count in a single byte; any other version stores it as an int.
    // Each element may be preceded by a flag byte of 255, in which case its version byte
    // and then its type index follow.
    int version = input.readByte();
    // Version 0 limits the count to 255 entries.
    int n;
    if (version == 0)
      n = input.readByte() & 0xff;
    else
      n = input.readInt();
    instrumentation.clear();
    // n comes straight from the stream, so a corrupt count can ask for a very large capacity
    // before any element is read.
    instrumentation.ensureCapacity(n);
    for (int i = 0; i < n; i++) {
      // A value of 255 announces a version byte before the actual type index
      int index = input.readByte() & 0xff;
      // The element version defaults to 0 unless a 255 flag is present. This reuses the variable
      // that held the stream version.
      version = 0;
      if (index == 255) {
        version = input.readByte() & 0xff;
        index = input.readByte() & 0xff;
      }
      InstrumentationType instrumentationType = InstrumentationType.findByIndex(index);
      // A null type covers both an index that is out of range and one of the unused slots 2 to 5;
      // either is reported as ClassNotFoundException carrying the index.
      if (instrumentationType != null && instrumentationType.type != null) {
        try {
          // Instantiate the type through its no-argument constructor, then let it read its own state
          Instrumentation instrumentation =
                  (Instrumentation) (instrumentationType.type.newInstance());
          instrumentation.readExternal(input, version);
          this.instrumentation.add(instrumentation);
        } catch (Throwable e) {
          trace.log(TraceLevel.DEBUG, this, "unexpected",
                  e, new Object[]{instrumentationType, new Integer(index), new Integer(version)});
          throw new IOException(e.getClass().getName() + ": " + e.getMessage());
        }
      } else {
        throw new ClassNotFoundException(Integer.toString(index));
      }
    }
  }

  /**
   * Writes the instrumentation in this set to the supplied stream.
   */
  public void writeExternal(ObjectOutput output)
          throws IOException {
    // Always written as version 1: the count is an int, and an element with a non-zero version
    // is preceded by a flag byte of 255 and its version byte.
    output.writeByte(1);
    Instrumentation[] instrumentation =
            (Instrumentation[]) this.instrumentation.toArray(new Instrumentation[0]);
    // Write the instrumentation in its natural order
    Arrays.sort(instrumentation);
    int n = instrumentation.length;
    output.writeInt(n);
    for (int i = 0; i < n; i++) {
      int version = instrumentation[i].getVersion();
      // Version-0 elements carry no flag, so the output stays readable by the single-byte-index
      // layout. A version or index above 255 would be truncated by writeByte.
      if (version != 0) {
        output.writeByte(255);
        output.writeByte(version);
      }
      output.writeByte(instrumentation[i].getInstrumentationType().index);
      instrumentation[i].writeExternal(output);
    }
  }

  ///////////////////////////////////////////////////////
  // AbstractSet methods
  ///////////////////////////////////////////////////////

  /**
   * @see AbstractSet#size()
   */
  public int size() {
    return instrumentation.size();
  }

  /**
   * @see AbstractSet#add(Object)
   */
  public boolean add(Object item) {
    // Callers are first registered with the packed set. If it refuses one, the caller is also kept
    // out of this set.
    if (item instanceof Caller && packedCallerInstrumentationSet != null) {
      if (!packedCallerInstrumentationSet.addCallerInstrumentation(method, (Caller) item)) {
        return false;
      }
    }
    // Null, non-Instrumentation items and duplicates (judged by equals) are ignored and return
    // false. A Caller may already have been registered with the packed set at this point.
    if (!instrumentation.contains(item) && item != null && (item instanceof Instrumentation)) {
      return instrumentation.add((Instrumentation) item);
    }
    return false;
  }

  /**
   * @see AbstractSet#iterator()
   */
  public Iterator iterator() {
    return instrumentation.iterator();
  }

  ///////////////////////////////////////////////////////
  // Alternative serialization
  ///////////////////////////////////////////////////////

  /**
   * Compress this object to a byte array.
   *
   * @return the byte array, or <code>null</code> if writing failed.
   */
  public byte[] toByteArray() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      InstrumentationOutputStream instrumentation = new InstrumentationOutputStream(bytes);
      writeExternal(instrumentation);
      // Closing also flushes the data stream into the byte buffer before the array is taken.
      instrumentation.close();
      return bytes.toByteArray();
    } catch (IOException e) {
      // Write failures, including unsupported objects, are reported as null rather than thrown.
      return null;
    }
  }

  ///////////////////////////////////////////////////////
  // Output methods
  ///////////////////////////////////////////////////////

  /**
   * Dump a representation of this instrumentation set into a string.
   *
   * @return a string (never <code>null</code>).
   * @see Instrumentation#dumpOn(InstrumentedClassInstanceHandle, int, PrintWriter, boolean)
   */
  public String toString() {
    StringBufferWriter result = new StringBufferWriter();
    dumpOn((InstrumentedClassInstanceHandle) null, -1, result, "", false);
    return result.toString();
  }

  /**
   * Dump a representation of this instrumentation set into a string.
   *
   * @param instance the instance handle (may be <code>null</code>)
   * @param method   the index of the method to be used (or -1 for none)
   * @param abbr     flag passed on to each instrumentation
   * @return a string (never <code>null</code>).
   * @see Instrumentation#dumpOn(InstrumentedClassInstanceHandle, int, PrintWriter, boolean)
   */
  public String toString(InstrumentedClassInstanceHandle instance, int method, boolean abbr) {
    StringBufferWriter result = new StringBufferWriter();
    dumpOn(instance, method, result, "", abbr);
    return result.toString();
  }

  /**
   * Dump a representation of this instrumentation set into a string.
   *
   * @param instance the instance handle (may be <code>null</code>)
   * @param method   the index of the method to be used (or -1 for none)
   * @param result   the buffer that we're going to dump into (may contain previously rendered instrumentation).
   * @param indent   the indent (currently unused).
   * @param abbr     flag passed on to each instrumentation
   * @return a string (never <code>null</code>).
   * @see Instrumentation#dumpOn(InstrumentedClassInstanceHandle, int, PrintWriter, boolean)
   */
  public String toString(InstrumentedClassInstanceHandle instance, int method,
                         StringBuffer result, String indent, boolean abbr) {
    StringBufferWriter writer = new StringBufferWriter(result);
    dumpOn(instance, method, writer, indent, abbr);
    return writer.toString();
  }

  /**
   * Dump a representation of this instrumentation set into a string.
   *
   * @param instance the instance data
   * @param method   the index of the method to be dumped (or -1 for none)
   * @param abbr     flag passed on to each instrumentation
   * @return a string (never <code>null</code>).
   * @see Instrumentation#dumpOn(InstrumentedClassInstanceData, int, PrintWriter, boolean)
   */
  public String toString(InstrumentedClassInstanceData instance, int method, boolean abbr) {
    StringBufferWriter result = new StringBufferWriter();
    dumpOn(instance, method, result, "", abbr);
    return result.toString();
  }

  /**
   * Dump a representation of this instrumentation set into a string.
   *
   * @param instance the instance data
   * @param method   the index of the method to be dumped (or -1 for none)
   * @param result   the buffer that we're going to dump into (may contain previously rendered instrumentation).
   * @param indent   the indent (currently unused).
   * @param abbr     flag passed on to each instrumentation
   * @return a string (never <code>null</code>).
   * @see Instrumentation#dumpOn(InstrumentedClassInstanceData, int, PrintWriter, boolean)
   */
  public String toString(InstrumentedClassInstanceData instance, int method,
                         StringBuffer result, String indent, boolean abbr) {
    StringBufferWriter writer = new StringBufferWriter(result);
    dumpOn(instance, method, writer, indent, abbr);
    return writer.toString();
  }

  /**
   * Dump a representation of this instrumentation set as a string.
   *
   * @param instance the instance handle (may be <code>null</code>).
   * @param method   the index of the method to be dumped (or -1 for none).
   * @param writer   the writer to dump into.
   * @param abbr     flag passed on to each instrumentation.
   */
  public void dumpOn(InstrumentedClassInstanceHandle instance,
                     int method, PrintWriter writer, boolean abbr) {
    dumpOn(instance, method, writer, "", abbr);
  }

  /**
   * Dump a representation of this instrumentation set as a string.
   *
   * @param instance the instance handle (may be <code>null</code>).
   * @param method   the index of the method to be dumped (or -1 for none).
   * @param writer   the writer to dump into.
   * @param indent   the indent (currently unused).
   * @param abbr     flag passed on to each instrumentation.
   */
  public void dumpOn(InstrumentedClassInstanceHandle instance, int method,
                     PrintWriter writer, String indent, boolean abbr) {
    String delimiter = "";
    writer.print("[");
    Iterator i = iterator();
    while (i.hasNext()) {
      writer.print(delimiter);
      delimiter = ", ";
      ((Instrumentation) i.next()).dumpOn(instance, method, writer, abbr);
    }
    writer.print("]");
  }

  /**
   * Dump a representation of this instrumentation set as a string.
   *
   * @param instance the instance data.
   * @param method   the index of the method to be dumped (or -1 for none).
   * @param writer   the writer to dump into.
   * @param abbr     flag passed on to each instrumentation.
   */
  public void dumpOn(InstrumentedClassInstanceData instance,
                     int method, PrintWriter writer, boolean abbr) {
    dumpOn(instance, method, writer, "", abbr);
  }

  /**
   * Dump a representation of this instrumentation set as a string.
   *
   * @param instance the instance data.
   * @param method   the index of the method to be dumped (or -1 for none).
   * @param writer   the writer to dump into.
   * @param indent   the indent (currently unused).
   * @param abbr     flag passed on to each instrumentation.
   */
  public void dumpOn(InstrumentedClassInstanceData instance, int method,
                     PrintWriter writer, String indent, boolean abbr) {
    String delimiter = "";
    writer.print("[");
    Iterator i = iterator();
    while (i.hasNext()) {
      writer.print(delimiter);
      delimiter = ", ";
      ((Instrumentation) i.next()).dumpOn(instance, method, writer, abbr);
    }
    writer.print("]");
  }

  private final PackedCallerInstrumentationSet packedCallerInstrumentationSet;
  private final int method;
  /**
   * Holds only Instrumentation elements; add() enforces this.
   */
  private final ArrayList instrumentation; // <Instrumentation>

  private static final Trace trace = Trace.getInstance(InstrumentationSet.class);

  /**
   * The primary deserialization stream for instrumentation.
   */
  private static class InstrumentationInputStream extends DataInputStream implements ObjectInput {

    /**
     * Standard constructor.
     *
     * @param input the parent stream to read from.
     */
    InstrumentationInputStream(InputStream input) {
      super(input);
    }

    /**
     * Reads one of the few object kinds this stream supports, each announced by a prefix tag:
     * <ul>
     * <li>null (tag=112).
     * <li>String (short) (tag=116)
     * <li>String (long) (tag=124)
     * <li>reference to a previously read string (tag=113)
     * <li>reset of the previously read strings (tag=121)
     * <li>LoggerDescriptor (tag=-16)
     * </ul>
     *
     * @throws IOException if the stream is corrupted.
     */
    public Object readObject()
            throws IOException, ClassNotFoundException {
      // Loops so that reset tags (121) can precede the object they belong to; every other tag
      // either returns or breaks out of the loop.
      int b;
      while (true) {
        b = readByte();
        if (b == 112) { // null
          return null;
        } else if (b == 116) { // short string
          int l = readUnsignedShort();
          byte[] bytes = new byte[l];
          readFully(bytes);
          Object o = fromUTF(bytes);
          // Only strings read in full are recorded, so a reference tag can only name a string;
          // null and logger descriptors are never added.
          objects.add(o);
          return o;
        } else if (b == 124) { // long string
          // The length is written as a long but narrowed to int here, so any length above
          // Integer.MAX_VALUE wraps around.
          int l = (int) readLong();
          byte[] bytes = new byte[l];
          readFully(bytes);
          Object o = fromUTF(bytes);
          objects.add(o);
          return o;
        } else if (b == 113) { // reference to a previously read string
          // The handle is biased by 8257536, so the first string read in this stream is referenced
          // as 8257536 and maps to index 0. Values outside the strings read since the last reset
          // are rejected as corrupt.
          int n = readInt() - 8257536;
          if (n >= 0 && n < objects.size()) {
            return objects.get(n);
          } else {
            throw new StreamCorruptedException();
          }
        } else if (b == 121) { // reset
          objects.clear();
        } else {
          break;
        }
      }
      // The only other supported tag is a logger descriptor
      if ((byte) b == -16) {
        int loggerType = readInt();
        // The four strings must be read in the same order writeObject writes them: class name,
        // begin method, end method, invocation type.
        String loggerClassName = (String) readObject();
        String logBeginMethodName = (String) readObject();
        String logEndMethodName = (String) readObject();
        String invocationType = (String) readObject();
        return new LoggerDescriptor(LoggerType.findByIndex(loggerType),
                loggerClassName, logBeginMethodName, logEndMethodName, invocationType);
      }
      throw new StreamCorruptedException();
    }

    /**
     * Builds a string from a UTF8 encoding.
     */
    private String fromUTF(byte[] bytes)
            throws IOException {
      int l = bytes.length;
      // Count characters first
      int n = 0, i = 0;
      while (i < l) {
        byte b = bytes[i];
        // Only the 1-, 2- and 3-byte forms are accepted; four-byte sequences and stray
        // continuation bytes make the stream corrupt. For example 0xC3 0xA9 is counted as one
        // character.
        if ((byte) (b & 0x80) == 0) {
          i++;
        } else if ((byte) (b & 0xe0) == -64) {
          i += 2;
        } else if ((byte) (b & 0xf0) == -32) {
          i += 3;
        } else {
          throw new StreamCorruptedException();
        }
        n += 1;
      }
      // Now create the string
      char[] string = new char[n];
      i = n = 0;
      while (i < l) {
        byte b = bytes[i];
        int c = 0;
        if ((byte) (b & 0x80) == 0) {
          c = bytes[i++] & 0x7f;
        } else if ((byte) (b & 0xe0) == -64) {
          // Two-byte form: 5 bits from the lead byte and 6 bits from the next, so 0xC0 0x80
          // decodes back to char 0.
          c = (bytes[i++] & 0x1f) << 6;
          c |= bytes[i++] & 0x3f;
        } else if ((byte) (b & 0xf0) == -32) {
          // The three-byte form carries 4+6+6 bits, which covers every char up to 0xFFFF.
          // Surrogate pairs pass through as two separate three-byte units.
          c = (bytes[i++] & 0xf) << 12;
          c |= (bytes[i++] & 0x3f) << 6;
          c |= bytes[i++] & 0x3f;
        } else {
          throw new StreamCorruptedException();
        }
        string[n++] = (char) c;
      }
      return new String(string);
    }

    ///////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////

    private List objects = new ArrayList();  // <Object>
  }

  /**
   * The primary serialization stream for instrumentation.
   */
  private static class InstrumentationOutputStream extends DataOutputStream implements ObjectOutput {

    /**
     * Standard constructor.
     *
     * @param output the parent stream to write to.
     */
    InstrumentationOutputStream(OutputStream output) {
      super(output);
    }

    /**
     * Writes one of the few object kinds this stream supports, each with a prefix tag:
     * <ul>
     * <li>null (tag=112)
     * <li>String (short) (tag=116)
     * <li>String (long) (tag=124)
     * <li>LoggerDescriptor (tag=-16)
     * </ul>
     *
     * @throws IOException if the object is not supported or cannot be written.
     */
    public void writeObject(Object instance)
            throws IOException {
      if (instance == null) {
        writeByte(112);
      } else if (instance instanceof String) {
        String string = (String) instance;
        byte[] values = getUTFBytes(string);
        int l = values.length;
        // Lengths that fit an unsigned short use tag 116 and a 2-byte length. Longer strings use
        // tag 124 with an 8-byte length that the reader narrows to int.
        if (l <= 0xffff) {
          writeByte(116);
          writeShort(l);
        } else {
          writeByte(124);
          writeLong(l);
        }
        write(values);
      } else if (instance instanceof LoggerDescriptor) {
        // The reader sees this byte as -16. The field order below must match readObject.
        writeByte(240);
        writeInt(((LoggerDescriptor) instance).getLoggerType().index);
        writeObject(((LoggerDescriptor) instance).getLoggerClassName());
        writeObject(((LoggerDescriptor) instance).getLogBeginMethodName());
        writeObject(((LoggerDescriptor) instance).getLogEndMethodName());
        writeObject(((LoggerDescriptor) instance).getInvocationType());
      } else {
        // Anything other than null, String or LoggerDescriptor cannot be written, and the reader
        // could not read it back either.
        throw new NotSerializableException(instance.getClass().getName());
      }
    }

    /**
     * Returns a UTF8 encoding of the presented string.
     */
    private byte[] getUTFBytes(String v) {
      byte[] bytes;
      /**
       * count the chars and build up the array of bytes
       */
      int l = v.length(), n = 0;
      for (int i = 0; i < l; i++) {
        char c = v.charAt(i);
        // Char 0 falls outside this range, so it is counted as two bytes, matching the encoding
        // pass below.
        if (c >= 0x0001 && c <= 0x007F) {
          // Encoded as a single byte
          n += 1;
        } else if (c > 0x07FF) {
          // Encoded as 3 bytes
          n += 3;
        } else {
          // Encode as two bytes (note encoding of null as 2 bytes)
          n += 2;
        }
      }
      bytes = new byte[n];
      n = 0;
      for (int i = 0; i < l; i++) {
        char c = v.charAt(i);
        // Char 0 is written as 0xC0 0x80 rather than as a zero byte, the same modified UTF-8
        // convention used by DataOutput.writeUTF.
        if (c <= 0x007F && c != 0) {
          // Encoded as a single byte (null is written as 2 bytes below)
          bytes[n++] = (byte) c;
        } else if (c > 0x07FF) {
          // Encoded as 3 bytes
          bytes[n++] = (byte) (0xe0 | 0x0f & (c >> 12));
          bytes[n++] = (byte) (0x80 | 0x3f & (c >> 6));
          bytes[n++] = (byte) (0x80 | 0x3f & c);
        } else {
          // Encoded as 2 bytes
          bytes[n++] = (byte) (0xc0 | 0x1f & (c >> 6));
          bytes[n++] = (byte) (0x80 | 0x3f & c);
        }
      }
      return bytes;
    }
  }
}
