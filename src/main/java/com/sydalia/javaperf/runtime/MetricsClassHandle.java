/*
 * Tracks per-class performance counters for an instrumented class. A shared Object[] holds, for
 * each method, a byte array of on/off conditionals and an int array of wrapping counters, and this
 * handle reads, rolls, samples and clears them. Handles are created by register(fields, data),
 * where data carries a hash code, class name and bootstrap flag in stripped object-stream form.
 * Until registerHandleManager finds a HandleManager, new handles are queued by the default
 * QueuedRegistrar; after that they are bound at once. Binding sets
 * instrumentedClassInstanceHandle, and the public counter and conditional accessors return a
 * neutral default while it is null.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

/**
 * One instance per registered fields array. The Class itself is held by the superclass reference
 * and read back through get(), so its array slot is nulled on registration.
 */
public class MetricsClassHandle
  extends ManagedSoftReference
  implements Externalizable
{
  private static final long serialVersionUID = 1L;
  public static final Object lock = new Object()
  {
  };
  /**
   * Layout of fields: slots 0 and 1 are class-wide, then each method owns two consecutive slots,
   * conditionals first. For a fields array of length 8 there are 3 methods, and method 1 uses
   * slots 4 and 5.
   */
  private static final int CLASS_FIELD_CLASS = 0;
  private static final int CLASS_FIELD_METRICS_CLASS_HANDLE = 1;
  private static final int CLASS_FIELDS_LENGTH = 2;
  private static final int METHOD_FIELD_CONDITIONALS = 0;
  private static final int METHOD_FIELD_ACCUMULATORS = 1;
  private static final int METHOD_FIELDS_LENGTH = 2;
  /**
   * Read from the data string and passed to the class-instance lookup in register(); hashCode()
   * returns it, so it is 0 when data was null or unreadable.
   */
  private int hashCode;
  private boolean bootstrapClass;
  private String className;
  private int methodCount;
  /**
   * Shared with the caller of register, which gets this handle stored back into slot 1; this class
   * reads the counters and writes the conditionals in place.
   */
  private final Object[] fields;
  /**
   * Set only when register() finds an instrumented instance; it is null before binding, after a
   * failed lookup and after release().
   */
  private transient InstrumentedClassInstanceHandle instrumentedClassInstanceHandle;
  /**
   * Per method and accumulator, the raw int counter value at the last rollAccumulators, the base
   * against which changes are measured.
   */
  private final int[][] sampled;
  /**
   * Per method and accumulator, the sum of all changes folded in by rollAccumulators, kept as long
   * so it can exceed the 32-bit counter range.
   */
  private final long[][] accumulated;
  /**
   * Link to the handle queued before this one in a QueuedRegistrar; it is nulled as the queue is
   * committed.
   */
  private transient MetricsClassHandle previous;
  
  /**
   * Only the CORRELATION type has a default: the value read from the system property when the
   * class was initialized. Every other type, or null, gives false.
   */
  public static boolean getDefaultConditional(CalleeConditionalType type)
  {
    if (CalleeConditionalType.CORRELATION.equals(type)) {
      return defaultCorrelationConditional;
    }
    return false;
  }
  
  /**
   * Writes the bootstrap property only for CORRELATION; the static value returned by
   * getDefaultConditional is not changed here.
   */
  public static void setDefaultConditional(CalleeConditionalType type, boolean enabled)
  {
    if (CalleeConditionalType.CORRELATION.equals(type)) {
      BootstrapProperties.getInstance().setProperty("indepth.j2ee.runtime.defaultCorrelationConditional", String.valueOf(enabled));
    }
  }
  
  /**
   * Swaps the registrar under registrarLock and returns the previous one; passing null makes
   * register bind handles directly.
   */
  public static Registrar setRegistrar(Registrar registrar)
  {
    synchronized (registrarLock)
    {
      Registrar old = MetricsClassHandle.registrar;
      MetricsClassHandle.registrar = registrar;
      return old;
    }
  }
  
  private static HandleManager handleManager = null;
  
  /**
   * Once handleManager is set, later calls return at once; if getInstance gives null, the next
   * call tries again. The registrar is detached before commit, so any later register call binds
   * directly instead of queueing.
   */
  public static void registerHandleManager()
  {
    synchronized (registrarLock)
    {
      if (handleManager != null) {
        return;
      }
      handleManager = HandleManager.getInstance();
      if (handleManager != null)
      {
        Registrar registrar = MetricsClassHandle.registrar;
        MetricsClassHandle.registrar = null;
        if (registrar != null) {
          registrar.commit();
        }
      }
    }
  }
  
  /**
   * Expects fields[0] to hold the Class and fields.length to be 2 plus 2 per method. Whatever the
   * registrar or direct binding returns is stored into fields[1] and returned; with the default
   * queueing registrar that handle stays unbound until commit.
   */
  public static MetricsClassHandle register(Object[] fields, String data)
  {
    Class metricsClass = (Class)fields[CLASS_FIELD_CLASS];
    // Clearing the slot leaves the class reachable from the handle only through the superclass
    // reference.
    fields[CLASS_FIELD_CLASS] = null;
    trace.log(TraceLevel.DEBUG, "register", metricsClass);
    MetricsClassHandle metricsClassHandle = new MetricsClassHandle(metricsClass, fields, data);
    
    // Holding registrarLock keeps the choice between queueing and direct binding consistent with
    // registerHandleManager and setRegistrar swapping the registrar.
    synchronized (registrarLock)
    {
      if (registrar != null) {
        return (MetricsClassHandle)(fields[CLASS_FIELD_METRICS_CLASS_HANDLE] = registrar.register(metricsClassHandle));
      }
      return (MetricsClassHandle)(fields[CLASS_FIELD_METRICS_CLASS_HANDLE] = register(metricsClassHandle));
    }
  }
  
  /**
   * Binds the handle and returns the same instance; a failed lookup inside register() is logged
   * and leaves it unbound.
   */
  private static MetricsClassHandle register(MetricsClassHandle metricsClassHandle)
  {
    if (handleManager == null) {
      HandleManager.getInstance();
    }
    metricsClassHandle.register();
    return metricsClassHandle;
  }
  
  /**
   * Sizes sampled and accumulated from each method's accumulators array, so every accumulators
   * slot must already hold a non-null int[] here. For example, fields of length 6 give methodCount
   * 2, with accumulators read from slots 3 and 5.
   */
  MetricsClassHandle(Class metricsClass, Object[] fields, String data)
  {
    super(metricsClass);
    this.fields = fields;
    
    methodCount = ((fields.length - CLASS_FIELDS_LENGTH) / METHOD_FIELDS_LENGTH);
    sampled = new int[methodCount][];
    accumulated = new long[methodCount][];
    int fieldOffset = CLASS_FIELDS_LENGTH;
    for (int method = 0; method < methodCount; method++) {
      int[] accumulators = (int[])fields[(METHOD_FIELD_ACCUMULATORS + fieldOffset)];
      int accumulatorCount = accumulators.length;
      sampled[method] = new int[accumulatorCount];
      accumulated[method] = new long[accumulatorCount];
      fieldOffset += METHOD_FIELDS_LENGTH;
    }
    // Without data the hash code stays 0, and className and bootstrapClass keep their defaults.
    if (data == null) {
      return;
    }
    try
    {
      // data holds the stream body without its header; prepend the object stream header and block-data marker
      char[] chars = data.toCharArray();
      byte[] header = { -84, -19, 0, 5, 119 };
      byte[] ndata = new byte[header.length + chars.length];
      System.arraycopy(header, 0, ndata, 0, header.length);
      int j = header.length;
      // Each char contributes only its low 8 bits, which reverses toByteString, where every byte
      // becomes a char in 0–255.
      for (int i = 0; i < chars.length; i++) {
        ndata[(j++)] = ((byte)chars[i]);
      }
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(ndata));
      
      // Reads in the order writeExternal writes: int hash, UTF class name, then boolean.
      readExternal(in);
    }
    catch (IOException unexpected)
    {
      // A truncated or malformed string is logged and leaves the fields as far as they had been
      // read before the failure.
      trace.log(TraceLevel.ERROR, this, "unexpected", unexpected);
    }
    catch (ClassNotFoundException unexpected)
    {
      trace.log(TraceLevel.ERROR, this, "unexpected", unexpected);
    }
  }
  
  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    hashCode = in.readInt();
    className = in.readUTF();
    bootstrapClass = in.readBoolean();
  }
  
  /**
   * The format must match readExternal and the static toByteArray(handle), which writes the same
   * three values taken from an instrumented handle.
   */
  public void writeExternal(ObjectOutput out)
    throws IOException
  {
    out.writeInt(hashCode);
    out.writeUTF(className);
    out.writeBoolean(bootstrapClass);
  }
  
  public int hashCode()
  {
    return hashCode;
  }
  
  /**
   * Other MetricsClassHandles compare by fields identity; any other object falls to the superclass
   * comparison.
   */
  public boolean equals(Object that)
  {
    if ((that instanceof MetricsClassHandle)) {
      return equals((MetricsClassHandle)that);
    }
    return super.equals(that);
  }
  
  public boolean equals(MetricsClassHandle that)
  {
    if (that == this) {
      return true;
    }
    if (that == null) {
      return false;
    }
    // Two handles are equal only if they share the very same fields array; contents, hash code and
    // class name are not compared.
    return fields == that.fields;
  }
  
  public String getClassName()
  {
    return className;
  }
  
  private int getMethodCount()
  {
    return methodCount;
  }
  
  /**
   * Inverse of the constructor's method count: a handle with 3 methods needs 2 + 2*3 = 8 slots.
   */
  public static int getFieldCount(InstrumentedClassInstanceHandle handle)
  {
    return CLASS_FIELDS_LENGTH + METHOD_FIELDS_LENGTH * handle.getMethodCount();
  }
  
  /**
   * The class-wide offsets are fixed at 0 and 1, whatever handle is passed.
   */
  public static int getClassFieldOffset(InstrumentedClassInstanceHandle handle)
  {
    return CLASS_FIELD_CLASS;
  }
  
  public static int getMetricsClassHandleFieldOffset(InstrumentedClassInstanceHandle handle)
  {
    return CLASS_FIELD_METRICS_CLASS_HANDLE;
  }
  
  /**
   * Example: method 2 has its conditionals at 2 + 2*2 + 0 = 6 and its accumulators at 7.
   */
  public static int getConditionalsFieldOffset(InstrumentedClassInstanceHandle handle, int method)
  {
    return CLASS_FIELDS_LENGTH + METHOD_FIELDS_LENGTH * method + METHOD_FIELD_CONDITIONALS;
  }
  
  public static int getAccumulatorsFieldOffset(InstrumentedClassInstanceHandle handle, int method)
  {
    return CLASS_FIELDS_LENGTH + METHOD_FIELDS_LENGTH * method + METHOD_FIELD_ACCUMULATORS;
  }
  
  Object[] getFields()
  {
    return fields;
  }
  
  int[] getAccumulatorsField(int method)
  {
    return (int[])fields[getAccumulatorsFieldOffset(instrumentedClassInstanceHandle, method)];
  }
  
  /**
   * Delegates to the bound handle, so calling it before binding or after release throws
   * NullPointerException.
   */
  int getAccumulatorOffset(int method, CalleeAccumulatorType type)
  {
    return instrumentedClassInstanceHandle.getAccumulatorOffset(method, type);
  }
  
  byte[] getConditionalsField(int method)
  {
    return (byte[])fields[getConditionalsFieldOffset(instrumentedClassInstanceHandle, method)];
  }
  
  int getConditionalOffset(int method, CalleeConditionalType type)
  {
    return instrumentedClassInstanceHandle.getConditionalOffset(method, type);
  }
  
  int getConditionalOffset(int method, int call, CallerConditionalType type)
  {
    return instrumentedClassInstanceHandle.getConditionalOffset(method, call, type);
  }
  
  public Class getMetricsClass()
  {
    return (Class)get();
  }
  
  public InstrumentedClassInstanceHandle getInstrumentedClassInstanceHandle()
  {
    return instrumentedClassInstanceHandle;
  }
  
  /**
   * Gives the change in one counter since the last rollAccumulators. The int subtraction wraps,
   * and a negative result gets 2^32 added, so the change is the unsigned 32-bit difference in
   * 0..2^32-1: sampled 10 and current 3 give -7 + 4294967296 = 4294967289.
   */
  public long getChangeInAccumulator(int method, CalleeAccumulatorType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return 0L;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    int[] accumulators = (int[])fields[(METHOD_FIELD_ACCUMULATORS + fieldOffset)];
    
    int index = handle.getAccumulatorOffset(method, type);
    handle.getAccumulatorCount(method);
    long changeInAccumulator = accumulators[index] - sampled[method][index];
    // Also covers int overflow in the subtraction: sampled Integer.MIN_VALUE and current
    // Integer.MAX_VALUE subtract to -1, which becomes 4294967295.
    if (changeInAccumulator < 0L) {
      changeInAccumulator += 4294967296L;
    }
    return changeInAccumulator;
  }
  
  /**
   * Same as the callee form, but the slot index comes from the caller-side offset for the given
   * callee within the method.
   */
  public long getChangeInAccumulator(int method, int callee, CallerAccumulatorType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return 0L;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    int[] accumulators = (int[])fields[(METHOD_FIELD_ACCUMULATORS + fieldOffset)];
    
    int index = handle.getAccumulatorOffset(method, callee, type);
    handle.getAccumulatorCount(method);
    long changeInAccumulator = accumulators[index] - sampled[method][index];
    if (changeInAccumulator < 0L) {
      changeInAccumulator += 4294967296L;
    }
    return changeInAccumulator;
  }
  
  /**
   * Total for one counter: everything folded in by earlier rolls plus the change not yet rolled.
   * For example, accumulated 500, sampled 100 and current 130 give 530.
   */
  public long getAccumulator(int method, CalleeAccumulatorType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return 0L;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    int[] accumulators = (int[])fields[(METHOD_FIELD_ACCUMULATORS + fieldOffset)];
    
    int index = handle.getAccumulatorOffset(method, type);
    handle.getAccumulatorCount(method);
    long changeInAccumulator = accumulators[index] - sampled[method][index];
    if (changeInAccumulator < 0L) {
      changeInAccumulator += 4294967296L;
    }
    return accumulated[method][index] + changeInAccumulator;
  }
  
  public long getAccumulator(int method, int callee, CallerAccumulatorType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return 0L;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    int[] accumulators = (int[])fields[(METHOD_FIELD_ACCUMULATORS + fieldOffset)];
    
    int index = handle.getAccumulatorOffset(method, callee, type);
    handle.getAccumulatorCount(method);
    long changeInAccumulator = accumulators[index] - sampled[method][index];
    if (changeInAccumulator < 0L) {
      changeInAccumulator += 4294967296L;
    }
    return accumulated[method][index] + changeInAccumulator;
  }
  
  /**
   * Enabled is the sign bit of the conditional byte, so a negative byte means on; the low seven
   * bits hold the tag of the client that last changed it.
   */
  public boolean isConditionalEnabled(int method, CalleeConditionalType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return false;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, type);
    return conditionals[index] < 0;
  }
  
  public void setConditionalEnabled(int method, CalleeConditionalType type, boolean enabled, ClientType clientType)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, type);
    boolean state = conditionals[index] < 0;
    // Setting the state it already has is a no-op, so the stored client tag is kept.
    if (state == enabled) {
      return;
    }
    if (clientType == null) {
      clientType = ClientType.UNKNOWN;
    }
    if (enabled) {
      // Example: tag 3 enabled is stored as 0x83, a negative byte; disabling it then stores plain
      // 3.
      conditionals[index] = ((byte)(0x80 | clientType.tag));
    } else {
      conditionals[index] = ((byte)clientType.tag);
    }
  }
  
  public ClientType getClientTypeOfConditional(int method, CalleeConditionalType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return ClientType.UNKNOWN;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, type);
    // Masking with 0x7F drops the enabled bit, so only the tag is looked up.
    return ClientType.findByTag(conditionals[index] & 0x7F);
  }
  
  /**
   * Returns the whole byte, enabled bit and tag together; 0 when unbound.
   */
  public byte getRawConditional(int method, CalleeConditionalType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return 0;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, type);
    return conditionals[index];
  }
  
  /**
   * Writes the byte unchecked, so the caller sets the enabled bit and tag itself.
   */
  public void setRawConditional(int method, CalleeConditionalType type, byte value)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, type);
    conditionals[index] = value;
  }
  
  /**
   * Same encoding as the callee conditionals, indexed by the caller-side offset for the callee.
   */
  public boolean isConditionalEnabled(int method, int callee, CallerConditionalType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return false;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, callee, type);
    return conditionals[index] < 0;
  }
  
  public void setConditionalEnabled(int method, int callee, CallerConditionalType type, boolean enabled, ClientType clientType)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, callee, type);
    boolean state = conditionals[index] < 0;
    if (state == enabled) {
      return;
    }
    if (clientType == null) {
      clientType = ClientType.UNKNOWN;
    }
    if (enabled) {
      conditionals[index] = ((byte)(0x80 | clientType.tag));
    } else {
      conditionals[index] = ((byte)clientType.tag);
    }
  }
  
  public ClientType getClientTypeOfConditional(int method, int callee, CallerConditionalType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return ClientType.UNKNOWN;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, callee, type);
    return ClientType.findByTag(conditionals[index] & 0x7F);
  }
  
  public byte getRawConditional(int method, int callee, CallerConditionalType type)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return 0;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, callee, type);
    return conditionals[index];
  }
  
  public void setRawConditional(int method, int callee, CallerConditionalType type, byte value)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    byte[] conditionals = (byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)];
    
    int index = handle.getConditionalOffset(method, callee, type);
    conditionals[index] = value;
  }
  
  /**
   * Adds each counter's unrolled change into changeInAccumulators, and its running total
   * (accumulated plus change) into the caller's accumulated array. Both add to what they already
   * hold, so several handles can be totalled into one pair of arrays, and both need at least the
   * method's accumulator count of entries. Nothing is rolled, so the sampled bases stay unchanged.
   */
  void sample(int method, long[] changeInAccumulators, long[] accumulated)
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return;
    }
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    int[] accumulators = (int[])fields[(METHOD_FIELD_ACCUMULATORS + fieldOffset)];
    int[] sampledMethod = sampled[method];
    long[] accumulatedMethod = this.accumulated[method];
    int accumulatorCount = handle.getAccumulatorCount(method);
    for (int index = 0; index < accumulatorCount; index++)
    {
      int accumulator = accumulators[index];
      long changeInAccumulator = accumulator - sampled[method][index];
      if (changeInAccumulator < 0L) {
        changeInAccumulator += 4294967296L;
      }
      changeInAccumulators[index] += changeInAccumulator;
      // The parameter array named accumulated shadows the field; the stored totals come through
      // accumulatedMethod.
      accumulated[index] += accumulatedMethod[index] + changeInAccumulator;
    }
  }
  
  /**
   * Writes a true flag, then for each accumulator a pair of longs, change then total, computed as
   * in getAccumulator. When unbound nothing at all is written, and the record carries no count, so
   * its length depends on the handle's accumulator count.
   */
  void sample(int method, ObjectOutputStream out)
    throws IOException
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return;
    }
    out.writeBoolean(true);
    
    int fieldOffset = CLASS_FIELDS_LENGTH + method * METHOD_FIELDS_LENGTH;
    int[] accumulators = (int[])fields[(METHOD_FIELD_ACCUMULATORS + fieldOffset)];
    int accumulatorCount = handle.getAccumulatorCount(method);
    for (int index = 0; index < accumulatorCount; index++)
    {
      int accumulator = accumulators[index];
      long changeInAccumulator = accumulator - sampled[method][index];
      if (changeInAccumulator < 0L) {
        changeInAccumulator += 4294967296L;
      }
      out.writeLong(changeInAccumulator);
      out.writeLong(accumulated[method][index] + changeInAccumulator);
    }
  }
  
  /**
   * Folds each counter's change into accumulated and moves sampled up to the current value, so
   * later changes are measured from here; getAccumulator's result is unchanged. Example: sampled
   * 100, current 130 and accumulated 500 become sampled 130 and accumulated 530, with change 0.
   */
  synchronized void rollAccumulators()
  {
    InstrumentedClassInstanceHandle handle = getInstrumentedClassInstanceHandle();
    if (handle == null) {
      return;
    }
    int methodCount = getMethodCount();
    // 3 is CLASS_FIELDS_LENGTH plus METHOD_FIELD_ACCUMULATORS, the accumulators slot of method 0;
    // each loop step then advances by one method's two slots.
    int fieldOffset = 3;
    for (int method = 0; method < methodCount; method++)
    {
      int[] accumulators = (int[])fields[fieldOffset];
      int[] sampledMethod = sampled[method];
      long[] accumulatedMethod = accumulated[method];
      // Here a null accumulators slot is skipped, and the count comes from the array rather than
      // from the handle.
      int accumulatorCount = accumulators != null ? accumulators.length : 0;
      for (int accumulator = 0; accumulator < accumulatorCount; accumulator++)
      {
        int current = accumulators[accumulator];
        long changeInAccumulator = current - sampledMethod[accumulator];
        if (changeInAccumulator < 0L) {
          changeInAccumulator += 4294967296L;
        }
        sampledMethod[accumulator] = current;
        accumulatedMethod[accumulator] += changeInAccumulator;
      }
      fieldOffset += METHOD_FIELDS_LENGTH;
    }
  }
  
  /**
   * Zeroes every method's conditionals (all off, with tag bits 0), its live counters, the sampled
   * bases and the totals; it runs whether or not the handle is bound.
   */
  void clearMetrics()
  {
    int fieldCount = (fields.length - CLASS_FIELDS_LENGTH) / METHOD_FIELDS_LENGTH;
    int fieldOffset = CLASS_FIELDS_LENGTH;
    for (int method = 0; method < fieldCount; method++)
    {
      clear((byte[])fields[(METHOD_FIELD_CONDITIONALS + fieldOffset)]);
      clear((int[])fields[(METHOD_FIELD_ACCUMULATORS + fieldOffset)]);
      clear(sampled[method]);
      clear(accumulated[method]);
      fieldOffset += METHOD_FIELDS_LENGTH;
    }
  }
  
  /**
   * A null array is left alone; the int and long versions below follow the same rule.
   */
  private void clear(byte[] elements)
  {
    int elementCount = elements != null ? elements.length : 0;
    for (int index = 0; index < elementCount; index++) {
      elements[index] = 0;
    }
  }
  
  private void clear(int[] elements)
  {
    int elementCount = elements != null ? elements.length : 0;
    for (int index = 0; index < elementCount; index++) {
      elements[index] = 0;
    }
  }
  
  private void clear(long[] elements)
  {
    int elementCount = elements != null ? elements.length : 0;
    for (int index = 0; index < elementCount; index++) {
      elements[index] = 0L;
    }
  }
  
  /**
   * The field is cleared before the callback, so during releaseMetricsClass and afterwards the
   * counter and conditional accessors fall back to their defaults; a second call does nothing.
   */
  public void release()
  {
    InstrumentedClassInstanceHandle handle = instrumentedClassInstanceHandle;
    instrumentedClassInstanceHandle = null;
    if (handle != null) {
      handle.releaseMetricsClass(this);
    }
  }
  
  /**
   * Binds by looking up the class handle by name, then the instance by Class and hash code, then
   * its instrumented form. Any null step is logged and leaves the handle unbound.
   */
  private void register()
  {
    Class metricsClass = getMetricsClass();
    if (metricsClass == null)
    {
      trace.log(TraceLevel.ERROR, this, "null", "metricsClass");
      return;
    }
    // Uses the static handleManager, so this depends on registerHandleManager having stored one.
    ClassHandle classHandle = handleManager.getClassHandle(className, true);
    if (classHandle == null)
    {
      trace.log(TraceLevel.ERROR, handleManager, "null", new Object[] { "classHandle", getClassName() });
      return;
    }
    ClassInstanceHandle classInstanceHandle = classHandle.getClassInstanceHandle(metricsClass, hashCode);
    if (classInstanceHandle == null)
    {
      trace.log(TraceLevel.ERROR, classHandle, "null", new Object[] { "classInstanceHandle", getClassName() });
      return;
    }
    InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = classInstanceHandle.getInstrumentedClassInstanceHandle();
    if (instrumentedClassInstanceHandle == null) {
      trace.log(TraceLevel.VERBOSE, classInstanceHandle, "null", new Object[] { "instrumentedClassInstanceHandle", getClassName() });
      return;
    }
    // The field is set during addMetricsClassHandle so the callee can use this handle's accessors.
    // The finally clears it if the call throws, and it is set again only after a normal return.
    this.instrumentedClassInstanceHandle = instrumentedClassInstanceHandle;
    try
    {
      instrumentedClassInstanceHandle.addMetricsClassHandle(this, handleManager.getMetricsClassContext());
    }
    finally
    {
      this.instrumentedClassInstanceHandle = null;
    }
    this.instrumentedClassInstanceHandle = instrumentedClassInstanceHandle;
  }
  
  /**
   * Serializes this handle's three values and strips the five-byte prefix that the constructor
   * prepends, giving the form register expects as data once turned into chars; it returns null on
   * IOException.
   */
  public byte[] toByteArray()
  {
    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(buffer);
      writeExternal(out);
      out.close();
      byte[] bytes = buffer.toByteArray();
      byte[] header = { -84, -19, 0, 5, 119 };
      byte[] nbytes = new byte[bytes.length - header.length];
      System.arraycopy(bytes, header.length, nbytes, 0, nbytes.length);
      return nbytes;
    }
    catch (IOException ignored) {}
    return null;
  }
  
  /**
   * Builds the same bytes from an instrumented handle's hash code, class name and bootstrap flag,
   * so the output describes the handle that register() later looks up.
   */
  public static byte[] toByteArray(InstrumentedClassInstanceHandle handle)
  {
    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(buffer);
      out.writeInt(handle.hashCode());
      out.writeUTF(handle.getClassName());
      out.writeBoolean(handle.isBootstrapClass());
      out.close();
      byte[] bytes = buffer.toByteArray();
      byte[] header = { -84, -19, 0, 5, 119 };
      byte[] nbytes = new byte[bytes.length - header.length];
      System.arraycopy(bytes, header.length, nbytes, 0, nbytes.length);
      return nbytes;
    }
    catch (IOException ignored) {}
    return null;
  }
  
  /**
   * Maps each byte to a char in 0–255 with & 0xFF; the constructor casts each char back to a byte,
   * so the round trip is exact.
   */
  public static String toByteString(InstrumentedClassInstanceHandle handle)
  {
    byte[] bytes = toByteArray(handle);
    if (bytes == null) {
      return null;
    }
    char[] chars = new char[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      chars[i] = ((char)(bytes[i] & 0xFF));
    }
    return new String(chars);
  }
  
  public String toString()
  {
    StringBufferWriter out = new StringBufferWriter();
    dumpOn(out, "");
    return out.toString();
  }
  
  public String toString(StringBuffer stringBuffer, String indent)
  {
    StringBufferWriter out = new StringBufferWriter(stringBuffer);
    dumpOn(out, indent);
    return out.toString();
  }
  
  public void dumpOn(PrintWriter out)
  {
    dumpOn(out, "");
  }
  
  /**
   * Prints the simple class name with the identity hash, then className, hashCode and
   * bootstrapClass each on an indented line. The closing brace gets the caller's indent and no
   * newline, so nested dumps can continue the line.
   */
  public void dumpOn(PrintWriter out, String indent)
  {
    String nindent = "  " + indent;
    String className = getClass().getName();
    out.print(className.substring(className.lastIndexOf(".") + 1));
    
    out.print("@");
    out.print(System.identityHashCode(this));
    out.println(" {");
    
    out.print(nindent);
    out.print("className");
    out.print(" = ");
    out.print(this.className);
    out.println(";");
    
    out.print(nindent);
    out.print("hashCode");
    out.print(" = ");
    out.print(hashCode);
    out.println(";");
    
    out.print(nindent);
    out.print("bootstrapClass");
    out.print(" = ");
    out.print(bootstrapClass);
    out.println(";");
    
    out.print(indent);
    out.print("}");
  }
  
  /**
   * Starts as a queue, so handles registered before registerHandleManager runs are held until
   * commit.
   */
  private static Registrar registrar = new QueuedRegistrar();
  private static Object registrarLock = new Object()
  {
  };
  private static final Trace trace = Trace.getInstance(MetricsClassHandle.class);
  /**
   * Boolean.getBoolean is true only when the system property equals "true", ignoring case; any
   * error in the static block is swallowed and leaves false.
   */
  private static boolean defaultCorrelationConditional = false;
  
  static
  {
    try
    {
      HandleManager.getInstance();
      defaultCorrelationConditional = Boolean.getBoolean("indepth.j2ee.runtime.defaultCorrelationConditional");
    }
    catch (Throwable ignored) {}
  }
  
  /**
   * The base registrar binds at once and has nothing to commit; setRegistrar can install one to
   * skip queueing.
   */
  static class Registrar
  {
    public Registrar() {}
    
    public MetricsClassHandle register(MetricsClassHandle metricsClassHandle)
    {
      return MetricsClassHandle.register(metricsClassHandle);
    }
    
    public void commit() {}
  }
  
  /**
   * Keeps pending handles as a singly linked stack through each handle's previous field.
   */
  static class QueuedRegistrar
    extends MetricsClassHandle.Registrar
  {
    private MetricsClassHandle last;
    
    public QueuedRegistrar() {}
    
    /**
     * Pushes the handle and returns it unbound; the caller stores it in fields[1].
     */
    public synchronized MetricsClassHandle register(MetricsClassHandle metricsClassHandle)
    {
      metricsClassHandle.previous = last;
      last = metricsClassHandle;
      return metricsClassHandle;
    }
    
    /**
     * Pops from the newest, so handles are bound in reverse order of arrival. Each link is cleared
     * before binding, so the chain drops references as it goes, and a handle whose lookup fails is
     * logged and stays unbound.
     */
    public synchronized void commit()
    {
      MetricsClassHandle next = last;
      for (;;)
      {
        MetricsClassHandle current = next;
        if (next == null) {
          break;
        }
        next = current.previous;
        current.previous = null;
        current.register();
      }
      last = null;
    }
  }
}
