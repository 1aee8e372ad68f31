/*
 * Holds a snapshot of one instrumented class: code lengths before and after instrumentation, a
 * metrics class count, and for each method its instruction counts, conditional flags, callee
 * descriptions, accumulator values and an encoded instrumentation set. One constructor copies
 * these from a live InstrumentedClassInstanceHandle while holding its sample lock, and appends
 * call-correlation metrics as indirect callees after the direct ones. The other constructor reads
 * a versioned stream record whose layout differs across four versions. Per-method data sits in two
 * flat arrays with fixed strides, and the recorded version selects the short and callee-object
 * strides and how flag slots are decoded. Hashing, equality and dumping defer to the wrapped
 * ClassInstanceData.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.runtime.instrumentation.Caller;
import com.sydalia.javaperf.runtime.instrumentation.ConditionalCaller;
import com.sydalia.javaperf.runtime.instrumentation.FixedCaller;
import com.sydalia.javaperf.runtime.instrumentation.SurveyCaller;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.Utilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * Per-method values are packed into flat arrays, not objects, and read back through stride
 * arithmetic, so any change to a slot constant must be matched in both constructors and in every
 * accessor that indexes that slot.
 */
public final class InstrumentedClassInstanceData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Width of the method-level block at the start of each accumulator array and of each
     * per-callee block after it. The stream constructor reads this many long pairs per sample, so
     * the stream format depends on both counts.
     */
    private static final int CALLEE_ACCUMULATORS_LENGTH = CalleeAccumulatorType.getValues().size();
    private static final int CALLER_ACCUMULATORS_LENGTH = CallerAccumulatorType.getValues().size();
    
    private static final int CONDITIONALS_LENGTH = CalleeConditionalType.getValues().size();

    /**
     * Slot indices within each method's block in methodObjects; method m's block starts at m *
     * METHOD_OBJECTS_LENGTH, so method 2's callee objects are at 2 * 7 + 3 = 17.
     */
    private static final int METHOD_OBJECT_CORRELATION_ENABLED = 0;

    private static final int METHOD_OBJECT_LOGGING_ENABLED = 1;

    private static final int METHOD_OBJECT_CALLEE_COUNT = 2;

    private static final int METHOD_OBJECT_CALLEE_OBJECTS = 3;

    private static final int METHOD_OBJECT_CHANGE_IN_ACCUMULATORS = 4;

    private static final int METHOD_OBJECT_ACCUMULATORS = 5;

    private static final int METHOD_OBJECT_INSTRUMENTATION_SET = 6;

    /**
     * Stride between method blocks in methodObjects; it must stay one more than the highest slot
     * index above.
     */
    private static final int METHOD_OBJECTS_LENGTH = 7;

    /**
     * Slot indices within each method's block in methodShorts; the block is METHOD_SHORTS_LENGTH
     * wide for versions 2 and 3 and METHOD_SHORTS_LENGTH_VERSION_1 wide for versions 0 and 1.
     */
    private static final int METHOD_SHORT_INSTRUCTION_COUNT = 0;

    private static final int METHOD_SHORT_BRANCH_INSTRUCTION_COUNT = 1;

    private static final int METHOD_SHORT_BACKWARD_BRANCH_INSTRUCTION_COUNT = 2;

    private static final int METHOD_SHORT_INVOKE_INSTRUCTION_COUNT = 3;
    /**
     * Block width for version 0 and 1 records, which have no monitor-enter count.
     */
    private static final int METHOD_SHORTS_LENGTH_VERSION_1 = 4;

    /**
     * Fifth slot, present only in the version 2 and 3 layout.
     */
    private static final int METHOD_SHORT_MONITOR_ENTER_INSTRUCTION_COUNT = 4;
    private static final int METHOD_SHORTS_LENGTH = 5;

    /**
     * Slot indices within one callee's block of a method's callee-object array; the
     * indirect-caller slot is null for a direct callee and holds the index of the owning direct
     * callee for a correlated one.
     */
    private static final int CALLEE_OBJECT_CLASS_NAME = 0;

    private static final int CALLEE_OBJECT_METHOD_NAME = 1;

    private static final int CALLEE_OBJECT_SIGNATURE = 2;

    private static final int CALLEE_OBJECT_CALL_TYPE = 3;

    private static final int CALLEE_OBJECT_INDIRECT_CALLER = 4;

    private static final int CALLEE_OBJECT_LOGGING_ENABLED = 5;

    /**
     * Version 0 callees have no logging slot, so their blocks are five wide; getCalleeObjectOffset
     * picks this stride for version 0.
     */
    private static final int CALLEE_OBJECTS_LENGTH_0 = 5;

    private static final int CALLEE_OBJECTS_LENGTH = 6;

    /**
     * Record format versions read by the stream constructor; VERSION is the value that objects
     * built from a live handle report.
     */
    public static final int VERSION_0 = 0;

    public static final int VERSION_1 = 1;

    public static final int VERSION_2 = 2;

    public static final int VERSION_3 = 3;

    public static final int VERSION = VERSION_3;

    /**
     * Copies every method's data out of the handle, appending each direct callee's
     * call-correlation metrics as extra indirect callees after all direct callees of that method.
     */
    public InstrumentedClassInstanceData(InstrumentedClassInstanceHandle handle, ClassInstanceData classData) {
        // The whole copy, including the handle.sample calls, runs under one hold of the handle's
        // sample lock.
        synchronized (handle.getSampleLock()) {
            this.classData = classData;
            lengthBeforeInstrumentation = handle.getLengthBeforeInstrumentation();
            lengthAfterInstrumentation = handle.getLengthAfterInstrumentation();
            metricsClassCount = handle.getMetricsClassCount();
            int methodCount = handle.getMethodCount();
            methodObjects = new Object[methodCount * METHOD_OBJECTS_LENGTH];
            int methodObjectOffset = 0;
            methodShorts = new short[methodCount * METHOD_SHORTS_LENGTH];
            int methodShortOffset = 0;
            // Reused scratch array for one method's metric collections; it is reallocated only
            // when a method has more callees than any earlier method. Leftover entries beyond the
            // current calleeCount are never read.
            Collection[] callCorrelationMetrics = null;
            for (int method = 0; method < methodCount; method++) {
                int calleeCount = handle.getCalleeCount(method);
                if (callCorrelationMetrics == null || callCorrelationMetrics.length < calleeCount) {
                    callCorrelationMetrics = new Collection[calleeCount];
                }
                // Total number of correlation metrics across all callees of this method; each
                // becomes one indirect callee entry.
                int callCorrelationMetricCount = 0;
                for (int callee = 0; callee < calleeCount; callee++) {
                    Collection collection = handle.getCallCorrelationMetrics(method, callee);
                    callCorrelationMetrics[callee] = collection;
                    callCorrelationMetricCount += collection.size();
                }
                // Room for the method block plus one caller block per direct and indirect callee.
                // With a method block of 3, a caller block of 2, two direct callees and one
                // metric, this is 3 + 2 * 3 = 9 longs.
                long[] changeInAccumulators = new long[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * (calleeCount + callCorrelationMetricCount)];
                long[] accumulators = new long[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * (calleeCount + callCorrelationMetricCount)];
                // The handle samples only the method itself and its direct callees, so these
                // scratch arrays omit the indirect tail and are copied into the larger arrays
                // below.
                long[] sampledChangeInAccumulators = new long[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * calleeCount];
                long[] sampledAccumulators = new long[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * calleeCount];
                handle.sample(method, sampledChangeInAccumulators, sampledAccumulators);
                // The method-level block sits at the same offset in both layouts, so it is copied
                // as is.
                System.arraycopy(sampledChangeInAccumulators, 0, changeInAccumulators, 0, CALLEE_ACCUMULATORS_LENGTH);
                System.arraycopy(sampledAccumulators, 0, accumulators, 0, CALLEE_ACCUMULATORS_LENGTH);
                // The raw conditional byte is kept unchanged; the accessors treat its sign bit as
                // enabled and its low seven bits as a client type tag.
                methodObjects[METHOD_OBJECT_CORRELATION_ENABLED + methodObjectOffset] = new Byte(handle.getRawConditional(method, CalleeConditionalType.CORRELATION));
                methodObjects[METHOD_OBJECT_LOGGING_ENABLED + methodObjectOffset] = new Byte(handle.getRawConditional(method, CalleeConditionalType.LOGGING));
                // The stored count includes the indirect callees, so callee indices from
                // calleeCount upward address correlation metrics.
                methodObjects[METHOD_OBJECT_CALLEE_COUNT + methodObjectOffset] = new Integer(calleeCount + callCorrelationMetricCount);
                methodObjects[METHOD_OBJECT_CHANGE_IN_ACCUMULATORS + methodObjectOffset] = changeInAccumulators;
                methodObjects[METHOD_OBJECT_ACCUMULATORS + methodObjectOffset] = accumulators;
                methodObjects[METHOD_OBJECT_INSTRUMENTATION_SET + methodObjectOffset] = handle.getInstrumentationSetBytes(method);
                // The casts keep only the low 16 bits, so a count above 32767 wraps; 40000 is
                // stored as -25536.
                methodShorts[METHOD_SHORT_INSTRUCTION_COUNT + methodShortOffset] = (short) handle.getInstructionCount(method);
                methodShorts[METHOD_SHORT_BRANCH_INSTRUCTION_COUNT + methodShortOffset] = (short) handle.getBranchInstructionCount(method);
                methodShorts[METHOD_SHORT_BACKWARD_BRANCH_INSTRUCTION_COUNT + methodShortOffset] = (short) handle.getBackwardBranchInstructionCount(method);
                methodShorts[METHOD_SHORT_INVOKE_INSTRUCTION_COUNT + methodShortOffset] = (short) handle.getInvokeInstructionCount(method);
                methodShorts[METHOD_SHORT_MONITOR_ENTER_INSTRUCTION_COUNT + methodShortOffset] = (short) handle.getMonitorEnterInstructionCount(method);
                Object[] calleeObjects = new Object[(calleeCount + callCorrelationMetricCount) * CALLEE_OBJECTS_LENGTH];
                methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset] = calleeObjects;
                int calleeObjectOffset = 0;
                // Caller blocks begin right after the method block; both loops below advance this
                // offset and calleeObjectOffset together.
                int accumulatorOffset = CALLEE_ACCUMULATORS_LENGTH;
                // Direct callees come first, so each callee's source offset in the sampled arrays
                // equals its destination offset here.
                for (int callee = 0; callee < calleeCount; callee++) {
                    System.arraycopy(sampledChangeInAccumulators, CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * callee, changeInAccumulators, accumulatorOffset,
                            CALLER_ACCUMULATORS_LENGTH);
                    System.arraycopy(sampledAccumulators, CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * callee, accumulators, accumulatorOffset, CALLER_ACCUMULATORS_LENGTH);
                    calleeObjects[CALLEE_OBJECT_CLASS_NAME + calleeObjectOffset] = handle.getClassName(method, callee);
                    calleeObjects[CALLEE_OBJECT_METHOD_NAME + calleeObjectOffset] = handle.getMethodName(method, callee);
                    calleeObjects[CALLEE_OBJECT_SIGNATURE + calleeObjectOffset] = handle.getSignature(method, callee);
                    calleeObjects[CALLEE_OBJECT_CALL_TYPE + calleeObjectOffset] = handle.getCallType(method, callee);
                    // Null marks a direct callee, which getIndirectCaller reports as -1.
                    calleeObjects[CALLEE_OBJECT_INDIRECT_CALLER + calleeObjectOffset] = null;
                    // Only direct callees get a logging flag; the slot stays null for indirect
                    // entries, which therefore report logging as disabled.
                    calleeObjects[CALLEE_OBJECT_LOGGING_ENABLED + calleeObjectOffset] = new Byte(handle.getRawConditional(method, callee, CallerConditionalType.LOGGING));
                    accumulatorOffset += CALLER_ACCUMULATORS_LENGTH;
                    calleeObjectOffset += CALLEE_OBJECTS_LENGTH;
                }
                // Appends the metrics grouped by owning direct callee, in that callee's iterator
                // order, continuing from the offsets the first loop left.
                for (int callee = 0; callee < calleeCount; callee++) {
                    Collection collection = callCorrelationMetrics[callee];
                    Iterator iterator = collection.iterator();
                    while (iterator.hasNext()) {
                        CallCorrelationMetric callCorrelationMetric = (CallCorrelationMetric) iterator.next();
                        calleeObjects[CALLEE_OBJECT_CLASS_NAME + calleeObjectOffset] = callCorrelationMetric.getClassName();
                        calleeObjects[CALLEE_OBJECT_METHOD_NAME + calleeObjectOffset] = callCorrelationMetric.getMethodName();
                        calleeObjects[CALLEE_OBJECT_SIGNATURE + calleeObjectOffset] = callCorrelationMetric.getSignature();
                        calleeObjects[CALLEE_OBJECT_CALL_TYPE + calleeObjectOffset] = callCorrelationMetric.getCallType();
                        // Records which direct callee this metric belongs to.
                        calleeObjects[CALLEE_OBJECT_INDIRECT_CALLER + calleeObjectOffset] = new Integer(callee);
                        // The metric is handed both arrays and its block offset and fills its own
                        // block.
                        callCorrelationMetric.sample(changeInAccumulators, accumulators, accumulatorOffset);
                        accumulatorOffset += CALLER_ACCUMULATORS_LENGTH;
                        calleeObjectOffset += CALLEE_OBJECTS_LENGTH;
                    }
                }
                // Advances to the next method's blocks; the short stride here is always the
                // five-wide layout, matching VERSION.
                methodObjectOffset += METHOD_OBJECTS_LENGTH;
                methodShortOffset += METHOD_SHORTS_LENGTH;
            }
        }
    }

    /**
     * Rebuilds the snapshot from a stream record; the reads below must match the writer's field
     * order exactly. The method count is taken from classData, not the stream, so the two must
     * agree.
     */
    public InstrumentedClassInstanceData(ClassInstanceData classData, ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.classData = classData;
        // A non-negative first int marks a version 0 record, where that int is already the
        // pre-instrumentation length. A negative int is a marker followed by the version and the
        // length.
        int tag = in.readInt();
        if (tag >= 0) {
            version = VERSION_0;
            lengthBeforeInstrumentation = tag;
        } else {
            version = in.readInt();
            lengthBeforeInstrumentation = in.readInt();
        }
        // Holds the packed bits and logger descriptor index of the callee currently being read.
        final short[] packedCallerInstrumentationBits = new short[2];
        // Single-callee view over the shared two-short buffer, letting the caller factories decode
        // the current callee's packed bits; the method and callee arguments are ignored because
        // only one callee is held at a time.
        PackedCallerInstrumentationSet packedCallerInstrumentationSet = new PackedCallerInstrumentationSet() {

            // This view is read-only with respect to instrumentation entries.
            public boolean addCallerInstrumentation(int method, Caller instrumentation) {
                throw new UnsupportedOperationException();
            }

            public int getPackedCallerInstrumentationBits(int method, int callee, int bitOffset, int mask) {
                // Shifts the field down and masks it; with bitOffset 2 and mask 3, a buffer of
                // 0b1100 yields 3.
                return packedCallerInstrumentationBits[0] >> bitOffset & mask;
            }

            public void setPackedCallerInstrumentationBits(int method, int callee, int bitOffset, int mask, int bits) {
                // Clears the field and writes the new bits in place. With bitOffset 2, mask 3 and
                // bits 1, the mask becomes 12, the bits become 4, bits 2 and 3 are cleared and bit
                // 2 is set.
                mask <<= bitOffset;
                bits = (bits << bitOffset) & mask;
                packedCallerInstrumentationBits[0] = (short) ((packedCallerInstrumentationBits[0] & ~mask) | bits);
            }

            // The descriptor is stored as its index in the LoggerDescriptorManager and resolved
            // back on demand.
            public LoggerDescriptor getLoggerDescriptor(int method, int callee) {
                return LoggerDescriptorManager.getInstance().get(packedCallerInstrumentationBits[1]);
            }

            public void setLoggerDescriptor(int method, int callee, LoggerDescriptor loggerDescriptor) {
                packedCallerInstrumentationBits[1] = (short) LoggerDescriptorManager.getInstance().indexOf(loggerDescriptor);
            }
        };
        lengthAfterInstrumentation = in.readInt();
        // Only version 3 records carry a metrics class count; older ones report zero.
        if (version == VERSION_3) {
            metricsClassCount = in.readInt();
        } else {
            metricsClassCount = 0;
        }
        int methodCount = classData.getMethodCount();
        methodObjects = new Object[methodCount * METHOD_OBJECTS_LENGTH];
        int methodObjectOffset = 0;
        methodShorts = new short[methodCount * METHOD_SHORTS_LENGTH];
        int methodShortOffset = 0;
        for (int method = 0; method < methodCount; method++) {
            // Each method record opens with its direct and indirect callee counts.
            int calleeCount = in.readInt();
            int indirectCalleeCount = in.readInt();
            long[] changeInAccumulators = new long[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * (calleeCount + indirectCalleeCount)];
            long[] accumulators = new long[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * (calleeCount + indirectCalleeCount)];
            // As in the live constructor, the stored count covers direct and indirect callees
            // together.
            methodObjects[METHOD_OBJECT_CALLEE_COUNT + methodObjectOffset] = new Integer(calleeCount + indirectCalleeCount);
            methodObjects[METHOD_OBJECT_CHANGE_IN_ACCUMULATORS + methodObjectOffset] = changeInAccumulators;
            methodObjects[METHOD_OBJECT_ACCUMULATORS + methodObjectOffset] = accumulators;
            // Decoded here so that version 3 caller instrumentation can be added to it before it
            // is re-encoded after the callee loop.
            InstrumentationSet instrumentationSet = new InstrumentationSet((byte[]) in.readObject());
            // Only four counts are read per method, so the monitor-enter slot of a version 2 or 3
            // record keeps its zero default.
            methodShorts[METHOD_SHORT_INSTRUCTION_COUNT + methodShortOffset] = in.readShort();
            methodShorts[METHOD_SHORT_BRANCH_INSTRUCTION_COUNT + methodShortOffset] = in.readShort();
            methodShorts[METHOD_SHORT_BACKWARD_BRANCH_INSTRUCTION_COUNT + methodShortOffset] = in.readShort();
            methodShorts[METHOD_SHORT_INVOKE_INSTRUCTION_COUNT + methodShortOffset] = in.readShort();
            Object[] calleeObjects = new Object[(calleeCount + indirectCalleeCount) * CALLEE_OBJECTS_LENGTH];
            methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset] = calleeObjects;
            int calleeObjectOffset = 0;
            for (int callee = 0; callee < calleeCount; callee++) {
                calleeObjects[CALLEE_OBJECT_CLASS_NAME + calleeObjectOffset] = in.readUTF();
                calleeObjects[CALLEE_OBJECT_METHOD_NAME + calleeObjectOffset] = in.readUTF();
                calleeObjects[CALLEE_OBJECT_SIGNATURE + calleeObjectOffset] = in.readUTF();
                calleeObjects[CALLEE_OBJECT_CALL_TYPE + calleeObjectOffset] = (CallType) in.readObject();
                calleeObjects[CALLEE_OBJECT_INDIRECT_CALLER + calleeObjectOffset] = null;
                // Version 0 has no per-callee logging field; version 1 stores a Boolean and
                // versions 2 and 3 store the raw byte, and the accessors branch on version to
                // match.
                Object logging = Boolean.FALSE;
                switch (version) {
                    case VERSION_0:
                        break;
                    case VERSION_1:
                        logging = (in.readBoolean()) ? Boolean.TRUE : Boolean.FALSE;
                        break;
                    case VERSION_2:
                    case VERSION_3:
                        logging = new Byte(in.readByte());
                        break;
                }
                calleeObjects[CALLEE_OBJECT_LOGGING_ENABLED + calleeObjectOffset] = logging;
                // Version 3 follows each callee with its packed instrumentation bits and logger
                // descriptor; they are loaded into the shared buffer that the anonymous set reads.
                if (version == VERSION_3) {
                    packedCallerInstrumentationBits[0] = in.readShort();
                    packedCallerInstrumentationBits[1] = (short) LoggerDescriptorManager.getInstance().indexOf((LoggerDescriptor) in.readObject());
                    // Each factory decodes its own kind of caller instrumentation from the
                    // buffered bits; a null result is skipped.
                    ConditionalCaller conditionalCaller = ConditionalCaller.getConditionalCaller(packedCallerInstrumentationSet, method, callee);
                    if (conditionalCaller != null) {
                        instrumentationSet.add(conditionalCaller);
                    }
                    FixedCaller fixedCaller = FixedCaller.getFixedCaller(packedCallerInstrumentationSet, method, callee);
                    if (fixedCaller != null) {
                        instrumentationSet.add(fixedCaller);
                    }
                    SurveyCaller surveyCaller = SurveyCaller.getSurveyCaller(packedCallerInstrumentationSet, method, callee);
                    if (surveyCaller != null) {
                        instrumentationSet.add(surveyCaller);
                    }
                }
                // Uses the version-aware stride, so version 0 callees advance by five slots, not
                // six.
                calleeObjectOffset = getCalleeObjectOffset(callee + 1);
            }
            // Stores the set, with any added caller entries, back in encoded form.
            methodObjects[METHOD_OBJECT_INSTRUMENTATION_SET + methodObjectOffset] = instrumentationSet.toByteArray();
            // Method-level flags follow the callee records; version 0 leaves both slots null,
            // which the accessors report as disabled or unknown.
            switch (version) {
                case VERSION_0:
                    break;
                case VERSION_1:
                    methodObjects[METHOD_OBJECT_CORRELATION_ENABLED + methodObjectOffset] = (in.readBoolean()) ? Boolean.TRUE : Boolean.FALSE;
                    methodObjects[METHOD_OBJECT_LOGGING_ENABLED + methodObjectOffset] = (in.readBoolean()) ? Boolean.TRUE : Boolean.FALSE;
                    break;
                case VERSION_2:
                case VERSION_3:
                    methodObjects[METHOD_OBJECT_CORRELATION_ENABLED + methodObjectOffset] = new Byte(in.readByte());
                    methodObjects[METHOD_OBJECT_LOGGING_ENABLED + methodObjectOffset] = new Byte(in.readByte());
                    break;
            }
            // A sample covers only the method block and the direct callee blocks; indirect callee
            // values follow separately.
            int accumulatorCount = CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * calleeCount;
            int accumulatorOffset = accumulatorCount;
            boolean sampleExists;
            // Samples arrive as a run of records, each led by true and the run ended by false.
            // Every pair is added in, so two samples carrying changes of 3 and 4 leave 7.
            while (sampleExists = in.readBoolean()) {
                // Whether or not any sample was read, the offset ends at accumulatorCount, which
                // is where the first indirect callee block begins.
                for (accumulatorOffset = 0; accumulatorOffset < accumulatorCount; accumulatorOffset++) {
                    changeInAccumulators[accumulatorOffset] += in.readLong();
                    accumulators[accumulatorOffset] += in.readLong();
                }
            }
            for (int indirectCallee = 0; indirectCallee < indirectCalleeCount; indirectCallee++) {
                calleeObjects[CALLEE_OBJECT_CLASS_NAME + calleeObjectOffset] = in.readUTF();
                calleeObjects[CALLEE_OBJECT_METHOD_NAME + calleeObjectOffset] = in.readUTF();
                calleeObjects[CALLEE_OBJECT_SIGNATURE + calleeObjectOffset] = in.readUTF();
                calleeObjects[CALLEE_OBJECT_CALL_TYPE + calleeObjectOffset] = (CallType) in.readObject();
                // Index of the direct callee this indirect entry belongs to.
                calleeObjects[CALLEE_OBJECT_INDIRECT_CALLER + calleeObjectOffset] = new Integer(in.readInt());
                // Indirect entries carry only invocation count and execution time; their other
                // caller accumulators stay zero.
                changeInAccumulators[accumulatorOffset + CallerAccumulatorType.INVOCATION_COUNT.index] = in.readLong();
                accumulators[accumulatorOffset + CallerAccumulatorType.INVOCATION_COUNT.index] = in.readLong();
                changeInAccumulators[accumulatorOffset + CallerAccumulatorType.EXECUTION_TIME.index] = in.readLong();
                accumulators[accumulatorOffset + CallerAccumulatorType.EXECUTION_TIME.index] = in.readLong();
                // Indirect entries follow the direct ones, so their callee index starts at
                // calleeCount.
                calleeObjectOffset = getCalleeObjectOffset(calleeCount + indirectCallee + 1);
                accumulatorOffset += CALLER_ACCUMULATORS_LENGTH;
            }
            methodObjectOffset += METHOD_OBJECTS_LENGTH;
            // Uses the version-aware stride, so version 0 and 1 records are packed four shorts per
            // method and the tail of the five-wide array stays unused.
            methodShortOffset = getMethodShortOffset(method + 1, 0);
        }
    }

    /**
     * Uses the standard field-by-field form, so the version field travels with the arrays and the
     * accessors keep decoding them with the stored layout.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Based only on the class data, matching equals.
     */
    public int hashCode() {
        return classData.hashCode();
    }

    /**
     * For any other type this falls back to Object.equals, which is an identity test and so
     * returns false here.
     */
    public boolean equals(Object that) {
        if (that instanceof InstrumentedClassInstanceData) {
            return equals((InstrumentedClassInstanceData) that);
        }
        return super.equals(that);
    }

    /**
     * Two snapshots count as equal when their class data is equal, whatever their accumulators,
     * counts or flags hold.
     */
    public boolean equals(InstrumentedClassInstanceData that) {
        if (that == this) {
            return true;
        }
        if (that == null) {
            return false;
        }
        return Utilities.equals(classData, that.classData);
    }

    public ClassInstanceData getClassInstanceData() {
        return classData;
    }

    public String getClassName() {
        return classData.getClassName();
    }

    public int getClassHashCode() {
        return classData.getClassHashCode();
    }

    public int getLengthBeforeInstrumentation() {
        return lengthBeforeInstrumentation;
    }

    public int getLengthAfterInstrumentation() {
        return lengthAfterInstrumentation;
    }
    
    public int getMetricsClassCount() {
        return metricsClassCount;
    }

    public int getMethodCount() {
        return classData.getMethodCount();
    }

    public String getMethodName(int method) {
        return classData.getMethodName(method);
    }

    public String getSignature(int method) {
        return classData.getSignature(method);
    }

    /**
     * The stored short is sign-extended, so a count that wrapped when stored comes back negative.
     */
    public int getInstructionCount(int method) {
        return methodShorts[getMethodShortOffset(method, METHOD_SHORT_INSTRUCTION_COUNT)];
    }

    public int getBranchInstructionCount(int method) {
        return methodShorts[getMethodShortOffset(method, METHOD_SHORT_BRANCH_INSTRUCTION_COUNT)];
    }

    public int getBackwardBranchInstructionCount(int method) {
        return methodShorts[getMethodShortOffset(method, METHOD_SHORT_BACKWARD_BRANCH_INSTRUCTION_COUNT)];
    }

    public int getInvokeInstructionCount(int method) {
        return methodShorts[getMethodShortOffset(method, METHOD_SHORT_INVOKE_INSTRUCTION_COUNT)];
    }

    /**
     * Version 0 and 1 records have no monitor-enter count, so they report zero.
     */
    public int getMonitorEnterInstructionCount(int method) {
        switch (version) {
            case VERSION_0:
            case VERSION_1:
                return 0;
            case VERSION_2:
            case VERSION_3:
                return methodShorts[getMethodShortOffset(method, METHOD_SHORT_MONITOR_ENTER_INSTRUCTION_COUNT)];
            default:
                return 0;
        }
    }

    /**
     * Index into methodShorts for a slot of a method; for method 3, slot 2 this is 3 * 4 + 2 = 14
     * in versions 0 and 1 and 3 * 5 + 2 = 17 in versions 2 and 3.
     */
    private int getMethodShortOffset(int method, int offset) {
        switch (version) {
            case VERSION_0:
            case VERSION_1:
                return method * METHOD_SHORTS_LENGTH_VERSION_1 + offset;
            case VERSION_2:
            case VERSION_3:
                return method * METHOD_SHORTS_LENGTH + offset;
            // Unrecognized versions fall back to the four-wide layout.
            default:
                return method * METHOD_SHORTS_LENGTH_VERSION_1 + offset;
        }
    }

    /**
     * Builds a new set from the stored bytes on each call; absent bytes give an empty set, and a
     * decoding failure is logged and also gives an empty set.
     */
    public InstrumentationSet getInstrumentationSet(int method) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        byte[] data = (byte[]) methodObjects[methodObjectOffset + METHOD_OBJECT_INSTRUMENTATION_SET];
        if (data != null) {
            try {
                return new InstrumentationSet(data);
            } catch (IOException unexpected) {
                trace.log(TraceLevel.ERROR, this, "unexpected", unexpected);
            } catch (ClassNotFoundException unexpected) {
                trace.log(TraceLevel.ERROR, this, "unexpected", unexpected);
            }
        }
        return new InstrumentationSet();
    }

    /**
     * Method-level values sit at the start of the array, so type.index must lie below
     * CALLEE_ACCUMULATORS_LENGTH.
     */
    public long getChangeInAccumulator(int method, CalleeAccumulatorType type) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        long[] changeInAccumulators = (long[]) methodObjects[methodObjectOffset + METHOD_OBJECT_CHANGE_IN_ACCUMULATORS];
        return changeInAccumulators[type.index];
    }

    public long getAccumulator(int method, CalleeAccumulatorType type) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        long[] accumulators = (long[]) methodObjects[methodObjectOffset + METHOD_OBJECT_ACCUMULATORS];
        return accumulators[type.index];
    }

    /**
     * Version 1 stores Boolean flags and versions 2 and 3 store raw bytes whose sign bit means
     * enabled, so -128 reads as enabled and 127 as disabled. Version 0 and a null slot report
     * false.
     */
    public boolean isConditionalEnabled(int method, CalleeConditionalType type) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        switch (version) {
            case VERSION_0:
                return false;
            case VERSION_1: {
                Boolean value = Boolean.FALSE;
                if (CalleeConditionalType.CORRELATION.equals(type)) {
                    value = (Boolean) methodObjects[methodObjectOffset + METHOD_OBJECT_CORRELATION_ENABLED];
                } else if (CalleeConditionalType.LOGGING.equals(type)) {
                    value = (Boolean) methodObjects[methodObjectOffset + METHOD_OBJECT_LOGGING_ENABLED];
                }
                return Boolean.TRUE.equals(value);
            }
            case VERSION_2:
            case VERSION_3: {
                Byte value = null;
                if (CalleeConditionalType.CORRELATION.equals(type)) {
                    value = (Byte) methodObjects[methodObjectOffset + METHOD_OBJECT_CORRELATION_ENABLED];
                } else if (CalleeConditionalType.LOGGING.equals(type)) {
                    value = (Byte) methodObjects[methodObjectOffset + METHOD_OBJECT_LOGGING_ENABLED];
                }
                return (value != null && value.byteValue() < 0);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Only version 2 and 3 flag bytes carry a client type, and a null slot gives UNKNOWN.
     */
    public ClientType getClientTypeOfConditional(int method, CalleeConditionalType type) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        switch (version) {
            case VERSION_0:
            case VERSION_1: {
                return ClientType.UNKNOWN;
            }
            case VERSION_2:
            case VERSION_3: {
                Byte value = null;
                if (CalleeConditionalType.CORRELATION.equals(type)) {
                    value = (Byte) methodObjects[methodObjectOffset + METHOD_OBJECT_CORRELATION_ENABLED];
                } else if (CalleeConditionalType.LOGGING.equals(type)) {
                    value = (Byte) methodObjects[methodObjectOffset + METHOD_OBJECT_LOGGING_ENABLED];
                }
                if (value == null) {
                    return ClientType.UNKNOWN;
                }
                // Drops the enabled bit and looks up the remaining tag; a byte of -126 has the bit
                // pattern 0x82, which gives tag 2.
                return ClientType.findByTag(value.byteValue() & 0x7f);
            }
            default: {
                return ClientType.UNKNOWN;
            }
        }
    }

    /**
     * Only the LOGGING type has a caller-level slot; other types report false. Indirect callees
     * never get a logging value, so they also report false.
     */
    public boolean isConditionalEnabled(int method, int callee, CallerConditionalType type) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        Object[] calleeObjects = (Object[]) methodObjects[methodObjectOffset + METHOD_OBJECT_CALLEE_OBJECTS];
        int calleeObjectOffset = getCalleeObjectOffset(callee);
        switch (version) {
            case VERSION_0:
                return false;
            case VERSION_1: {
                Boolean value = null;
                if (CallerConditionalType.LOGGING.equals(type)) {
                    value = (Boolean) calleeObjects[calleeObjectOffset + CALLEE_OBJECT_LOGGING_ENABLED];
                }
                return Boolean.TRUE.equals(value);
            }
            case VERSION_2:
            case VERSION_3: {
                Byte value = null;
                if (CallerConditionalType.LOGGING.equals(type)) {
                    value = (Byte) calleeObjects[calleeObjectOffset + CALLEE_OBJECT_LOGGING_ENABLED];
                }
                return (value != null && value.byteValue() < 0);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Same slot decoding as the method-level overload, applied to one callee's logging byte.
     */
    public ClientType getClientTypeOfConditional(int method, int callee, CallerConditionalType type) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        Object[] calleeObjects = (Object[]) methodObjects[methodObjectOffset + METHOD_OBJECT_CALLEE_OBJECTS];
        int calleeObjectOffset = getCalleeObjectOffset(callee);
        switch (version) {
            case VERSION_0:
            case VERSION_1: {
                return ClientType.UNKNOWN;
            }
            case VERSION_2:
            case VERSION_3: {
                Byte value = null;
                if (CallerConditionalType.LOGGING.equals(type)) {
                    value = (Byte) calleeObjects[calleeObjectOffset + CALLEE_OBJECT_LOGGING_ENABLED];
                }
                if (value == null) {
                    return ClientType.UNKNOWN;
                }
                return ClientType.findByTag(value.byteValue() & 0x7f);
            }
            default: {
                return ClientType.UNKNOWN;
            }
        }
    }

    /**
     * Counts direct and indirect callees together; valid callee indices run from zero to this
     * value minus one.
     */
    public int getCalleeCount(int method) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        return ((Integer) methodObjects[methodObjectOffset + METHOD_OBJECT_CALLEE_COUNT]).intValue();
    }

    public String getClassName(int method, int callee) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        Object[] calleeObjects = (Object[]) methodObjects[methodObjectOffset + METHOD_OBJECT_CALLEE_OBJECTS];
        int calleeObjectOffset = getCalleeObjectOffset(callee);
        return (String) calleeObjects[calleeObjectOffset + CALLEE_OBJECT_CLASS_NAME];
    }

    public String getMethodName(int method, int callee) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        Object[] calleeObjects = (Object[]) methodObjects[methodObjectOffset + METHOD_OBJECT_CALLEE_OBJECTS];
        int calleeObjectOffset = getCalleeObjectOffset(callee);
        return (String) calleeObjects[calleeObjectOffset + CALLEE_OBJECT_METHOD_NAME];
    }

    public String getSignature(int method, int callee) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        Object[] calleeObjects = (Object[]) methodObjects[methodObjectOffset + METHOD_OBJECT_CALLEE_OBJECTS];
        int calleeObjectOffset = getCalleeObjectOffset(callee);
        return (String) calleeObjects[calleeObjectOffset + CALLEE_OBJECT_SIGNATURE];
    }

    public CallType getCallType(int method, int callee) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        Object[] calleeObjects = (Object[]) methodObjects[methodObjectOffset + METHOD_OBJECT_CALLEE_OBJECTS];
        int calleeObjectOffset = getCalleeObjectOffset(callee);
        return (CallType) calleeObjects[calleeObjectOffset + CALLEE_OBJECT_CALL_TYPE];
    }

    /**
     * Callee blocks follow the method block in callee order, so with a method block of 3 and a
     * caller block of 2, callee 2's value of index 1 is at 3 + 2 * 2 + 1 = 8.
     */
    public long getChangeInAccumulator(int method, int callee, CallerAccumulatorType type) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        long[] changeInAccumulators = (long[]) methodObjects[methodObjectOffset + METHOD_OBJECT_CHANGE_IN_ACCUMULATORS];
        return changeInAccumulators[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * callee + type.index];
    }

    public long getAccumulator(int method, int callee, CallerAccumulatorType type) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        long[] accumulators = (long[]) methodObjects[methodObjectOffset + METHOD_OBJECT_ACCUMULATORS];
        return accumulators[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * callee + type.index];
    }

    /**
     * Returns the owning direct callee's index for an indirect entry, or -1 for a direct callee.
     */
    public int getIndirectCaller(int method, int callee) {
        int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
        Object[] calleeObjects = (Object[]) methodObjects[methodObjectOffset + METHOD_OBJECT_CALLEE_OBJECTS];
        int calleeObjectOffset = getCalleeObjectOffset(callee);
        Integer calleeObject = (Integer) calleeObjects[calleeObjectOffset + CALLEE_OBJECT_INDIRECT_CALLER];
        return calleeObject != null ? calleeObject.intValue() : -1;
    }

    /**
     * Start of a callee's block in a method's callee-object array, five slots wide for version 0
     * and six otherwise.
     */
    private int getCalleeObjectOffset(int callee) {
        switch (version) {
            case VERSION_0:
                return callee * CALLEE_OBJECTS_LENGTH_0;
            default:
                return callee * CALLEE_OBJECTS_LENGTH;
        }
    }

    /**
     * The text comes from dumpOn, which shows only the wrapped class data, not the instrumentation
     * counts or accumulators.
     */
    public String toString() {
        StringBufferWriter out = new StringBufferWriter();
        dumpOn(out, "");
        return out.toString();
    }

    /**
     * Writes the dump through a writer built on the supplied buffer.
     */
    public String toString(StringBuffer stringBuffer, String indent) {
        StringBufferWriter out = new StringBufferWriter(stringBuffer);
        dumpOn(out, indent);
        return out.toString();
    }

    public void dumpOn(PrintWriter out) {
        dumpOn(out, "");
    }

    public void dumpOn(PrintWriter out, String indent) {
        classData.dumpOn(out, indent);
    }

    /**
     * Source of the class name, method count, method names and signatures; also the sole basis of
     * equality and hashing.
     */
    private final ClassInstanceData classData;

    private final int lengthBeforeInstrumentation;

    /*
     * number of bytes of instrumented code
     */
    private final int lengthAfterInstrumentation;
    
    /**
     * Zero for any record read from a version older than 3.
     */
    private final int metricsClassCount;

    /**
     * Seven slots per method, in the order given by the METHOD_OBJECT_ indices; the array slots
     * hold mutable arrays that the getters read in place.
     */
    private final Object[] methodObjects;

    /**
     * Instruction counts per method, with a stride chosen by getMethodShortOffset from the
     * version.
     */
    private final short[] methodShorts;

    private static final Trace trace = Trace.getInstance(InstrumentedClassInstanceData.class);

    /**
     * Left non-final so the stream constructor can replace the default with the version read from
     * the record; accessors branch on it.
     */
    private int version = VERSION;
}
