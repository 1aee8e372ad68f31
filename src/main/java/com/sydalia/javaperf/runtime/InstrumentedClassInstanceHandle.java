/*
 * Keeps the per-method instrumentation bookkeeping for one loaded class instance. This covers the
 * callees found by scanning each method's bytecode, instruction counts, default conditionals,
 * packed caller instrumentation bits and call-correlation metrics. The constructor scans bytecode
 * twice per method, once to count callee slots and once to fill them, then builds callee lookup
 * tables. Accumulator and conditional queries are answered by summing or combining every
 * registered metrics class handle. Serialization goes through the nested SerialData form, which
 * writes callees by class, method and signature names and rebuilds handles and lookup tables on
 * read. Sampling, rolling accumulators and writing snapshot data all hold one shared sample lock.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.runtime.instrumentation.Caller;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.Primes;
import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State lives in flat parallel arrays indexed by method, and by callee inside each method, rather
 * than in per-method objects. Every access computes an offset as index times a fixed stride plus a
 * slot constant declared near the end of the class.
 */
public final class InstrumentedClassInstanceHandle implements Serializable, PackedCallerInstrumentationSet {
	private static final long serialVersionUID = 1L;

	/**
	 * Builds every method's callee table from the given bytecode. A method that cannot be found in
	 * the bytecode gets zero callees and zero instruction counts but still gets its arrays
	 * allocated. The instrumentation set starts as null for every method.
	 */
	InstrumentedClassInstanceHandle(ByteCode byteCode, InstrumentedClassInstanceHandleParameters configuration, ClassInstanceHandle classInstanceHandle) {
		this.bootstrapClass = configuration.isBootstrapClass();
		this.classInstanceHandle = classInstanceHandle;
		HandleManager handleManager = HandleManager.getInstance();
		classInstanceHandle.getClassHandle();
		// Both collections are reused for every method and cleared before each pass. seen holds
		// "class.method+signature" ids so that a repeated call target takes only one callee slot.
		Set seen = new HashSet();
		Map indices = new HashMap();
		int methodCount = classInstanceHandle.getMethodCount();
		// Each method owns METHOD_OBJECTS_LENGTH consecutive object slots and METHOD_SHORTS_LENGTH
		// consecutive short slots, so method m starts at m times the stride.
		this.methodObjects = new Object[methodCount * METHOD_OBJECTS_LENGTH];
		this.methodShorts = new short[methodCount * METHOD_SHORTS_LENGTH];
		for (int method = 0, methodObjectOffset = 0, methodShortOffset = 0; method < methodCount; method++, methodObjectOffset += METHOD_OBJECTS_LENGTH, methodShortOffset += METHOD_SHORTS_LENGTH) {
			String methodName = classInstanceHandle.getMethodName(method);
			String signature = classInstanceHandle.getSignature(method);
			int calleeCount = 0;
			ByteCode.InstructionIterator instructions = null;
			byte[] instrumentationSet = null;
			// A negative result means the method is not in the bytecode, and the instruction
			// iterator stays null so both passes below are skipped.
			int methodInByteCode = getMethod(byteCode, method, methodName, signature);
			if (methodInByteCode >= 0) {
				instructions = byteCode.getInstructionIterator(methodInByteCode);
			}
			// Both flags are fixed to true here, so monitor entries always get callee slots and
			// repeated invoke targets are always folded into one slot. The unfolded branches below
			// would number repeats instead.
			boolean monitorEnterCaptureEnabled = true;
			boolean foldInvocationTargets = true;
			int instructionCount = 0;
			int branchInstructionCount = 0;
			int backwardBranchInstructionCount = 0;
			int invokeInstructionCount = 0;
			int monitorEnterInstructionCount = 0;
			if (instructions != null) {
				seen.clear();
				// A synchronized instance method takes its lock on entry without an explicit
				// monitorenter instruction, so one extra slot is reserved for that implicit lock.
				// Static synchronized methods get no such slot.
				if (monitorEnterCaptureEnabled && Modifier.isSynchronized(byteCode.getMethodAccessFlags(methodInByteCode)) && !Modifier.isStatic(byteCode.getMethodAccessFlags(methodInByteCode))) {
					calleeCount++;
				}
				// First pass: counts instructions by kind and works out how many callee slots the
				// method needs. For example, a synchronized instance method with one monitorenter
				// that invokes foo() twice and bar() once needs 1 + 1 + 2 = 4 slots.
				while (instructions.next()) {
					instructionCount++;
					if (instructions.isMonitorEnterInstruction()) {
						monitorEnterInstructionCount++;
						if (monitorEnterCaptureEnabled) {
							calleeCount++;
						}
					} else if (instructions.isBranchInstruction()) {
						branchInstructionCount++;
						if (instructions.isBackwardBranchInstruction()) {
							backwardBranchInstructionCount++;
						}
					} else if (instructions.isInvokeInstruction()) {
						invokeInstructionCount++;
						if (foldInvocationTargets) {
							String classNameOfCallee = Utilities.fix(instructions.getInvokeClassName());
							String methodNameOfCallee = instructions.getInvokeMethodName();
							String signatureOfCallee = instructions.getInvokeSignature();
							String id = classNameOfCallee + '.' + methodNameOfCallee + signatureOfCallee;
							// Only the first sighting of a target id adds a slot. The second pass
							// uses the same id rule, so both passes agree on the count.
							if (!seen.contains(id)) {
								calleeCount++;
								seen.add(id);
							}
						} else {
							calleeCount++;
						}
					}
				}
				// The second pass walks the same iterator again, so it has to be rewound first.
				// Without the rewind, next() would return false at once and every slot would stay
				// empty.
				instructions.reset();
			}
			// Callee arrays are sized exactly from the first pass. Each callee uses
			// CALLEE_OBJECTS_LENGTH object slots and CALLEE_SHORTS_LENGTH short slots.
			Object[] calleeObjects = new Object[calleeCount * CALLEE_OBJECTS_LENGTH];
			short[] calleeShorts = new short[calleeCount * CALLEE_SHORTS_LENGTH];
			if (instructions != null) {
				seen.clear();
				indices.clear();
				// Explicit monitor entries are numbered from 1 because number 0 is kept for the
				// method-level lock of a synchronized method.
				int monitorEnterIndex = 1;
				int calleeObjectOffset = 0;
				int calleeShortOffset = 0;
				int callee = 0;
				// Same test as in the first pass, so the implicit-lock slot, when present, is
				// always callee 0.
				if (monitorEnterCaptureEnabled && Modifier.isSynchronized(byteCode.getMethodAccessFlags(methodInByteCode)) && !Modifier.isStatic(byteCode.getMethodAccessFlags(methodInByteCode))) {
					String classNameOfCallee = "java.lang.Object";
					// The lock is recorded as a synthetic method of java.lang.Object named with a
					// "synchronized+" prefix and an index. Both the class handle and the method
					// are obtained with the create flag, so lookups by name work later.
					String methodNameOfCallee = "synchronized+" + 0;
					String signatureOfCallee = "(Ljava/lang/Object;)V";
					ClassHandle classHandleOfCallee = handleManager.getClassHandle(classNameOfCallee, true);
					int methodInClassHandle = classHandleOfCallee.getMethod(methodNameOfCallee, signatureOfCallee, true);
					calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset] = classHandleOfCallee;
					calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset] = new int[1];
					calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] = (short)methodInClassHandle;
					set(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset, 0, 0xF, CallType.MONITORENTER.tag);
					callee++;
					calleeObjectOffset += CALLEE_OBJECTS_LENGTH;
					calleeShortOffset += CALLEE_SHORTS_LENGTH;
				}
				// Second pass: fills the slots in bytecode order. The callee bound stops the scan
				// once every counted slot is filled.
				while (callee < calleeCount && instructions.next()) {
					if (monitorEnterCaptureEnabled && instructions.isMonitorEnterInstruction()) {
						String classNameOfCallee = "java.lang.Object";
						// The first explicit monitorenter becomes "synchronized+1", the next
						// "synchronized+2", and so on. The number is the order of appearance in
						// the bytecode.
						String methodNameOfCallee = "synchronized+" + monitorEnterIndex++;
						String signatureOfCallee = "(Ljava/lang/Object;)V";
						ClassHandle classHandleOfCallee = handleManager.getClassHandle(classNameOfCallee, true);
						int methodInClassHandle = classHandleOfCallee.getMethod(methodNameOfCallee, signatureOfCallee, true);
						calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset] = classHandleOfCallee;
						calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset] = new int[1];
						calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] = (short)methodInClassHandle;
						set(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset, 0, 0xF, CallType.MONITORENTER.tag);
						callee++;
						calleeObjectOffset += CALLEE_OBJECTS_LENGTH;
						calleeShortOffset += CALLEE_SHORTS_LENGTH;
					} else if (instructions.isInvokeInstruction()) {
						String classNameOfCallee = Utilities.fix(instructions.getInvokeClassName());
						String methodNameOfCallee = instructions.getInvokeMethodName();
						String signatureOfCallee = instructions.getInvokeSignature();
						String id = classNameOfCallee + '.' + methodNameOfCallee + signatureOfCallee;
						// With folding on, a target already given a slot is skipped with continue,
						// so only its first call site defines its slot.
						if (foldInvocationTargets) {
							if (seen.contains(id)) {
								continue;
							}
							seen.add(id);
						} else {
							// Without folding, each repeat of a target gets its own numbered
							// synthetic name. For example, three calls to foo become foo+0, foo+1
							// and foo+2, each with a separate slot.
							int[] index = (int[])indices.get(id);
							if (index == null) {
								indices.put(id, index = new int[1]);
							}
							methodNameOfCallee = methodNameOfCallee + '+' + index[0]++;
						}
						ClassHandle classHandleOfCallee = handleManager.getClassHandle(classNameOfCallee, true);
						int methodInClassHandle = classHandleOfCallee.getMethod(methodNameOfCallee, signatureOfCallee, true);
						// The invoke kind is taken from the current instruction and its tag is
						// stored in the low four bits of the first packed short.
						CallType callType = CallType.getCallType(instructions);
						calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset] = classHandleOfCallee;
						calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset] = new int[1];
						calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] = (short)methodInClassHandle;
						set(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset, 0, 0xF, callType.tag);
						callee++;
						calleeObjectOffset += CALLEE_OBJECTS_LENGTH;
						calleeShortOffset += CALLEE_SHORTS_LENGTH;
					}
				}
			}
			// Accumulator layout per method: a block of method-level slots first, then one block
			// of caller slots for each callee, in callee order.
			methodObjects[METHOD_OBJECT_ACCUMULATED + methodObjectOffset] = new long[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * calleeCount];
			methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset] = new byte[CALLEE_CONDITIONALS_LENGTH + CALLER_CONDITIONALS_LENGTH * calleeCount];
			methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset] = calleeObjects;
			methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset] = calleeShorts;
			// Starts all zero, meaning empty. prepareCalleeHashTables fills it once every callee
			// slot is known.
			methodObjects[METHOD_OBJECT_CALLEE_HASH_TABLE + methodObjectOffset] = new int[calleeCount];
			methodObjects[METHOD_OBJECT_INSTRUMENTATION_SET + methodObjectOffset] = instrumentationSet;
			// Counts are stored as shorts. The callee count is always read back masked with
			// 0xFFFF, which gives it a range of 0 to 65535.
			methodShorts[METHOD_SHORT_CALLEE_COUNT + methodShortOffset] = (short)calleeCount;
			methodShorts[METHOD_SHORT_INSTRUCTION_COUNT + methodShortOffset] = (short)instructionCount;
			methodShorts[METHOD_SHORT_BRANCH_INSTRUCTION_COUNT + methodShortOffset] = (short)branchInstructionCount;
			methodShorts[METHOD_SHORT_BACKWARD_BRANCH_INSTRUCTION_COUNT + methodShortOffset] = (short)backwardBranchInstructionCount;
			methodShorts[METHOD_SHORT_INVOKE_INSTRUCTION_COUNT + methodShortOffset] = (short)invokeInstructionCount;
			methodShorts[METHOD_SHORT_MONITOR_ENTER_INSTRUCTION_COUNT + methodShortOffset] = (short)monitorEnterInstructionCount;
		}
		// Runs after all methods are filled, because the lookup tables hash the class handle and
		// method index that each slot now holds.
		prepareCalleeHashTables();
	}

	/**
	 * Uses the index as a fast path when the bytecode method at the same position has the same
	 * name and descriptor. Otherwise, or when the index is past the bytecode's method count, it
	 * falls back to a search by name and signature.
	 */
	private int getMethod(ByteCode byteCode, int method, String methodName, String signature) {
		if (method >= byteCode.getMethodCount()) {
			return byteCode.getMethod(methodName, signature);
		} else {
			if (Utilities.equals(methodName, byteCode.getMethodName(method)) && Utilities.equals(signature, byteCode.getMethodDescriptor(method))) {
				return method;
			} else {
				return byteCode.getMethod(methodName, signature);
			}
		}
	}

	/**
	 * For each method, builds the open-addressing table used by getCallee(method, classHandle,
	 * callee). It also rebuilds each callee's call-correlation table from its current metric
	 * chain. This must run after the callee arrays are filled, whether they came from the
	 * constructor or from deserialized data.
	 */
	private void prepareCalleeHashTables() {
		int methodCount = getMethodCount();
		for (int method = 0, methodObjectOffset = 0, methodShortOffset = 0; method < methodCount; method++, methodObjectOffset += METHOD_OBJECTS_LENGTH, methodShortOffset += METHOD_SHORTS_LENGTH) {
			int calleeCount = methodShorts[METHOD_SHORT_CALLEE_COUNT + methodShortOffset] & 0xFFFF;
			Object[] calleeObjects = (Object[])methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
			short[] calleeShorts = (short[])methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
			int[] calleeHashTable = (int[])methodObjects[METHOD_OBJECT_CALLEE_HASH_TABLE + methodObjectOffset];
			int bucketCount = calleeHashTable.length;
			for (int callee = 0, calleeObjectOffset = 0, calleeShortOffset = 0; callee < calleeCount; callee++, calleeObjectOffset += CALLEE_OBJECTS_LENGTH, calleeShortOffset += CALLEE_SHORTS_LENGTH) {
				// Sizes the correlation table from the current count. For a newly built handle the
				// count is 0.
				int count = ((int[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset])[0];
				rehashCallCorrelationMetricHashTable(calleeObjects, calleeObjectOffset, count);
				ClassHandle classHandleOfCallee = (ClassHandle)calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset];
				int methodInClassHandle = calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] & 0xFFFF;
				// The key combines the callee's class handle hash with its method index in that
				// class handle. getCallee must compute the same key to find the slot.
				int hashCode = classHandleOfCallee.hashCode() ^ methodInClassHandle;
				int bucket = hashCode % bucketCount;
				// Java's % can be negative for a negative hash. For example, with 3 buckets a hash
				// of -4 gives -1, which is shifted to bucket 2.
				if (bucket < 0) {
					bucket += bucketCount;
				}
				int depth = 0;
				// Linear probing with wrap-around. The table has exactly calleeCount buckets, so
				// every callee finds a free bucket within calleeCount probes.
				while (depth < bucketCount) {
					if (calleeHashTable[bucket] == 0) {
						// Stores the callee index plus one so that 0 can mean an empty bucket.
						// Callee 0 is stored as 1.
						calleeHashTable[bucket] = callee + 1;
						break;
					}
					bucket = (bucket + 1) % bucketCount;
					depth++;
				}
			}
		}
	}

	/**
	 * Rebuilds a handle from deserialized data and takes its arrays directly. The lookup and
	 * correlation tables are then rebuilt, because they are not part of the serialized form.
	 */
	InstrumentedClassInstanceHandle(SerialData serialData, ClassInstanceHandle classInstanceHandle) {
		this.classInstanceHandle = classInstanceHandle;
		this.bootstrapClass = serialData.bootstrapClass;
		this.methodObjects = serialData.methodObjects;
		this.methodShorts = serialData.methodShorts;
		this.lengthBeforeInstrumentation = serialData.lengthBeforeInstrumentation;
		this.lengthAfterInstrumentation = serialData.lengthAfterInstrumentation;
		prepareCalleeHashTables();
	}

	/**
	 * Refreshes an existing handle in place from deserialized data by copying entries into its own
	 * arrays, so references to this handle stay valid. The copy length is this handle's array
	 * length, so the source arrays must be at least that long.
	 */
	void readObject(SerialData serialData) {
		System.arraycopy(serialData.methodObjects, 0, this.methodObjects, 0, this.methodObjects.length);
		System.arraycopy(serialData.methodShorts, 0, this.methodShorts, 0, this.methodShorts.length);
		this.lengthBeforeInstrumentation = serialData.lengthBeforeInstrumentation;
		this.lengthAfterInstrumentation = serialData.lengthAfterInstrumentation;
		prepareCalleeHashTables();
	}

	/**
	 * Java serialization writes a SerialData in place of this handle. Its replacement flag is set,
	 * so readResolve resolves it back to a live handle on read.
	 */
	private Object writeReplace() throws ObjectStreamException {
		return new SerialData(this, true);
	}

	/**
	 * Writes a snapshot of the current metrics under the sample lock, so it cannot interleave with
	 * sample or rollAccumulators. The layout depends on version. The reader must follow exactly
	 * the same field order.
	 */
	public void writeInstrumentedClassInstanceData(ObjectOutputStream out, int version) throws IOException {
		synchronized (this.sampleLock) {
			// A leading -1 marks the versioned layout, and the version number follows.
			out.writeInt(-1);
			out.writeInt(version);
			out.writeInt(this.lengthBeforeInstrumentation);
			out.writeInt(this.lengthAfterInstrumentation);
			// The metrics class count is written only for VERSION_3.
			if (version == InstrumentedClassInstanceData.VERSION_3) {
				out.writeInt(this.metricsClassCount);
			}
			int methodCount = getMethodCount();
			for (int method = 0, methodObjectOffset = 0; method < methodCount; method++, methodObjectOffset += METHOD_OBJECTS_LENGTH) {
				int calleeCount = getCalleeCount(method);
				// Correlation collections are captured once up front. The indirect count written
				// below then matches exactly the metrics written at the end of this method's
				// record.
				int indirectCalleeCount = 0;
				Collection[] callCorrelationMetrics = new Collection[calleeCount];
				for (int callee = 0; callee < calleeCount; callee++) {
					Collection collection = getCallCorrelationMetrics(method, callee);
					callCorrelationMetrics[callee] = collection;
					indirectCalleeCount += collection.size();
				}
				out.writeInt(calleeCount);
				out.writeInt(indirectCalleeCount);
				getInstrumentationSetBytes(method);
				out.writeObject(getInstrumentationSetBytes(method));
				// Only four instruction counts are written here. The monitor-enter count is not
				// part of this layout.
				out.writeShort(getInstructionCount(method));
				out.writeShort(getBranchInstructionCount(method));
				out.writeShort(getBackwardBranchInstructionCount(method));
				out.writeShort(getInvokeInstructionCount(method));
				short[] calleeShorts = (short[])methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
				for (int callee = 0, calleeShortOffset = 0; callee < calleeCount; callee++, calleeShortOffset += CALLEE_SHORTS_LENGTH) {
					out.writeUTF(getClassName(method, callee));
					out.writeUTF(getMethodName(method, callee));
					out.writeUTF(getSignature(method, callee));
					out.writeObject(getCallType(method, callee));
					// VERSION_1 and earlier store the logging conditional as a boolean. Later
					// versions store the raw byte, which also holds the client type bits.
					if (version <= InstrumentedClassInstanceData.VERSION_1) {
						if (isConditionalEnabled(method, callee, CallerConditionalType.LOGGING)) {
							out.writeBoolean(true);
						} else {
							out.writeBoolean(false);
						}
					} else {
						out.writeByte(getRawConditional(method, callee, CallerConditionalType.LOGGING));
					}
					// VERSION_3 also carries the whole first packed short and the logger
					// descriptor looked up from the index in the second packed short.
					if (version == InstrumentedClassInstanceData.VERSION_3) {
						out.writeShort(calleeShorts[CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset]);
						out.writeObject(LoggerDescriptorManager.getInstance().get(get(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET1 + calleeShortOffset, 0, 0xFFFF)));
					}
				}
				// Method-level conditionals follow the per-callee records, using the same boolean
				// or raw-byte choice as above.
				if (version <= InstrumentedClassInstanceData.VERSION_1) {
					if (isConditionalEnabled(method, CalleeConditionalType.CORRELATION)) {
						out.writeBoolean(true);
					} else {
						out.writeBoolean(false);
					}
					if (isConditionalEnabled(method, CalleeConditionalType.LOGGING)) {
						out.writeBoolean(true);
					} else {
						out.writeBoolean(false);
					}
				} else {
					out.writeByte(getRawConditional(method, CalleeConditionalType.CORRELATION));
					out.writeByte(getRawConditional(method, CalleeConditionalType.LOGGING));
				}
				// Each registered metrics class writes its own sample for this method. A failure
				// is logged and skipped so that the remaining handles still write theirs.
				MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
				int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
				for (int i = 0; i < length; i++) {
					MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
					if (metricsClassHandle != null) {
						try {
							metricsClassHandle.sample(method, out);
						} catch (Throwable throwable) {
							trace.log(TraceLevel.ERROR, this, "ignored", throwable);
						}
					}
				}
				// A false boolean ends the metrics-class part of the method record.
				out.writeBoolean(false);
				// Each correlation metric writes itself tagged with its direct callee index,
				// newest first in chain order.
				for (int callee = 0; callee < calleeCount; callee++) {
					if (callCorrelationMetrics[callee] != null) {
						Iterator icallCorrelationMetric = callCorrelationMetrics[callee].iterator();
						while (icallCorrelationMetric.hasNext()) {
							CallCorrelationMetric callCorrelationMetric = (CallCorrelationMetric)icallCorrelationMetric.next();
							callCorrelationMetric.write(callee, out);
						}
					}
				}
			}
		}
	}

	/**
	 * Identity follows the wrapped class instance handle, consistent with equals below.
	 */
	@Override
	public int hashCode() {
		return this.classInstanceHandle.hashCode();
	}

	@Override
	public boolean equals(Object that) {
		if (that instanceof InstrumentedClassInstanceHandle) {
			return equals((InstrumentedClassInstanceHandle)that);
		} else {
			return super.equals(that);
		}
	}

	/**
	 * Two handles are equal when they wrap equal class instance handles, regardless of their
	 * metrics state.
	 */
	public boolean equals(InstrumentedClassInstanceHandle that) {
		if (that == this) {
			return true;
		} else if (that == null) {
			return false;
		} else {
			return Utilities.equals(this.classInstanceHandle, that.classInstanceHandle);
		}
	}

	public ClassInstanceHandle getClassInstanceHandle() {
		return this.classInstanceHandle;
	}

	public ClassHandle getClassHandle() {
		return this.classInstanceHandle.getClassHandle();
	}

	public String getClassName() {
		return this.classInstanceHandle.getClassName();
	}

	public boolean isBootstrapClass() {
		return this.bootstrapClass;
	}

	public int getLengthBeforeInstrumentation() {
		return this.lengthBeforeInstrumentation;
	}

	public void setLengthBeforeInstrumentation(int lengthBeforeInstrumentation) {
		this.lengthBeforeInstrumentation = lengthBeforeInstrumentation;
	}

	public int getLengthAfterInstrumentation() {
		return this.lengthAfterInstrumentation;
	}

	public void setLengthAfterInstrumentation(int lengthAfterInstrumentation) {
		this.lengthAfterInstrumentation = lengthAfterInstrumentation;
	}

	public int getMetricsClassCount() {
		return this.metricsClassCount;
	}

	/**
	 * Builds a detached copy by writing the class instance data, including instrumented data as
	 * VERSION_3, into a byte array and reading it back. If any step fails, it logs at debug level
	 * and uses the class instance handle's own data instead.
	 */
	public InstrumentedClassInstanceData getInstrumentedClassInstanceData() {
		ClassInstanceData result;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			this.classInstanceHandle.writeClassInstanceData(out, true, InstrumentedClassInstanceData.VERSION_3);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			result = new ClassInstanceData(in);
		} catch (Throwable throwable) {
			trace.log(TraceLevel.DEBUG, this, "ignored", throwable);
			result = this.classInstanceHandle.getClassInstanceData();
		}
		return result.getInstrumentedClassInstanceData();
	}

	/**
	 * Wraps this handle with the given class data, without the serialization round trip.
	 */
	public InstrumentedClassInstanceData getInstrumentedClassInstanceData(ClassInstanceData classData) {
		return new InstrumentedClassInstanceData(this, classData);
	}

	public final int getMethodCount() {
		return this.classInstanceHandle.getMethodCount();
	}

	public int getMethod(String methodName, String signature) {
		return this.classInstanceHandle.getMethod(methodName, signature);
	}

	public int getMethodInClassHandle(int method) {
		return this.classInstanceHandle.getMethodInClassHandle(method);
	}

	public String getMethodName(int method) {
		return this.classInstanceHandle.getMethodName(method);
	}

	public String getSignature(int method) {
		return this.classInstanceHandle.getSignature(method);
	}

	/**
	 * Instruction counts are read as signed shorts, so they are exact only up to 32767.
	 */
	public int getInstructionCount(int method) {
		int methodShortOffset = method * METHOD_SHORTS_LENGTH;
		return this.methodShorts[METHOD_SHORT_INSTRUCTION_COUNT + methodShortOffset];
	}

	public int getBranchInstructionCount(int method) {
		int methodShortOffset = method * METHOD_SHORTS_LENGTH;
		return this.methodShorts[METHOD_SHORT_BRANCH_INSTRUCTION_COUNT + methodShortOffset];
	}

	public int getBackwardBranchInstructionCount(int method) {
		int methodShortOffset = method * METHOD_SHORTS_LENGTH;
		return this.methodShorts[METHOD_SHORT_BACKWARD_BRANCH_INSTRUCTION_COUNT + methodShortOffset];
	}

	public int getInvokeInstructionCount(int method) {
		int methodShortOffset = method * METHOD_SHORTS_LENGTH;
		return this.methodShorts[METHOD_SHORT_INVOKE_INSTRUCTION_COUNT + methodShortOffset];
	}

	public int getMonitorEnterInstructionCount(int method) {
		int methodShortOffset = method * METHOD_SHORTS_LENGTH;
		return this.methodShorts[METHOD_SHORT_MONITOR_ENTER_INSTRUCTION_COUNT + methodShortOffset];
	}

	/**
	 * Equals the length of the method's accumulator array built in the constructor: one
	 * method-level block plus one caller block per callee.
	 */
	public int getAccumulatorCount(int method) {
		return CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * getCalleeCount(method);
	}

	/**
	 * Method-level accumulators sit at the start of every method's own array, so the offset is the
	 * type index alone and does not depend on method.
	 */
	public int getAccumulatorOffset(int method, CalleeAccumulatorType type) {
		return type.index;
	}

	public int getAccumulatorBaseOffset(int method) {
		return 0;
	}

	public int getAccumulatorRelativeOffset(CalleeAccumulatorType type) {
		return type.index;
	}

	/**
	 * Skips the method-level block and the blocks of earlier callees. For example, with 3
	 * method-level types and 4 caller types, callee 2 and type index 1 sit at 3 + 4 * 2 + 1 = 12.
	 */
	public int getAccumulatorOffset(int method, int callee, CallerAccumulatorType type) {
		return CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * callee + type.index;
	}

	public int getAccumulatorBaseOffset(int method, int callee) {
		return CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * callee;
	}

	public int getAccumulatorRelativeOffset(CallerAccumulatorType type) {
		return type.index;
	}

	/**
	 * Same layout as the accumulators: method-level conditionals first, then one block per callee.
	 */
	public int getConditionalCount(int method) {
		return CALLEE_CONDITIONALS_LENGTH + getCalleeCount(method) * CALLER_CONDITIONALS_LENGTH;
	}

	public int getConditionalOffset(int method, CalleeConditionalType type) {
		return type.index;
	}

	public int getConditionalBaseOffset(int method) {
		return 0;
	}

	public int getConditionalRelativeOffset(CalleeConditionalType type) {
		return type.index;
	}

	/**
	 * Matches the index that getDefaultCallerConditional uses, so offsets handed to other code
	 * address the same byte in the default conditionals array.
	 */
	public int getConditionalOffset(int method, int callee, CallerConditionalType type) {
		return CALLEE_CONDITIONALS_LENGTH + callee * CALLER_CONDITIONALS_LENGTH + type.index;
	}

	public int getConditionalBaseOffset(int method, int callee) {
		return CALLEE_CONDITIONALS_LENGTH + callee * CALLER_CONDITIONALS_LENGTH;
	}

	public int getConditionalRelativeOffset(CallerConditionalType type) {
		return type.index;
	}

	/**
	 * Deserializes the stored bytes into a new set on each call. With no bytes stored, or if
	 * reading fails, it returns an empty set for the method.
	 */
	public InstrumentationSet getInstrumentationSet(int method) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		byte[] data = (byte[])this.methodObjects[METHOD_OBJECT_INSTRUMENTATION_SET + methodObjectOffset];
		if (data != null) {
			try {
				return new InstrumentationSet(data, this, method);
			} catch (IOException unexpected) {
				trace.log(TraceLevel.ERROR, this, "unexpected", unexpected);
			} catch (ClassNotFoundException unexpected) {
				trace.log(TraceLevel.ERROR, this, "unexpected", unexpected);
			}
		}
		// Reached both when no bytes are stored and after a logged read failure.
		return new InstrumentationSet(this, method);
	}

	public byte[] getInstrumentationSetBytes(int method) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		return (byte[])this.methodObjects[METHOD_OBJECT_INSTRUMENTATION_SET + methodObjectOffset];
	}

	/**
	 * A null or empty set is stored as null, which getInstrumentationSet later turns back into an
	 * empty set.
	 */
	public void setInstrumentationSet(int method, InstrumentationSet instrumentation) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		if (instrumentation != null && instrumentation.size() != 0) {
			this.methodObjects[METHOD_OBJECT_INSTRUMENTATION_SET + methodObjectOffset] = instrumentation.toByteArray();
		} else {
			this.methodObjects[METHOD_OBJECT_INSTRUMENTATION_SET + methodObjectOffset] = null;
		}
	}

	/**
	 * The change in a method-level accumulator is the sum of that change across all registered
	 * metrics class handles. With none registered it is 0.
	 */
	public long getChangeInAccumulator(int method, CalleeAccumulatorType type) {
		return getChangeInAccumulator0(method, type);
	}

	public long getAccumulator(int method, CalleeAccumulatorType type) {
		return getAccumulator0(method, type);
	}

	/**
	 * A negative method index is returned unchanged, so loops bounded by this count run zero times
	 * for it. Otherwise the stored short is masked to 0 to 65535.
	 */
	public int getCalleeCount(int method) {
		if (method < 0) {
			return method;
		}
		int methodShortOffset = method * METHOD_SHORTS_LENGTH;
		return this.methodShorts[METHOD_SHORT_CALLEE_COUNT + methodShortOffset] & 0xFFFF;
	}

	/**
	 * Finds the callee slot for a class handle and a method index in that class handle, using the
	 * table built by prepareCalleeHashTables. It returns -1 when the method has no callees, when
	 * an empty bucket is reached, or after a full probe without a match.
	 */
	public int getCallee(int method, ClassHandle classHandle, int callee) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		int methodShortOffset = method * METHOD_SHORTS_LENGTH;
		int calleeCount = this.methodShorts[METHOD_SHORT_CALLEE_COUNT + methodShortOffset] & 0xFFFF;
		if (calleeCount == 0) {
			return -1;
		}
		int calleeObjectOffset, calleeShortOffset;
		Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int[] calleeHashTable = (int[])this.methodObjects[METHOD_OBJECT_CALLEE_HASH_TABLE + methodObjectOffset];
		int bucketCount = calleeHashTable.length;
		// Must stay identical to the key in prepareCalleeHashTables, which is the class handle
		// hash XOR the method index in that handle.
		int hashCode = classHandle.hashCode() ^ callee;
		int bucket = hashCode % bucketCount;
		if (bucket < 0) {
			bucket += bucketCount;
		}
		int depth = 0;
		while (depth < bucketCount) {
			// Stored values are callee index plus one, so a stored 0 becomes -1 here and ends the
			// probe.
			int candidate = calleeHashTable[bucket] - 1;
			if (candidate < 0) {
				return -1;
			}
			calleeObjectOffset = candidate * CALLEE_OBJECTS_LENGTH;
			calleeShortOffset = candidate * CALLEE_SHORTS_LENGTH;
			ClassHandle candidateClassHandle = (ClassHandle)calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset];
			int candidateCallee = calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] & 0xFFFF;
			if (Utilities.equals(classHandle, candidateClassHandle) && callee == candidateCallee) {
				return candidate;
			}
			bucket = (bucket + 1) % bucketCount;
			depth++;
		}
		return -1;
	}

	/**
	 * Linear scan comparing class name, method name and signature of each slot. It returns the
	 * first match, or -1.
	 */
	public int getCallee(int method, String className, String methodName, String signature) {
		int calleeCount = getCalleeCount(method);
		for (int callee = 0; callee < calleeCount; callee++) {
			if (Utilities.equals(className, getClassName(method, callee))) {
				if (Utilities.equals(methodName, getMethodName(method, callee)) && Utilities.equals(signature, getSignature(method, callee))) {
					return callee;
				}
			}
		}
		return -1;
	}

	/**
	 * Callee names are not stored. They come from the callee's class handle and its method index.
	 */
	public String getClassName(int method, int callee) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		ClassHandle classHandle = (ClassHandle)calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset];
		return classHandle.getClassName();
	}

	public ClassHandle getClassHandle(int method, int callee) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		return (ClassHandle)calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset];
	}

	public int getMethodInClassHandle(int method, int callee) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int calleeShortOffset = callee * CALLEE_SHORTS_LENGTH;
		return calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] & 0xFFFF;
	}

	public String getMethodName(int method, int callee) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int calleeShortOffset = callee * CALLEE_SHORTS_LENGTH;
		ClassHandle classHandle = (ClassHandle)calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset];
		int methodInClassHandle = calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] & 0xFFFF;
		return classHandle.getMethodName(methodInClassHandle);
	}

	public String getSignature(int method, int callee) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int calleeShortOffset = callee * CALLEE_SHORTS_LENGTH;
		ClassHandle classHandle = (ClassHandle)calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset];
		int methodInClassHandle = calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] & 0xFFFF;
		return classHandle.getSignature(methodInClassHandle);
	}

	/**
	 * The call type is kept in the low four bits of the first packed short, as written in the
	 * constructor and in readExternal.
	 */
	public CallType getCallType(int method, int callee) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int calleeShortOffset = callee * CALLEE_SHORTS_LENGTH;
		return CallType.findByTag(get(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset, 0, 0xF));
	}

	/**
	 * Reads a bit field. For example, a short of 0x1254 with bit offset 4 and mask 0xF gives
	 * (0x1254 >> 4) & 0xF = 5. With mask 0xFFFF and offset 0, a negative short such as 0x8001
	 * comes back as 32769 because the mask drops the sign extension.
	 */
	private static int get(short[] shorts, int offset, int bitOffset, int mask) {
		return (shorts[offset] >> bitOffset) & mask;
	}

	/**
	 * Replaces one bit field and keeps the other bits. For example, setting 5 at bit offset 4 with
	 * mask 0xF on 0x1234 uses mask 0xF0 and value 0x50, giving (0x1234 & ~0xF0) | 0x50 = 0x1254.
	 * Value bits outside the mask are dropped.
	 */
	private static void set(short[] shorts, int offset, int bitOffset, int mask, int value) {
		mask <<= bitOffset;
		value = (value << bitOffset) & mask;
		shorts[offset] = (short)((shorts[offset] & ~mask) | value);
	}

	/**
	 * Returns a read-only view of the callee's correlation metrics as of now. Head and count are
	 * read together under the same lock that guards insertion, so later additions, which become a
	 * new head, are not seen by this view.
	 */
	public Collection getCallCorrelationMetrics(int method, int callee) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		// The callee objects array of the method is the monitor for all insertions into its
		// correlation chains and tables.
		synchronized (calleeObjects) {
			CallCorrelationMetric last = (CallCorrelationMetric)calleeObjects[CALLEE_OBJECT_LAST_CALL_CORRELATION_METRIC + calleeObjectOffset];
			int count = ((int[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset])[0];
			return new CallCorrelationMetricCollection(last, count);
		}
	}

	public long getChangeInAccumulator(int method, int callee, CallerAccumulatorType type) {
		return getChangeInAccumulator0(method, callee, type);
	}

	public long getAccumulator(int method, int callee, CallerAccumulatorType type) {
		return getAccumulator0(method, callee, type);
	}

	/**
	 * Sums over the current array of metrics class handles, skipping empty slots. The field is
	 * read once into a local, so a concurrent grow does not change the array mid-loop.
	 */
	private long getChangeInAccumulator0(int method, CalleeAccumulatorType type) {
		long changeInAccumulator = 0L;
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				changeInAccumulator += metricsClassHandle.getChangeInAccumulator(method, type);
			}
		}
		return changeInAccumulator;
	}

	private long getChangeInAccumulator0(int method, int callee, CallerAccumulatorType type) {
		long changeInAccumulator = 0L;
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				changeInAccumulator += metricsClassHandle.getChangeInAccumulator(method, callee, type);
			}
		}
		return changeInAccumulator;
	}

	private long getAccumulator0(int method, CalleeAccumulatorType type) {
		long accumulator = 0L;
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				accumulator += metricsClassHandle.getAccumulator(method, type);
			}
		}
		return accumulator;
	}

	private long getAccumulator0(int method, int callee, CallerAccumulatorType type) {
		long accumulator = 0L;
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				accumulator += metricsClassHandle.getAccumulator(method, callee, type);
			}
		}
		return accumulator;
	}

	/**
	 * Reads this handle's own default conditional bytes, not those of any metrics class handle.
	 * Bit 0x80 is the enabled flag.
	 */
	public boolean getDefaultCalleeConditional(int method, CalleeConditionalType type) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		byte[] data = (byte[])this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset];
		return getConditional(data, type.index);
	}

	public byte getRawDefaultCalleeConditional(int method, CalleeConditionalType type) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		byte[] data = (byte[])this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset];
		return getRawConditional(data, type.index);
	}

	public void setDefaultCalleeConditional(int method, CalleeConditionalType type, boolean enabled, ClientType clientType) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		byte[] data = (byte[])this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset];
		setConditional(data, type.index, enabled, clientType);
	}

	public void setRawDefaultCalleeConditional(int method, CalleeConditionalType type, byte value) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		byte[] data = (byte[])this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset];
		setRawConditional(data, type.index, value);
	}

	public boolean getDefaultCallerConditional(int method, int callee, CallerConditionalType type) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		byte[] data = (byte[])this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset];
		return getConditional(data, CALLEE_CONDITIONALS_LENGTH + CALLER_CONDITIONALS_LENGTH * callee + type.index);
	}

	public byte getRawDefaultCallerConditional(int method, int callee, CallerConditionalType type) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		byte[] data = (byte[])this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset];
		return getRawConditional(data, CALLEE_CONDITIONALS_LENGTH + CALLER_CONDITIONALS_LENGTH * callee + type.index);
	}

	public void setDefaultCallerConditional(int method, int callee, CallerConditionalType type, boolean enabled, ClientType clientType) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		byte[] data = (byte[])this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset];
		setConditional(data, CALLEE_CONDITIONALS_LENGTH + CALLER_CONDITIONALS_LENGTH * callee + type.index, enabled, clientType);
	}

	public void setRawDefaultCallerConditional(int method, int callee, CallerConditionalType type, byte value) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		byte[] data = (byte[])this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset];
		setRawConditional(data, CALLEE_CONDITIONALS_LENGTH + CALLER_CONDITIONALS_LENGTH * callee + type.index, value);
	}

	/**
	 * Enabled when the top bit is set. For example, 0x83 reads as enabled, and 0x03 reads as
	 * disabled.
	 */
	private boolean getConditional(byte[] bytes, int offset) {
		return (bytes[offset] & 0x80) == 0x80;
	}

	private byte getRawConditional(byte[] bytes, int offset) {
		return bytes[offset];
	}

	/**
	 * Stores the client type tag in the byte together with the enabled flag in bit 0x80. For
	 * example, tag 0x03 with enabled set gives 0x83.
	 */
	private void setConditional(byte[] bytes, int offset, boolean enabled, ClientType clientType) {
		bytes[offset] = (byte)(clientType.tag | (enabled ? 0x80 : 0));
	}

	private void setRawConditional(byte[] bytes, int offset, byte value) {
		bytes[offset] = value;
	}

	/**
	 * True only when at least one metrics class handle is registered and every registered handle
	 * reports the conditional as enabled. It is false when none are registered.
	 */
	public boolean isConditionalEnabled(int method, CalleeConditionalType type) {
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		boolean defaultValue = false;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				if (!metricsClassHandle.isConditionalEnabled(method, type)) {
					return false;
				} else {
					defaultValue = true;
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Records the new default first, then applies the setting to every registered handle.
	 * Afterwards status[0] holds how many handles report the conditional disabled and status[1]
	 * how many report it enabled. status must have at least two elements.
	 */
	public void setConditionalEnabled(int method, CalleeConditionalType type, boolean enabled, ClientType clientType, int[] status) {
		status[0] = status[1] = 0;
		setDefaultCalleeConditional(method, type, enabled, clientType);
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				metricsClassHandle.setConditionalEnabled(method, type, enabled, clientType);
				if (!metricsClassHandle.isConditionalEnabled(method, type)) {
					status[0]++;
				} else {
					status[1]++;
				}
			}
		}
	}

	/**
	 * Returns the raw byte of the first registered handle found in array order, or 0 when none is
	 * registered.
	 */
	public byte getRawConditional(int method, CalleeConditionalType type) {
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				return metricsClassHandle.getRawConditional(method, type);
			}
		}
		return 0;
	}

	/**
	 * Writes only to the registered handles. The default conditional bytes of this handle are left
	 * unchanged.
	 */
	public void setRawConditional(int method, CalleeConditionalType type, byte value) {
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				metricsClassHandle.setRawConditional(method, type, value);
			}
		}
	}

	/**
	 * Per-callee form of the method-level check: one disabled handle makes the answer false, and
	 * it is also false when no handle is registered.
	 */
	public boolean isConditionalEnabled(int method, int call, CallerConditionalType type) {
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		boolean defaultValue = false;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				if (!metricsClassHandle.isConditionalEnabled(method, call, type)) {
					return false;
				} else {
					defaultValue = true;
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Sets the default first so that handles registered later start from it through
	 * updateMetricsClassHandle.
	 */
	public void setConditionalEnabled(int method, int call, CallerConditionalType type, boolean enabled, ClientType clientType) {
		setDefaultCallerConditional(method, call, type, enabled, clientType);
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				metricsClassHandle.setConditionalEnabled(method, call, type, enabled, clientType);
			}
		}
	}

	/**
	 * Same as the overload above, and also counts how many handles ended up disabled in status[0]
	 * and enabled in status[1].
	 */
	public void setConditionalEnabled(int method, int call, CallerConditionalType type, boolean enabled, ClientType clientType, int[] status) {
		status[0] = status[1] = 0;
		setDefaultCallerConditional(method, call, type, enabled, clientType);
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				metricsClassHandle.setConditionalEnabled(method, call, type, enabled, clientType);
				if (!metricsClassHandle.isConditionalEnabled(method, call, type)) {
					status[0]++;
				} else {
					status[1]++;
				}
			}
		}
	}

	public byte getRawConditional(int method, int call, CallerConditionalType type) {
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				return metricsClassHandle.getRawConditional(method, call, type);
			}
		}
		return 0;
	}

	public void setRawConditional(int method, int call, CallerConditionalType type, byte value) {
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				metricsClassHandle.setRawConditional(method, call, type, value);
			}
		}
	}

	/**
	 * The list view is created lazily and cached. Arrays.asList is backed by the array, so
	 * in-place insertions into the array show through it. It is reset to null when the array is
	 * replaced.
	 */
	public List getMetricsClassHandles() {
		if (this.metricsClassHandles == null) {
			return Collections.EMPTY_LIST;
		}
		if (this.metricsClassHandleList == null) {
			this.metricsClassHandleList = Collections.unmodifiableList(Arrays.asList(this.metricsClassHandles));
		}
		return this.metricsClassHandleList;
	}

	/**
	 * Registers a metrics class handle unless an equal one is already present. A cheap check is
	 * done without the lock, and the same check is repeated under the lock before insertion. It
	 * first tries a free or reusable slot in the existing array, and otherwise grows the array by
	 * one slot and rehashes every entry into it.
	 */
	public boolean addMetricsClassHandle(MetricsClassHandle metricsClassHandle, MetricsClassContext metricsClassContext) {
		if (metricsClassHandle == null) {
			trace.log(TraceLevel.WARNING, this, "null", "metricsClassHandle");
			return false;
		}
		metricsClassHandle.hashCode();
		int index;
		int length;
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		// Fast duplicate check without the lock. A match here avoids taking the lock at all.
		index = getMetricsClassHandle0(metricsClassHandle, metricsClassHandles, length);
		if (index >= 0) {
			Throwable location;
			// The thrown and caught exception only captures the current call stack, so the debug
			// log shows where the duplicate registration came from.
			try {
				throw new Exception();
			} catch (Throwable throwable) {
				location = throwable;
			}
			trace.log(TraceLevel.DEBUG, this, "duplicateMetricsClass", location, new Object[] { getClassName(), metricsClassHandle });
			return false;
		}
		// The check is repeated under the lock because another thread may have added the same
		// handle since the first check.
		synchronized (this.metricsClassHandleLock) {
			metricsClassHandles = this.metricsClassHandles;
			length = metricsClassHandles != null ? metricsClassHandles.length : 0;
			index = getMetricsClassHandle0(metricsClassHandle, metricsClassHandles, length);
			if (index >= 0) {
				Throwable location;
				try {
					throw new Exception();
				} catch (Throwable throwable) {
					location = throwable;
				}
				trace.log(TraceLevel.DEBUG, this, "duplicateMetricsClass", location, new Object[] { getClassName(), metricsClassHandle });
				return false;
			}
			// A non-negative index means the handle went into the existing array.
			index = addMetricsClassHandle0(metricsClassHandle, metricsClassHandles, length);
			if (index >= 0) {
				this.metricsClassCount++;
				prepareMetricsClassHandle(metricsClassHandle, metricsClassContext);
				addedMetricsClass(this, metricsClassHandle);
				return true;
			}
			// No slot was found, so a new array one larger is built. Every existing handle is
			// rehashed into it first, then the new handle.
			int nlength = length + 1;
			MetricsClassHandle[] nmetricsClassHandles = new MetricsClassHandle[nlength];
			for (int i = 0; i < length; i++) {
				addMetricsClassHandle0(metricsClassHandles[i], nmetricsClassHandles, nlength);
			}
			metricsClassHandles = nmetricsClassHandles;
			// The new array is assigned to the field only after it holds all existing handles.
			// Code that reads the field into a local then iterates either the old array or the
			// complete new one.
			this.metricsClassHandles = metricsClassHandles;
			length = nlength;
			addMetricsClassHandle0(metricsClassHandle, metricsClassHandles, length);
			// Drops the cached list view because it wraps the old array.
			this.metricsClassHandleList = null;
			this.metricsClassCount++;
			prepareMetricsClassHandle(metricsClassHandle, metricsClassContext);
			addedMetricsClass(this, metricsClassHandle);
			return true;
		}
	}

	/**
	 * Brings a newly registered handle in line with this handle's current conditional settings.
	 */
	private void prepareMetricsClassHandle(MetricsClassHandle metricsClassHandle, MetricsClassContext metricsClassContext) {
		updateMetricsClassHandle(metricsClassHandle, metricsClassContext);
	}

	/**
	 * For every method, sets the correlation conditional to the global default and copies the
	 * logging conditionals for the method and for each callee. The source of the logging values is
	 * the given context when one is passed, and otherwise this handle's own defaults.
	 */
	private void updateMetricsClassHandle(MetricsClassHandle metricsClassHandle, MetricsClassContext metricsClassContext) {
		int callee;
		int method;
		int calleeCount;
		int methodCount = getMethodCount();
		// The correlation setting is the same default for every method, with
		// ClientType.CONFIGURATION as its source.
		boolean defaultCorrelationConditional = MetricsClassHandle.getDefaultConditional(CalleeConditionalType.CORRELATION);
		// With a context, the logging values come from it instead of from the stored defaults.
		if (metricsClassContext != null) {
			for (method = 0; method < methodCount; method++) {
				metricsClassHandle.setConditionalEnabled(method, CalleeConditionalType.CORRELATION, defaultCorrelationConditional, ClientType.CONFIGURATION);
				metricsClassHandle.setRawConditional(method, CalleeConditionalType.LOGGING, metricsClassContext.getRawConditional(this, method, CalleeConditionalType.LOGGING));
				calleeCount = getCalleeCount(method);
				for (callee = 0; callee < calleeCount; callee++) {
					metricsClassHandle.setRawConditional(method, callee, CallerConditionalType.LOGGING, metricsClassContext.getRawConditional(this, method, callee, CallerConditionalType.LOGGING));
				}
			}
		} else {
			for (method = 0; method < methodCount; method++) {
				metricsClassHandle.setConditionalEnabled(method, CalleeConditionalType.CORRELATION, defaultCorrelationConditional, ClientType.CONFIGURATION);
				metricsClassHandle.setRawConditional(method, CalleeConditionalType.LOGGING, getRawDefaultCalleeConditional(method, CalleeConditionalType.LOGGING));
				calleeCount = getCalleeCount(method);
				for (callee = 0; callee < calleeCount; callee++) {
					metricsClassHandle.setRawConditional(method, callee, CallerConditionalType.LOGGING, getRawDefaultCallerConditional(method, callee, CallerConditionalType.LOGGING));
				}
			}
		}
	}

	/**
	 * Applies updateMetricsClassHandle to every registered handle. A failure on one handle is
	 * logged and does not stop the others.
	 */
	public void updateAllMetricsClasses(MetricsClassContext metricsClassContext) {
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				try {
					updateMetricsClassHandle(metricsClassHandle, metricsClassContext);
				} catch (Throwable throwable) {
					trace.log(TraceLevel.ERROR, this, "ignored", throwable);
				}
			}
		}
	}

	/**
	 * Looks up an equal handle by open addressing from the handle's hash code. It returns the slot
	 * index, or -1 when the array is empty, when an empty slot is reached, or after a full probe.
	 */
	private int getMetricsClassHandle0(MetricsClassHandle metricsClassHandle, MetricsClassHandle[] metricsClassHandles, int length) {
		if (length == 0) {
			return -1;
		}
		// The table size is the array length, which grows by one per insertion that did not fit.
		int bucketCount = length;
		int bucket = (metricsClassHandle.hashCode()) % bucketCount;
		if (bucket < 0) {
			bucket += bucketCount;
		}
		int depth = 0;
		while (depth < bucketCount) {
			MetricsClassHandle candidate = metricsClassHandles[bucket];
			// An empty slot ends the probe, as in open addressing.
			if (candidate == null) {
				return -1;
			}
			if (candidate.equals(metricsClassHandle)) {
				return bucket;
			}
			bucket = (bucket + 1) % bucketCount;
			depth++;
		}
		return -1;
	}

	/**
	 * Inserts into the first slot that is empty or whose handle has no metrics class, probing from
	 * the metrics class hash with wrap-around. It returns -1 for an empty array, a null handle, a
	 * handle without a metrics class, or when no slot is free.
	 */
	private int addMetricsClassHandle0(MetricsClassHandle metricsClassHandle, MetricsClassHandle[] metricsClassHandles, int length) {
		if (length == 0 || metricsClassHandle == null) {
			return -1;
		}
		Class metricsClass = metricsClassHandle.getMetricsClass();
		if (metricsClass == null) {
			return -1;
		}
		// For example, with 3 slots and a metrics class hash of -7, the bucket is -7 % 3 = -1,
		// shifted to 2, and the probe then visits 2, 0, 1.
		int bucketCount = length;
		int bucket = metricsClass.hashCode() % bucketCount;
		if (bucket < 0) {
			bucket += bucketCount;
		}
		int depth = 0;
		while (depth < bucketCount) {
			if (metricsClassHandles[bucket] == null) {
				metricsClassHandles[bucket] = metricsClassHandle;
				return bucket;
			}
			// A handle whose metrics class is now null is treated as a free slot and overwritten.
			if (metricsClassHandles[bucket].getMetricsClass() == null) {
				metricsClassHandles[bucket] = metricsClassHandle;
				return bucket;
			}
			bucket = (bucket + 1) % bucketCount;
			depth++;
		}
		return -1;
	}

	/**
	 * Unregisters a metrics class handle that was found by identity. When the count of registered
	 * metrics classes reaches zero, this handle's own release is queued through the handle manager
	 * instead of being done inline under the lock.
	 */
	void releaseMetricsClass(MetricsClassHandle metricsClassHandle) {
		if (metricsClassHandle == null) {
			trace.log(TraceLevel.WARNING, this, "null", metricsClassHandle);
			return;
		}
		synchronized (this.metricsClassHandleLock) {
			int length;
			MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
			length = metricsClassHandles != null ? metricsClassHandles.length : 0;
			int index = -1;
			// Matching is by reference, not equals, so only the exact registered instance is
			// found.
			for (int i = 0; index == -1 && i < length; i++) {
				if (metricsClassHandles[i] == metricsClassHandle) {
					index = i;
				}
			}
			if (index < 0) {
				trace.log(TraceLevel.WARNING, this, "metricsClassHandleNotFound", metricsClassHandle);
				return;
			}
			releasedMetricsClass(this, metricsClassHandle);
			// The count is decremented only for a handle actually found in the array.
			this.metricsClassCount--;
			if (this.metricsClassCount <= 0) {
				// The instance handle itself is released later by the handle manager.
				HandleManager.getInstance().releaseLater(new FutureRelease());
			}
		}
	}

	/**
	 * Deferred release job: detaches this handle from its class instance handle and logs the
	 * release.
	 */
	class FutureRelease implements ManagedReference {
		public void release() {
			InstrumentedClassInstanceHandle.this.classInstanceHandle.releaseInstrumentedClassInstanceHandle(InstrumentedClassInstanceHandle.this);
			releasedInstrumentedClassInstanceHandle(InstrumentedClassInstanceHandle.this);
		}
	}

	/**
	 * Lookup only. It never creates a metric and never counts an invocation.
	 */
	public CallCorrelationMetric getCallCorrelationMetric(int method, int callee, ClassHandle indirectCalleeClassHandle, int indirectCallee, CallType callType) {
		return getCallCorrelationMetric(method, callee, indirectCalleeClassHandle, indirectCallee, callType, false);
	}

	private static final CallCorrelationMetric[] theTable = new CallCorrelationMetric[13];

	/**
	 * Same lookup and insertion as getCallCorrelationMetric, and in addition increments the
	 * returned metric's invocation-count accumulator on every non-null return. It returns null for
	 * a negative callee, or when the metric is missing and add is false.
	 */
	public CallCorrelationMetric getCallCorrelationMetricAndPreInvoke(int method, int callee, ClassHandle indirectCalleeClassHandle, int indirectCallee, CallType callType, boolean add) {
		CallCorrelationMetric callCorrelationMetric;
		if (callee < 0) {
			return null;
		}
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		// The key mixes the indirect callee's class handle, the call type and the indirect method
		// index. Lookups for the same callee slot must use the same formula.
		int hashCode = (indirectCalleeClassHandle.hashCode ^ callType.hashCode) + indirectCallee;
		CallCorrelationMetric[] table = (CallCorrelationMetric[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_HASH_TABLE + calleeObjectOffset];
		int bucketCount = table != null ? table.length : 0;
		// First lookup without the lock, reading the table field once. It is null until the table
		// is built, and then the lookup returns null.
		callCorrelationMetric = getCallCorrelationMetric0(table, bucketCount, hashCode, indirectCalleeClassHandle, indirectCallee, callType);
		if (callCorrelationMetric != null) {
			callCorrelationMetric.accumulators[CalleeAccumulatorType.INVOCATION_COUNT.index]++;
			return callCorrelationMetric;
		}
		// Without add, a missing metric is not created.
		if (!add) {
			return null;
		}
		// Under the lock the table is read again and searched again, because another thread may
		// have inserted the same metric or rehashed since the first lookup.
		synchronized (calleeObjects) {
			table = (CallCorrelationMetric[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_HASH_TABLE + calleeObjectOffset];
			bucketCount = table != null ? table.length : 0;
			callCorrelationMetric = getCallCorrelationMetric0(table, bucketCount, hashCode, indirectCalleeClassHandle, indirectCallee, callType);
			if (callCorrelationMetric != null) {
				callCorrelationMetric.accumulators[CalleeAccumulatorType.INVOCATION_COUNT.index]++;
				return callCorrelationMetric;
			}
			// Add the new call correlation metric.
			CallCorrelationMetric lastCallCorrelationMetric = (CallCorrelationMetric)calleeObjects[CALLEE_OBJECT_LAST_CALL_CORRELATION_METRIC + calleeObjectOffset];
			// The new metric points to the previous head, so the chain is a newest-first list of
			// all metrics for this callee. That list is what iteration, rolling and rehashing
			// walk.
			callCorrelationMetric = new CallCorrelationMetric(indirectCalleeClassHandle, indirectCallee, callType, lastCallCorrelationMetric);
			calleeObjects[CALLEE_OBJECT_LAST_CALL_CORRELATION_METRIC + calleeObjectOffset] = callCorrelationMetric;
			((int[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset])[0]++;
			// Returns -1 when the table is null or has no empty bucket. That is the case that
			// triggers the rebuild below.
			int index = addCallCorrelationMetric0(table, bucketCount, hashCode, callCorrelationMetric);
			if (index >= 0) {
				callCorrelationMetric.accumulators[CalleeAccumulatorType.INVOCATION_COUNT.index]++;
				return callCorrelationMetric;
			}
			// Rehash if necessary.
			int count = ((int[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset])[0];
			// Rebuilds from the chain, which already includes the new metric, with a prime bucket
			// count of at least count + 1.
			rehashCallCorrelationMetricHashTable(calleeObjects, calleeObjectOffset, count + 1);
			table = (CallCorrelationMetric[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_HASH_TABLE + calleeObjectOffset];
			bucketCount = table != null ? table.length : 0;
			index = addCallCorrelationMetric0(table, bucketCount, hashCode, callCorrelationMetric);
			if (index < 0) {
				trace.log(TraceLevel.ERROR, this, "hash_failed", new Object[] { new Integer(hashCode), new Integer(bucketCount) });
			}
			// The invocation is counted even if the insertion after the rebuild failed and was
			// logged.
			callCorrelationMetric.accumulators[CalleeAccumulatorType.INVOCATION_COUNT.index]++;
			return callCorrelationMetric;
		}
	}

	/**
	 * Finds or creates the correlation metric for an indirect callee reached through one direct
	 * callee slot of a method. Creation happens only when add is true and under the callee objects
	 * lock.
	 */
	public CallCorrelationMetric getCallCorrelationMetric(int method, int callee, ClassHandle indirectCalleeClassHandle, int indirectCallee, CallType callType, boolean add) {
		CallCorrelationMetric callCorrelationMetric;
		if (callee < 0) {
			return null;
		}
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		int hashCode = (indirectCalleeClassHandle.hashCode ^ callType.hashCode) + indirectCallee;
		CallCorrelationMetric[] table = (CallCorrelationMetric[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_HASH_TABLE + calleeObjectOffset];
		int bucketCount = table != null ? table.length : 0;
		callCorrelationMetric = getCallCorrelationMetric0(table, bucketCount, hashCode, indirectCalleeClassHandle, indirectCallee, callType);
		if (callCorrelationMetric != null) {
			return callCorrelationMetric;
		}
		if (!add) {
			return null;
		}
		synchronized (calleeObjects) {
			table = (CallCorrelationMetric[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_HASH_TABLE + calleeObjectOffset];
			bucketCount = table != null ? table.length : 0;
			callCorrelationMetric = getCallCorrelationMetric0(table, bucketCount, hashCode, indirectCalleeClassHandle, indirectCallee, callType);
			if (callCorrelationMetric != null) {
				return callCorrelationMetric;
			}
			// Add the new call correlation metric.
			CallCorrelationMetric lastCallCorrelationMetric = (CallCorrelationMetric)calleeObjects[CALLEE_OBJECT_LAST_CALL_CORRELATION_METRIC + calleeObjectOffset];
			callCorrelationMetric = new CallCorrelationMetric(indirectCalleeClassHandle, indirectCallee, callType, lastCallCorrelationMetric);
			calleeObjects[CALLEE_OBJECT_LAST_CALL_CORRELATION_METRIC + calleeObjectOffset] = callCorrelationMetric;
			((int[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset])[0]++;
			int index = addCallCorrelationMetric0(table, bucketCount, hashCode, callCorrelationMetric);
			if (index >= 0) {
				return callCorrelationMetric;
			}
			// Rehash if necessary.
			int count = ((int[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset])[0];
			rehashCallCorrelationMetricHashTable(calleeObjects, calleeObjectOffset, count + 1);
			table = (CallCorrelationMetric[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_HASH_TABLE + calleeObjectOffset];
			bucketCount = table != null ? table.length : 0;
			index = addCallCorrelationMetric0(table, bucketCount, hashCode, callCorrelationMetric);
			if (index < 0) {
				trace.log(TraceLevel.ERROR, this, "hash_failed", new Object[] { new Integer(hashCode), new Integer(bucketCount) });
			}
			return callCorrelationMetric;
		}
	}

	/**
	 * Searches from the key's bucket up to the end of the table, then continues from bucket 0 up
	 * to the starting bucket, stopping at the first empty bucket. Matching compares class handle,
	 * method and call type by identity. For example, with 7 buckets and a hash of -9, the start is
	 * -9 % 7 = -2, shifted to 5, so it visits 5 and 6, then 0 to 4.
	 */
	private final CallCorrelationMetric getCallCorrelationMetric0(CallCorrelationMetric[] table, int bucketCount, int hashCode, ClassHandle indirectCalleeClassHandle, int indirectCallee, CallType callType) {
		if (table == null) {
			return null;
		}
		int bucket = hashCode % bucketCount;
		if (bucket < 0) {
			bucket += bucketCount;
		}
		// n is the number of buckets from the start to the end of the table. The second loop
		// covers the remaining bucketCount - n buckets.
		int n = bucketCount - bucket;
		int depth = 0;
		while (depth < n) {
			CallCorrelationMetric candidate = table[bucket];
			if (candidate == null) {
				return null;
			} else {
				// Class handles are compared by reference, so a metric matches only the same
				// handle instance.
				if (candidate.classHandle != indirectCalleeClassHandle) {
					bucket += (1);
				} else if (candidate.method != indirectCallee) {
					bucket += (1);
				} else if (candidate.callType != callType) {
					bucket += (1);
				} else {
					return candidate;
				}
			}
			depth++;
		}
		// Continue the probe from the start of the table.
		bucket = 0;
		depth = 0;
		// The wrapped part of the probe, from bucket 0 up to just before the starting bucket.
		while (depth < bucketCount - n) {
			CallCorrelationMetric candidate = table[bucket];
			if (candidate == null) {
				return null;
			} else {
				if (candidate.classHandle != indirectCalleeClassHandle) {
					bucket += (1);
				} else if (candidate.method != indirectCallee) {
					bucket += (1);
				} else if (candidate.callType != callType) {
					bucket += (1);
				} else {
					return candidate;
				}
			}
			depth++;
		}
		return null;
	}

	/**
	 * Puts the metric into the first empty bucket at or after its hash bucket, with wrap-around.
	 * It returns the bucket index, or -1 when the table is null or full.
	 */
	private int addCallCorrelationMetric0(CallCorrelationMetric[] table, int bucketCount, int hashCode, CallCorrelationMetric callCorrelationMetric) {
		if (table == null) {
			return -1;
		}
		int bucket = hashCode % bucketCount;
		if (bucket < 0) {
			bucket += bucketCount;
		}
		int depth = 0;
		while (depth < bucketCount) {
			CallCorrelationMetric candidate = table[bucket];
			if (candidate == null) {
				table[bucket] = callCorrelationMetric;
				return bucket;
			}
			bucket = (bucket + 1) % bucketCount;
			depth++;
		}
		return -1;
	}

	/**
	 * Replaces the callee's correlation table with a new one that holds every metric on the chain.
	 */
	private void rehashCallCorrelationMetricHashTable(Object[] calleeObjects, int calleeObjectOffset, int count) {
		// The bucket count comes from Primes.getCeilingPrime for the requested count.
		int bucketCount = Primes.getCeilingPrime(count);
		CallCorrelationMetric[] table = new CallCorrelationMetric[bucketCount];
		// Walks the chain from the newest metric back to the oldest and hashes each one with its
		// own hashCode.
		for (CallCorrelationMetric current = (CallCorrelationMetric)calleeObjects[CALLEE_OBJECT_LAST_CALL_CORRELATION_METRIC + calleeObjectOffset]; current != null; current = current.getPreviousCallCorrelationMetric()) {
			int hashCode = current.hashCode();
			addCallCorrelationMetric0(table, bucketCount, hashCode, current);
		}
		calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_HASH_TABLE + calleeObjectOffset] = table;
	}

	/**
	 * Read-only collection over one snapshot of a correlation chain. The size is the count
	 * captured with the head, not a count of the walked nodes.
	 */
	private static final class CallCorrelationMetricCollection extends AbstractCollection {
		CallCorrelationMetricCollection(CallCorrelationMetric head, int size) {
			this.head = head;
			this.size = size;
		}

		private final CallCorrelationMetric head;
		private final int size;

		public int size() {
			return this.size;
		}

		public Iterator iterator() {
			return new CallCorrelationMetricIterator(this.head);
		}
	}

	/**
	 * Walks the chain from the captured head through each metric's previous link. remove is not
	 * supported.
	 */
	private static final class CallCorrelationMetricIterator implements Iterator {
		CallCorrelationMetricIterator(CallCorrelationMetric head) {
			this.current = head;
		}

		private CallCorrelationMetric current;

		public boolean hasNext() {
			return this.current != null;
		}

		/**
		 * Returns null once the chain is exhausted instead of throwing, and leaves the position at
		 * the end.
		 */
		public Object next() {
			Object result = this.current;
			if (this.current != null) {
				this.current = this.current.getPreviousCallCorrelationMetric();
			}
			return result;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Exposes the lock held by sampling, rolling and snapshot writing, so callers in this package
	 * can group several operations under it.
	 */
	Object getSampleLock() {
		return this.sampleLock;
	}

	/**
	 * Asks every registered metrics class to sample the method into the given arrays under the
	 * sample lock. A failing handle is logged and skipped.
	 */
	void sample(int method, long[] changeInAccumulators, long[] accumulated) {
		synchronized (this.sampleLock) {
			MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
			int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
			for (int i = 0; i < length; i++) {
				MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
				if (metricsClassHandle != null) {
					try {
						metricsClassHandle.sample(method, changeInAccumulators, accumulated);
					} catch (Throwable throwable) {
						trace.log(TraceLevel.ERROR, this, "ignored", throwable);
					}
				}
			}
		}
	}

	/**
	 * Under the sample lock, rolls the accumulators of every metrics class handle and of every
	 * correlation metric on every callee chain of every method.
	 */
	void rollAccumulators() {
		synchronized (this.sampleLock) {
			MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
			int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
			for (int i = 0; i < length; i++) {
				MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
				if (metricsClassHandle != null) {
					metricsClassHandle.rollAccumulators();
				}
			}
			int methodCount = getMethodCount();
			for (int method = 0, methodObjectOffset = 0; method < methodCount; method++, methodObjectOffset += METHOD_OBJECTS_LENGTH) {
				Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
				int calleeCount = getCalleeCount(method);
				for (int callee = 0, calleeObjectOffset = 0; callee < calleeCount; callee++, calleeObjectOffset += CALLEE_OBJECTS_LENGTH) {
					// Chains are walked without the callee lock. New metrics are added as new
					// heads, so this walk does not see metrics added after the head was read.
					for (CallCorrelationMetric last = (CallCorrelationMetric)calleeObjects[CALLEE_OBJECT_LAST_CALL_CORRELATION_METRIC + calleeObjectOffset]; last != null; last = last.getPreviousCallCorrelationMetric()) {
						last.rollAccumulators();
					}
				}
			}
		}
	}

	/**
	 * Applies a caller instrumentation by writing its bit value into the first packed short of the
	 * callee it names, at its own bit offset and mask. A logger descriptor, if present, is stored
	 * as an index in the second packed short. It always returns true.
	 */
	public boolean addCallerInstrumentation(int method, Caller instrumentation) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		int callee = instrumentation.getCallee();
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int calleeShortOffset = callee * CALLEE_SHORTS_LENGTH;
		set(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset, instrumentation.getBitOffset(), instrumentation.getBitMask(), instrumentation.getBitValue());
		LoggerDescriptor loggerDescriptor = instrumentation.getLoggerDescriptor();
		if (loggerDescriptor != null) {
			setLoggerDescriptor(method, callee, loggerDescriptor);
		}
		return true;
	}

	/**
	 * Offset 1 is the same slot as CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0, the short that also
	 * holds the call type in its low four bits.
	 */
	public int getPackedCallerInstrumentationBits(int method, int callee, int bitOffset, int mask) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int calleeShortOffset = callee * CALLEE_SHORTS_LENGTH;
		// Returns the requested field shifted down to bit 0.
		return get(calleeShorts, 1 + calleeShortOffset, bitOffset, mask);
	}

	/**
	 * Writes into the same first packed short. Writing into bits 0 to 3 would change the stored
	 * call type.
	 */
	public void setPackedCallerInstrumentationBits(int method, int callee, int bitOffset, int mask, int bits) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int calleeShortOffset = callee * CALLEE_SHORTS_LENGTH;
		set(calleeShorts, 1 + calleeShortOffset, bitOffset, mask, bits);
	}


	/**
	 * The second packed short holds a 16-bit index into the logger descriptor manager, read
	 * unsigned as 0 to 65535.
	 */
	public LoggerDescriptor getLoggerDescriptor(int method, int callee) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int calleeShortOffset = callee * CALLEE_SHORTS_LENGTH;
		return LoggerDescriptorManager.getInstance().get(get(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET1 + calleeShortOffset, 0, 0xFFFF));
	}

	/**
	 * Stores the manager's index for the descriptor in the full 16 bits of the second packed
	 * short.
	 */
	public void setLoggerDescriptor(int method, int callee, LoggerDescriptor loggerDescriptor) {
		int methodObjectOffset = method * METHOD_OBJECTS_LENGTH;
		int calleeObjectOffset = callee * CALLEE_OBJECTS_LENGTH;
		short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
		int calleeShortOffset = callee * CALLEE_SHORTS_LENGTH;
		set(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET1 + calleeShortOffset, 0, 0xFFFF, LoggerDescriptorManager.getInstance().indexOf(loggerDescriptor));
	}

	/**
	 * The text form is the dump of the wrapped class instance handle.
	 */
	public String toString() {
		StringBufferWriter out = new StringBufferWriter();
		dumpOn(out, "");
		return out.toString();
	}

	public String toString(StringBuffer stringBuffer, String indent) {
		StringBufferWriter out = new StringBufferWriter(stringBuffer);
		dumpOn(out, indent);
		return out.toString();
	}

	public void dumpOn(PrintWriter out) {
		dumpOn(out, "");
	}

	/**
	 * All dumping is delegated to the class instance handle.
	 */
	public void dumpOn(PrintWriter out, String indent) {
		this.classInstanceHandle.dumpOn(out, indent);
	}

	/**
	 * Block sizes come from the number of values in each enumeration. Adding a value to one of
	 * these types changes every offset computed from them.
	 */
	private static final int CALLEE_ACCUMULATORS_LENGTH = CalleeAccumulatorType.getValues().size();
	private static final int CALLER_ACCUMULATORS_LENGTH = CallerAccumulatorType.getValues().size();
	private static final int CALLEE_CONDITIONALS_LENGTH = CalleeConditionalType.getValues().size();
	private static final int CALLER_CONDITIONALS_LENGTH = CallerConditionalType.getValues().size();

	/**
	 * Slot positions inside each method's block of METHOD_OBJECTS_LENGTH entries in methodObjects.
	 */
	private static final int METHOD_OBJECT_ACCUMULATED = 0;
	private static final int METHOD_OBJECT_CALLEE_OBJECTS = 1;
	private static final int METHOD_OBJECT_CALLEE_SHORTS = 2;
	private static final int METHOD_OBJECT_CALLEE_HASH_TABLE = 3;
	private static final int METHOD_OBJECT_INSTRUMENTATION_SET = 4;
	private static final int METHOD_OBJECT_DEFAULT_CONDITIONALS = 5;
	private static final int METHOD_OBJECTS_LENGTH = 6;

	/**
	 * Slot positions inside each method's block of METHOD_SHORTS_LENGTH entries in methodShorts.
	 */
	private static final int METHOD_SHORT_CALLEE_COUNT = 0;
	private static final int METHOD_SHORT_INSTRUCTION_COUNT = 1;
	private static final int METHOD_SHORT_BRANCH_INSTRUCTION_COUNT = 2;
	private static final int METHOD_SHORT_BACKWARD_BRANCH_INSTRUCTION_COUNT = 3;
	private static final int METHOD_SHORT_INVOKE_INSTRUCTION_COUNT = 4;
	private static final int METHOD_SHORT_MONITOR_ENTER_INSTRUCTION_COUNT = 5;
	private static final int METHOD_SHORTS_LENGTH = 6;

	/**
	 * Slot positions inside each callee's block of the method's callee objects array: class
	 * handle, newest correlation metric, one-element count array and correlation hash table.
	 */
	private static final int CALLEE_OBJECT_CLASS_HANDLE = 0;
	private static final int CALLEE_OBJECT_LAST_CALL_CORRELATION_METRIC = 1;
	private static final int CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT = 2;
	private static final int CALLEE_OBJECT_CALL_CORRELATION_HASH_TABLE = 3;
	private static final int CALLEE_OBJECTS_LENGTH = 4;

	/**
	 * Slot positions inside each callee's block of the method's callee shorts array: method index
	 * in the class handle, first packed short and second packed short.
	 */
	private static final int CALLEE_SHORT_METHOD_IN_CLASS_HANDLE = 0;
	private static final int CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 = 1;
	private static final int CALLEE_SHORT_PACKED_INSTRUMENTATION_SET1 = 2;
	private static final int CALLEE_SHORTS_LENGTH = 3;

	/**
	 * Identity of this handle for equals and hashCode, and the source of method names, signatures
	 * and counts.
	 */
	private final ClassInstanceHandle classInstanceHandle;
	private final boolean bootstrapClass;
	/**
	 * Flat per-method storage, with the layout given by the METHOD_OBJECT constants.
	 */
	private final Object[] methodObjects;
	private final short[] methodShorts;
	/**
	 * Set from outside through the setters and carried through serialization. This class never
	 * computes them.
	 */
	private int lengthBeforeInstrumentation;
	private int lengthAfterInstrumentation;
	
	/**
	 * Open-addressed array of registered metrics class handles. Empty slots are null, and the
	 * array is replaced whole when it grows.
	 */
	private MetricsClassHandle[] metricsClassHandles;
	/**
	 * Guards adding and releasing metrics class handles.
	 */
	private final Object metricsClassHandleLock = new Object() {};
	/**
	 * Cached unmodifiable view of the handles array, rebuilt lazily after the array is replaced.
	 */
	private List metricsClassHandleList;
	private final Object sampleLock = new Object() {};
	/**
	 * Number of registered metrics classes. Reaching zero on release queues this handle's own
	 * release.
	 */
	private int metricsClassCount;

	private static final Trace trace = Trace.getInstance(InstrumentedClassInstanceHandle.class);

	static final void addedMetricsClass(InstrumentedClassInstanceHandle instrumentedClassInstanceHandle, MetricsClassHandle metricsClassHandle) {
		trace.log(TraceLevel.DEBUG, instrumentedClassInstanceHandle, "addedMetricsClass", metricsClassHandle);
	}

	static final void releasedMetricsClass(InstrumentedClassInstanceHandle instrumentedClassInstanceHandle, MetricsClassHandle metricsClassHandle) {
		trace.log(TraceLevel.DEBUG, instrumentedClassInstanceHandle, "releasedMetricsClass", metricsClassHandle);
	}

	static final void releasedInstrumentedClassInstanceHandle(InstrumentedClassInstanceHandle instrumentedClassInstanceHandle) {
		trace.log(TraceLevel.DEBUG, instrumentedClassInstanceHandle, "releasedInstrumentedClassInstanceHandle");
	}

	/**
	 * Drops all call-correlation data for every callee and clears the metrics of every registered
	 * handle. With the tables null, the next insertion finds no room, which triggers a rebuild.
	 */
	void clear() {
		int methodCount = getMethodCount();
		for (int method = 0, methodObjectOffset = 0, methodShortOffset = 0; method < methodCount; method++, methodObjectOffset += METHOD_OBJECTS_LENGTH, methodShortOffset += METHOD_SHORTS_LENGTH) {
			int calleeCount = this.methodShorts[METHOD_SHORT_CALLEE_COUNT + methodShortOffset] & 0xFFFF;
			Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
			for (int callee = 0, calleeObjectOffset = 0; callee < calleeCount; callee++, calleeObjectOffset += CALLEE_OBJECTS_LENGTH) {
				calleeObjects[CALLEE_OBJECT_LAST_CALL_CORRELATION_METRIC + calleeObjectOffset] = null;
				((int[])calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset])[0] = 0;
				// A null table makes lookups return null until the next insertion rebuilds the
				// table from the chain.
				calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_HASH_TABLE + calleeObjectOffset] = null;
			}
		}
		MetricsClassHandle[] metricsClassHandles = this.metricsClassHandles;
		int length = metricsClassHandles != null ? metricsClassHandles.length : 0;
		for (int i = 0; i < length; i++) {
			final MetricsClassHandle metricsClassHandle = metricsClassHandles[i];
			if (metricsClassHandle != null) {
				metricsClassHandle.clearMetrics();
			}
		}
	}

	/**
	 * Serialized form of an instrumented class instance handle. It records callees by class,
	 * method and signature names, so handles are resolved again on read. It also carries a version
	 * header, and a replacement flag that decides whether reading yields this object or a live
	 * handle.
	 */
	static class SerialData implements Externalizable {
		private static final long serialVersionUID = 1L;

		public SerialData() {
		}

		/**
		 * Takes the source handle's arrays by reference, not as copies, and wraps its class
		 * instance handle in its own serial form when there is one.
		 */
		SerialData(InstrumentedClassInstanceHandle instrumentedClassInstanceHandle, boolean replacement) {
			this.replacement = replacement;
			if (instrumentedClassInstanceHandle.classInstanceHandle != null) {
				this.classInstanceHandle = new ClassInstanceHandle.SerialData(instrumentedClassInstanceHandle.classInstanceHandle, false);
			}
			this.bootstrapClass = instrumentedClassInstanceHandle.bootstrapClass;
			this.methodCount = instrumentedClassInstanceHandle.getMethodCount();
			// Shared with the source handle, so the serialized form reflects that handle's state
			// at write time.
			this.methodObjects = instrumentedClassInstanceHandle.methodObjects;
			this.methodShorts = instrumentedClassInstanceHandle.methodShorts;
			this.lengthBeforeInstrumentation = instrumentedClassInstanceHandle.lengthBeforeInstrumentation;
			this.lengthAfterInstrumentation = instrumentedClassInstanceHandle.lengthAfterInstrumentation;
		}

		/**
		 * Uses an already built serial form of the class instance handle instead of creating a new
		 * one.
		 */
		SerialData(InstrumentedClassInstanceHandle instrumentedClassInstanceHandle, ClassInstanceHandle.SerialData classInstanceHandle, boolean replacement) {
			this.classInstanceHandle = classInstanceHandle;
			this.replacement = replacement;
			this.bootstrapClass = instrumentedClassInstanceHandle.bootstrapClass;
			this.methodCount = instrumentedClassInstanceHandle.getMethodCount();
			this.methodObjects = instrumentedClassInstanceHandle.methodObjects;
			this.methodShorts = instrumentedClassInstanceHandle.methodShorts;
			this.lengthBeforeInstrumentation = instrumentedClassInstanceHandle.lengthBeforeInstrumentation;
			this.lengthAfterInstrumentation = instrumentedClassInstanceHandle.lengthAfterInstrumentation;
		}

		/**
		 * Returns null when there is no class instance data or it cannot be resolved. Otherwise
		 * the resolved class instance handle loads the instrumented handle from this data.
		 */
		public InstrumentedClassInstanceHandle resolveInstrumentedClassInstanceHandle() {
			if (this.classInstanceHandle == null) {
				return null;
			}
			ClassInstanceHandle classInstanceHandle = this.classInstanceHandle.resolveClassInstanceHandle();
			if (classInstanceHandle == null) {
				return null;
			}
			return classInstanceHandle.loadInstrumentedClassInstanceHandle(this);
		}

		/**
		 * Reads the layout written by writeExternal. Callee handles are resolved by name and
		 * created if missing. Accumulators start at zero, and the lookup and correlation tables
		 * are left for the handle constructor to build.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			HandleManager handleManager = HandleManager.getInstance();
			// The versioned layout starts with a -1 byte. In the older layout this first byte is
			// the replacement boolean, so a nonzero value means replacement.
			byte sentinel = in.readByte();
			if (sentinel == -1) {
				this.version = in.readInt();
				this.replacement = in.readBoolean();
			} else {
				this.version = 0;
				// Streams in the older layout keep version 0, so writing this object again
				// produces the older layout.
				this.replacement = sentinel == 0 ? false : true;
			}
			this.classInstanceHandle = (ClassInstanceHandle.SerialData)in.readObject();
			this.bootstrapClass = in.readBoolean();
			this.methodCount = in.readInt();
			// Arrays are sized from the method count in the stream, not from the resolved class.
			this.methodObjects = new Object[this.methodCount * METHOD_OBJECTS_LENGTH];
			this.methodShorts = new short[this.methodCount * METHOD_SHORTS_LENGTH];
			for (int method = 0, methodObjectOffset = 0, methodShortOffset = 0; method < this.methodCount; method++, methodObjectOffset += METHOD_OBJECTS_LENGTH, methodShortOffset += METHOD_SHORTS_LENGTH) {
				this.methodObjects[METHOD_OBJECT_INSTRUMENTATION_SET + methodObjectOffset] = (byte[])in.readObject();
				this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset] = (byte[])in.readObject();
				int calleeCount = in.readInt();
				Object[] calleeObjects = new Object[calleeCount * CALLEE_OBJECTS_LENGTH];
				short[] calleeShorts = new short[calleeCount * CALLEE_SHORTS_LENGTH];
				for (int callee = 0, calleeObjectOffset = 0, calleeShortOffset = 0; callee < calleeCount; callee++, calleeObjectOffset += CALLEE_OBJECTS_LENGTH, calleeShortOffset += CALLEE_SHORTS_LENGTH) {
					String classNameOfCallee = in.readUTF();
					String methodNameOfCallee = in.readUTF();
					String signatureOfCallee = in.readUTF();
					// Handles and the method index are obtained with the create flag, so a callee
					// unknown to the handle manager gets a new entry instead of failing.
					ClassHandle classHandleOfCallee = handleManager.getClassHandle(classNameOfCallee, true);
					int methodInClassHandle = classHandleOfCallee.getMethod(methodNameOfCallee, signatureOfCallee, true);
					CallType callType;
					calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset] = classHandleOfCallee;
					callType = (CallType)in.readObject();
					calleeObjects[CALLEE_OBJECT_CALL_CORRELATION_METRIC_COUNT + calleeObjectOffset] = new int[1];
					calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] = (short)methodInClassHandle;
					set(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset, 0, 0xF, callType.tag);
					// Version 2 also carries the whole first packed short, which replaces the call
					// type bits just set, and the logger descriptor, stored as its manager index.
					if (this.version == 2) {
						calleeShorts[CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset] = in.readShort();
						LoggerDescriptor loggerDescriptor = (LoggerDescriptor)in.readObject();
						set(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET1 + calleeShortOffset, 0, 0xFFFF, LoggerDescriptorManager.getInstance().indexOf(loggerDescriptor));
					}
				}
				// Accumulators are not serialized. Each method gets a zeroed array of the layout
				// size for its callee count.
				this.methodObjects[METHOD_OBJECT_ACCUMULATED + methodObjectOffset] = new long[CALLEE_ACCUMULATORS_LENGTH + CALLER_ACCUMULATORS_LENGTH * calleeCount];
				this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset] = calleeObjects;
				this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset] = calleeShorts;
				// Zero-filled, meaning empty, until prepareCalleeHashTables fills it.
				this.methodObjects[METHOD_OBJECT_CALLEE_HASH_TABLE + methodObjectOffset] = new int[calleeCount];
				this.methodShorts[METHOD_SHORT_CALLEE_COUNT + methodShortOffset] = (short)calleeCount;
				this.methodShorts[METHOD_SHORT_INSTRUCTION_COUNT + methodShortOffset] = in.readShort();
				this.methodShorts[METHOD_SHORT_BRANCH_INSTRUCTION_COUNT + methodShortOffset] = in.readShort();
				this.methodShorts[METHOD_SHORT_BACKWARD_BRANCH_INSTRUCTION_COUNT + methodShortOffset] = in.readShort();
				this.methodShorts[METHOD_SHORT_INVOKE_INSTRUCTION_COUNT + methodShortOffset] = in.readShort();
				this.methodShorts[METHOD_SHORT_MONITOR_ENTER_INSTRUCTION_COUNT + methodShortOffset] = in.readShort();
			}
			// The two length values are written last, after all method records.
			this.lengthBeforeInstrumentation = in.readInt();
			this.lengthAfterInstrumentation = in.readInt();
		}

		/**
		 * Resolves to a live handle only when the replacement flag is set. Otherwise the serial
		 * form itself is returned to the caller.
		 */
		private Object readResolve() throws ObjectStreamException {
			if (this.replacement == false) {
				return this;
			} else {
				return resolveInstrumentedClassInstanceHandle();
			}
		}

		/**
		 * Writes the fields in the exact order that readExternal reads them. The version header is
		 * written only when version is positive.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			// The -1 byte tells readExternal that a version number and a boolean follow, rather
			// than the boolean alone.
			if (this.version > 0) {
				out.writeByte(-1);
				out.writeInt(this.version);
			}
			// In the older layout without a header, this boolean is the first byte and serves as
			// the marker that readExternal checks.
			out.writeBoolean(this.replacement);
			out.writeObject(this.classInstanceHandle);
			out.writeBoolean(this.bootstrapClass);
			out.writeInt(this.methodCount);
			for (int method = 0, methodObjectOffset = 0, methodShortOffset = 0; method < this.methodCount; method++, methodObjectOffset += METHOD_OBJECTS_LENGTH, methodShortOffset += METHOD_SHORTS_LENGTH) {
				out.writeObject(this.methodObjects[METHOD_OBJECT_INSTRUMENTATION_SET + methodObjectOffset]);
				out.writeObject(this.methodObjects[METHOD_OBJECT_DEFAULT_CONDITIONALS + methodObjectOffset]);
				int calleeCount = this.methodShorts[METHOD_SHORT_CALLEE_COUNT + methodShortOffset] & 0xFFFF;
				out.writeInt(calleeCount);
				Object[] calleeObjects = (Object[])this.methodObjects[METHOD_OBJECT_CALLEE_OBJECTS + methodObjectOffset];
				short[] calleeShorts = (short[])this.methodObjects[METHOD_OBJECT_CALLEE_SHORTS + methodObjectOffset];
				for (int callee = 0, calleeObjectOffset = 0, calleeShortOffset = 0; callee < calleeCount; callee++, calleeObjectOffset += CALLEE_OBJECTS_LENGTH, calleeShortOffset += CALLEE_SHORTS_LENGTH) {
					ClassHandle classHandleOfCallee = (ClassHandle)calleeObjects[CALLEE_OBJECT_CLASS_HANDLE + calleeObjectOffset];
					int methodInClassHandle = calleeShorts[CALLEE_SHORT_METHOD_IN_CLASS_HANDLE + calleeShortOffset] & 0xFFFF;
					out.writeUTF(classHandleOfCallee.getClassName());
					out.writeUTF(classHandleOfCallee.getMethodName(methodInClassHandle));
					out.writeUTF(classHandleOfCallee.getSignature(methodInClassHandle));
					out.writeObject(CallType.findByTag(get(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset, 0, 0xF)));
					// Must match the version 2 branch in readExternal, or every field after it
					// would be misread.
					if (this.version == 2) {
						out.writeShort(calleeShorts[CALLEE_SHORT_PACKED_INSTRUMENTATION_SET0 + calleeShortOffset]);
						out.writeObject(LoggerDescriptorManager.getInstance().get(get(calleeShorts, CALLEE_SHORT_PACKED_INSTRUMENTATION_SET1 + calleeShortOffset, 0, 0xFFFF)));
					}
				}
				out.writeShort(this.methodShorts[METHOD_SHORT_INSTRUCTION_COUNT + methodShortOffset]);
				out.writeShort(this.methodShorts[METHOD_SHORT_BRANCH_INSTRUCTION_COUNT + methodShortOffset]);
				out.writeShort(this.methodShorts[METHOD_SHORT_BACKWARD_BRANCH_INSTRUCTION_COUNT + methodShortOffset]);
				out.writeShort(this.methodShorts[METHOD_SHORT_INVOKE_INSTRUCTION_COUNT + methodShortOffset]);
				out.writeShort(this.methodShorts[METHOD_SHORT_MONITOR_ENTER_INSTRUCTION_COUNT + methodShortOffset]);
			}
			out.writeInt(this.lengthBeforeInstrumentation);
			out.writeInt(this.lengthAfterInstrumentation);
		}

		/**
		 * New serial forms are written in layout version 2. readExternal overwrites this with the
		 * version found in the stream.
		 */
		private int version = 2;
		private boolean replacement;
		private ClassInstanceHandle.SerialData classInstanceHandle;
		private boolean bootstrapClass;
		private int methodCount;
		private Object[] methodObjects;
		private short[] methodShorts;
		private int lengthBeforeInstrumentation;
		private int lengthAfterInstrumentation;
	}
}
