/*
 * Builds, from parsed class bytecode, a compact record of one loaded class: its access flags, its
 * resolved superclass and interface handles, and for each kept method a pair of 16-bit values (an
 * index into the shared ClassHandle name and signature tables, plus the method's modifiers with
 * two extra synthetic bits). An open-addressing hash table finds a method by name and signature.
 * An instrumented handle can be attached; its metrics classes and conditionals are carried over
 * when it is replaced, and the ClassHandle is told to pin or unpin this handle as instrumentation
 * comes and goes. Uninstrumented handles age through a two-phase purge, prepareToPurge then purge,
 * governed by a configurable maximum age and ancestor retention. Java serialization swaps the
 * handle for a SerialData that also writes method names and signatures, so method indices can be
 * re-resolved on reading.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;
import com.sydalia.javaperf.util.Primes;
import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.SystemConfiguration;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 *
 * This object represents definition info for a Java class. This includes the class 
 * modifiers, superclass, interfaces and methods. The info comes from parsing the class's bytecode.
 *
 */
public final class ClassInstanceHandle implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * This flag denotes that a method has been declared synthetic by the compiler.
     */
    private static final int EXT_SYNTHETIC = 1 << 14;

    /**
     * This flag denotes a synthetic method that invokes a native method
     * declared in the same class.
     */
    private static final int EXT_SYNTHETIC_NATIVE_CALLER = 1 << 15;

    /**
     * Offset-0, index into classHandle method name/signature arrays.
     */
    private static final int METHOD_SHORT_METHOD_IN_CLASS_HANDLE = 0;
    
    /**
     * Offset-1, this method's modifier bitmap.
     */
    private static final int METHOD_SHORT_MODIFIERS = 1;
    
    /**
     * The number of short elements required to identify a single method.
     */
    private static final int METHOD_SHORTS_LENGTH = 2;
    
    /**
     * Hash of the bytecode the handle was built from, or of the serialized value; together with
     * classHandle it defines equality, and it is returned by both hashCode and getClassHashCode.
     */
    private final int hashCode;
    
    /**
     * Shared per-class table of method names and signatures; methodShorts stores indices into it
     * rather than strings, and the pin, purge and release calls go to it.
     */
    private final ClassHandle classHandle;

    /**
     * Neither the parsing nor the deserializing constructor assigns this; setClassLoaderHandle is
     * the only code here that sets it.
     */
    private ClassLoaderHandle classLoaderHandle;
    
    /**
     * Class access flags as read from the bytecode, tested with java.lang.reflect.Modifier by the
     * class-level is* methods.
     */
    private final int modifiers;

    /**
     * Null for interfaces and whenever the loader handle cannot resolve the superclass name.
     */
    private final ClassInstanceHandle superclass;
    
    /**
     * Holds only the interfaces that resolved, so its length can be below the count declared in
     * the bytecode; SerialData shares this same array when writing.
     */
    private final ClassInstanceHandle[] interfaces;
    /**
     * Read-only List view over the interfaces array, handed out by getInterfaces; it is transient,
     * and the SerialData constructor rebuilds it from the interfaces array.
     */
    private final transient List interfaceList;
    
    /**
     * Bytecode length as reported by ByteCode.getLength, carried through serialization unchanged.
     */
    private final int length;

    /**
     * Number of methods kept after generated-name methods are dropped; methodShorts holds twice
     * this many entries.
     */
    private final int methodCount;

    /** 
     * This array contains information about all of the methods defined
     * in the class. To find the method signature, use the getMethodName and
     * getSignature methods on the classHandle. To tell whether or not
     * it is a synthetic method, use the EXT_SYNTHETIC bit. 
     */
    private final short[] methodShorts;
    
    /**
     * A method hash table into the methods. A value v in the range 1..n refers
     * to method v - 1. A value of 0 means there is no method at this hash location.
     */
    private final short[] methodHashTable;

    /**
     * The instrumented handle for this class, or null.
     */
    private InstrumentedClassInstanceHandle instrumentedClassInstanceHandle;

    /**
     * Purge cycles since the handle was last touched or instrumented; prepareToPurge increments it
     * for uninstrumented handles, and purge compares it with maxAge.
     */
    private int age;
    
    /**
     * Builds an empty handle with zero-length arrays, so interface and method loops run zero
     * times; classHandle is left null.
     */
    ClassInstanceHandle()
    {
        this.hashCode = 0;
        this.classHandle = null;
        this.modifiers = 0;
        this.superclass = null;
        this.interfaces = new ClassInstanceHandle[0];
        this.interfaceList = Collections.unmodifiableList(Arrays.asList(interfaces));
        this.length = 0;
        this.methodCount = 0;
        this.methodShorts = new short[0];
        this.methodHashTable = new short[0];
    }
    
    /**
     * Parses the class definition from byteCode. Superclass and interface names are converted from
     * slash form to dotted form and resolved through classLoaderHandle; any name that does not
     * resolve is left out.
     */
    ClassInstanceHandle(ByteCode byteCode, ClassLoaderHandle classLoaderHandle,
                        ClassHandle classHandle)
    {
        this.classHandle = classHandle;
        this.hashCode = byteCode.hashCode();
        this.length = byteCode.getLength();
        
        this.modifiers = byteCode.getAccessFlags();
        
        ClassInstanceHandle superclass = null;
        // Interfaces get no superclass here, so isAssignableTo0 reaches an interface's ancestors
        // only through its own interfaces.
        if (!Modifier.isInterface(modifiers))
        {
            String className = fix(byteCode.getSuperClass());
            superclass = classLoaderHandle.getClassInstanceHandle(className);
        }
        this.superclass = superclass;

        int interfaceCount = byteCode.getInterfaceCount();
        ClassInstanceHandle[] interfaces = new ClassInstanceHandle[interfaceCount];
        int resolvedCount = 0;
        for (int i = 0; i < interfaceCount; i++)
        {
            String className = fix(byteCode.getInterfaceClass(i));
            ClassInstanceHandle handle = classLoaderHandle.getClassInstanceHandle(className);
            if (handle != null)
            {
                interfaces[resolvedCount++] = handle;
            }
        }
        // Resolved interfaces are packed to the front and the array is cut to resolvedCount; for
        // example, 3 declared interfaces with the middle one unresolved give a 2-element array
        // holding the first and the third.
        if (resolvedCount != interfaceCount)
        {
            interfaces = (ClassInstanceHandle[])Utilities.setLength(interfaces, 
                                                            ClassInstanceHandle.class,
                                                            resolvedCount);
        }
        this.interfaces = interfaces;
        interfaceList = Collections.unmodifiableList(Arrays.asList(interfaces));

        // Methods whose names start with this prefix are skipped below, so they get no slot, no
        // hash entry and no index; once any method is skipped, this handle's method indices no
        // longer match the bytecode's method indices.
        String uniqueMethodNamePrefix = ByteCodeUtilities.getUniqueMethodNamePrefix(byteCode);
        int methodCount = byteCode.getMethodCount();
        // Sized for every method up front and trimmed after the loop, since the number of skipped
        // methods is known only at the end.
        short[] methodShorts = new short[methodCount * METHOD_SHORTS_LENGTH];
        int methodShortOffset = 0;
        int keptMethodCount = 0;
        for (int methodIndex = 0; methodIndex < methodCount; methodIndex++)
        {
            String methodName = byteCode.getMethodName(methodIndex);
            if (isGeneratedMethodName(methodName, uniqueMethodNamePrefix))
                continue;

            String signature = byteCode.getMethodDescriptor(methodIndex);
            
            // The flag is true here, unlike the lookup in getMethod, which passes false and treats
            // a negative result as absent.
            int methodInClassHandle = classHandle.getMethod(methodName, signature, true);
            int modifiers = byteCode.getMethodAccessFlags(methodIndex);
            // A non-negative attribute index means the method carries the Synthetic attribute.
            if (byteCode.getMethodAttribute(methodIndex, "Synthetic") >= 0)
            {
                // The method has been declared by the compiler as a synthetic
                // method.

                modifiers |= EXT_SYNTHETIC;
                
                // Flag the synthetic method if it invokes a native method
                // declared in this class.
                ByteCode.InstructionIterator instructions = byteCode.getInstructionIterator(methodIndex);
                // With no iterator, only EXT_SYNTHETIC is added.
                if (instructions != null)
                {
                    String className = byteCode.getThisClass();
                    while (instructions.next())
                    {
                        if (!instructions.isInvokeInstruction())
                            continue;

                        String classNameOfCallee = instructions.getInvokeClassName();
                        // Only calls whose owner is this same class count; the two names are
                        // compared without the slash-to-dot conversion, both in the form ByteCode
                        // returns.
                        if (!classNameOfCallee.equals(className))
                            continue;
                        
                        String methodNameOfCallee = instructions.getInvokeMethodName();
                        String signatureOfCallee = instructions.getInvokeSignature();
                        
                        // A negative result means the callee is not among this class's methods,
                        // which leaves the flag unset.
                        int method2 = byteCode.getMethod(methodNameOfCallee, signatureOfCallee);
                        if (method2 >= 0)
                        {
                            int modifiersOfCallee = byteCode.getMethodAccessFlags(method2);
                            if (Modifier.isNative(modifiersOfCallee))
                            {
                                modifiers |= EXT_SYNTHETIC_NATIVE_CALLER;
                                // One native callee is enough, so the scan stops at the first one.
                                break;
                            }
                        }
                    }
                }
            }
            // Narrowing to short keeps the low 16 bits; readers mask with 0xFFFF, so indices up to
            // 65535 round-trip.
            methodShorts[METHOD_SHORT_METHOD_IN_CLASS_HANDLE + methodShortOffset] = (short)methodInClassHandle;
            // EXT_SYNTHETIC (bit 14) and EXT_SYNTHETIC_NATIVE_CALLER (bit 15) share this slot with
            // the access flags; bit 15 makes the short negative, which the 0xFFFF masks in the
            // getters undo.
            methodShorts[METHOD_SHORT_MODIFIERS + methodShortOffset] = (short)modifiers;
            
            methodShortOffset += METHOD_SHORTS_LENGTH;
            keptMethodCount++;
        }
        
        short[] keptMethodShorts = new short[keptMethodCount * METHOD_SHORTS_LENGTH];
        // At this point methodShortOffset equals keptMethodCount * METHOD_SHORTS_LENGTH, so the
        // copy fills the trimmed array exactly.
        System.arraycopy(methodShorts, 0, keptMethodShorts, 0, methodShortOffset);
        this.methodCount = keptMethodCount;
        this.methodShorts = keptMethodShorts;

        // Built last because it reads methodCount and methodShorts.
        methodHashTable = prepareMethodHashTable();
    }
    
    /**
     * Determines whether the specified method name starts with the
     * generated method name prefix.
     *
     */
    private static final boolean isGeneratedMethodName(String methodName,
                                                       String methodNamePrefix)
    {
        // The match is case-sensitive and anchored at the start; a name that contains the prefix
        // anywhere else is kept.
        return methodName.startsWith(methodNamePrefix);
    }

    /**
     * Rebuilds a handle from a deserialized SerialData. Arrays are taken by reference, and the
     * index half of each methodShorts pair already holds indices that SerialData.readExternal
     * re-resolved against the current ClassHandle.
     */
    ClassInstanceHandle(SerialData serialData, ClassHandle classHandle)
    {
        this.classHandle = classHandle;
        hashCode = serialData.hashCode;
        length = serialData.length;
        modifiers = serialData.modifiers;
        superclass = serialData.superclass;
        interfaces = serialData.interfaces;
        interfaceList = Collections.unmodifiableList(Arrays.asList(interfaces));
        methodCount = serialData.methodCount;
        methodShorts = serialData.methodShorts;
    
        // When the serial form carried instrumentation, it is restored and the ClassHandle pins
        // this handle, as setInstrumentedClassInstanceHandle does when instrumentation is attached
        // live.
        if (serialData.instrumentedClassInstanceHandle != null)
        {
            instrumentedClassInstanceHandle = loadInstrumentedClassInstanceHandle(serialData.instrumentedClassInstanceHandle);
            if (instrumentedClassInstanceHandle != null)
            {
                classHandle.pinClassInstanceHandle(this);
            }
        }
        // Rebuilt rather than serialized, because it depends on the method indices that
        // readExternal reassigns.
        methodHashTable = prepareMethodHashTable();
    }

    /**
     * Open-addressing table with linear probing: each method's ClassHandle index modulo the table
     * length picks a start slot, and the first empty slot from there receives i + 1. For example,
     * with length 7, index 10 starts at slot 3; if slots 3 and 4 are taken, it lands in slot 5.
     */
    private short[] prepareMethodHashTable()
    {
        // getMethod uses methodHashTable.length as its modulus, so building and lookup agree on
        // the table size.
        int hashLength = Primes.getCeilingPrime(methodCount);
        short[] methodHashTable = new short[hashLength];
        int methodShortOffset = 0;
        for (int i = 0; i < methodCount; i++)
        {
            int methodInClassHandle = methodShorts[METHOD_SHORT_METHOD_IN_CLASS_HANDLE + methodShortOffset] & 0xFFFF;
            int hashCode = methodInClassHandle % hashLength;
            if (hashCode < 0)
                hashCode += hashLength;
            
            int tries;
            for (tries = 0; tries < hashLength; tries++)
            {
                if (methodHashTable[hashCode] == 0)
                {
                    if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE, this))
                        trace.log(TraceLevel.VERBOSE, this, "hashed",
                                      new Object[] { new Integer(hashCode),
                                                     new Integer(tries),
                                                     new Integer(methodInClassHandle),
                                                     classHandle.getMethodName(methodInClassHandle),
                                                     classHandle.getSignature(methodInClassHandle),
                                                     new Integer(hashLength) });
                    // Stored one-based so that method 0 can be told apart from an empty slot,
                    // which is 0; getMethod subtracts 1.
                    methodHashTable[hashCode] = (short)(i + 1);
                    break;
                }
                hashCode = (hashCode + 1) % hashLength;
            }
            // Reached only when every slot was probed without finding a free one; that method is
            // then absent from the table, and getMethod will not find it.
            if (tries == hashLength)
            {
                trace.log(TraceLevel.ERROR, this, "hash_failed",
                              new Object[] { new Integer(methodInClassHandle),
                                             new Integer(hashLength),
                                             classHandle.getMethodName(methodInClassHandle),
                                             classHandle.getSignature(methodInClassHandle) });
            }
            methodShortOffset += METHOD_SHORTS_LENGTH;
        }
        return methodHashTable;
    }
    
    /**
     * Reloads this handle from serial data; this handle has nothing to reload.
     *
     */
    void readObject(SerialData serialData)
    {
    }

    /**
     * Java serialization writes a SerialData in place of this handle; replacement=true makes that
     * SerialData's readResolve turn back into a ClassInstanceHandle on reading.
     */
    private Object writeReplace() throws ObjectStreamException
    {
        return new SerialData(this, true);
    }

    /**
     * Writes a self-contained description: class name, hash and modifiers; each ancestor
     * recursively, each preceded by a presence boolean; then name, signature and combined
     * modifiers for each method; and last, the instrumented data if requested. Ancestors are
     * always written with instrumented false, so only the top class carries instrumentation.
     */
    public void writeClassInstanceData(ObjectOutputStream out, boolean instrumented,
                                                               int version)
                                                        throws IOException
    {
        out.writeUTF(getClassName());
        out.writeInt(hashCode);
        out.writeInt(modifiers);

        out.writeBoolean(superclass != null);
        if (superclass != null)
        {
            superclass.writeClassInstanceData(out, false, version);
        }

        int interfaceCount = (interfaces != null ? interfaces.length
                                                 : 0);
        out.writeInt(interfaceCount);
        for (int i = 0; i < interfaceCount; i++)
        {
            out.writeBoolean(interfaces[i] != null);
            if (interfaces[i] != null)
            {
                interfaces[i].writeClassInstanceData(out, false, version);
            }
        }

        out.writeInt(methodCount);
        for (int method = 0; method < methodCount; method++)
        {
            out.writeUTF(getMethodName(method));
            out.writeUTF(getSignature(method));
            // The masks in getModifiers and getExtendedModifiers split the 16 bits between them,
            // so OR-ing the two gives back the stored short value without sign extension.
            out.writeInt(getModifiers(method) | getExtendedModifiers(method));
        }
            
        InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = getInstrumentedClassInstanceHandle();
        // The flag is written first so the reader knows whether instrumented data follows.
        out.writeBoolean(instrumentedClassInstanceHandle != null && instrumented);
        if (instrumentedClassInstanceHandle != null && instrumented)
        {
            instrumentedClassInstanceHandle.writeInstrumentedClassInstanceData(out, version);
        }
    }
    
    public int hashCode()
    {
        return hashCode;
    }

    /**
     * Handles go to the typed overload; any other object falls back to Object.equals, which is
     * identity.
     */
    public boolean equals(Object that)
    {
        if (that instanceof ClassInstanceHandle)
            return equals((ClassInstanceHandle)that);
        return super.equals(that);
    }
    
    /**
     * Two handles are equal when their class hash codes match and their ClassHandles are equal by
     * Utilities.equals; hashCode returns the same hash, which keeps the equals/hashCode contract.
     */
    public boolean equals(ClassInstanceHandle that)
    {
        if (that == this)
            return true;
        if (that == null)
            return false;
            
        return (this.hashCode == that.hashCode && 
               Utilities.equals(this.classHandle, that.classHandle));
    }

    public ClassHandle getClassHandle()
    {
        return classHandle;
    }

    public String getClassName()
    {
        return classHandle.getClassName();
    }

    public int getClassHashCode()
    {
        return hashCode;
    }

    public int getLength()
    {
        return length;
    }

    public int getModifiers()
    {
        return modifiers;
    }

    public boolean isAbstract()
    {
        return Modifier.isAbstract(modifiers);
    }

    public boolean isFinal()
    {
        return Modifier.isFinal(modifiers);
    }

    public boolean isInterface()
    {
        return Modifier.isInterface(modifiers);
    }

    public boolean isPublic()
    {
        return Modifier.isPublic(modifiers);
    }

    /**
     * The class-file ACC_SUPER flag uses bit 0x0020, the same bit Modifier reports as
     * synchronized, so this test reads that flag.
     */
    public boolean isSuper()
    {
        return Modifier.isSynchronized(modifiers);
    }

    public ClassInstanceHandle getSuperclass()
    {
        return superclass;
    }

    public List getInterfaces()
    {
        return interfaceList;
    }

    /**
     * Determines whether this type is, implements or extends the named type,
     * comparing class names along the interfaces and superclasses.
     *
     */
    public boolean isAssignableTo(String typeName)
    {
        boolean isAssignableTo = isAssignableTo0(typeName);
        if (isAssignableTo && trace.isTraceLevelEnabled(TraceLevel.INFO, this))
        {
            trace.log(TraceLevel.INFO, this, "matched_as",
                          new Object[] { getClassName(), typeName });
        }
        return isAssignableTo;
    }

    public boolean isAssignableTo0(String typeName)
    {
        if (typeName == null)
            return false;
        
        if (typeName.equals(getClassName()))
            return true;
        
        int interfaceCount = interfaces.length;
        for (int i = 0; i < interfaceCount; i++)
        {
            if (interfaces[i].isAssignableTo0(typeName))
            {
                return true;
            }
        }
        if (superclass != null && superclass != this)
        {
            return superclass.isAssignableTo0(typeName);
        }
        return false;
    }

    /**
     * Compares names only, so two distinct handles with the same class name are treated alike.
     */
    public boolean isAssignableTo(ClassInstanceHandle type)
    {
        return isAssignableTo(type.getClassName());
    }

    /**
     * Builds a ClassInstanceData by writing this handle, instrumented data included and at version
     * 3, to bytes with writeClassInstanceData and reading them back. Any failure is logged at
     * DEBUG, and the data is then built directly from this handle instead.
     */
    public ClassInstanceData getClassInstanceData()
    {
        ClassInstanceData data;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            
            writeClassInstanceData(out, true, InstrumentedClassInstanceData.VERSION_3);
            out.close();

            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            data = new ClassInstanceData(in);
        }
        catch (Throwable ignored)
        {
            trace.log(TraceLevel.DEBUG, this, "ignored", ignored);
            data = new ClassInstanceData(this);
        }
        return data;
    }

    public int getMethodCount()
    {
        return methodCount;
    }
    
    /**
     * Returns this handle's own method index (0..methodCount-1), not the ClassHandle index, or -1
     * when not found. A negative ClassHandle lookup ends the search at once; otherwise the probe
     * follows the same path as prepareMethodHashTable until it meets the matching entry or an
     * empty slot.
     */
    public int getMethod(String methodName, String signature)
    {
        int methodInClassHandle = classHandle.getMethod(methodName, signature, false);
        if (methodInClassHandle < 0)
            return -1;
        
        int hashLength = methodHashTable.length;
        int hashCode = methodInClassHandle % hashLength;
        if (hashLength < 0)
            hashCode += hashLength;
            
        for (int tries = 0; tries < hashLength; tries++)
        {
            int method = ((int)methodHashTable[hashCode] & 0xFFFF) - 1;
            // An empty slot ends the probe chain, so the method is not in this class.
            if (method < 0)
                return -1;
            if (getMethodInClassHandle(method) == methodInClassHandle)
                return method;
            hashCode = (hashCode + 1) % hashLength;
        }
        return -1;
    }

    /**
     * Index into the ClassHandle name and signature tables, masked to 0..65535.
     */
    public int getMethodInClassHandle(int method)
    {
        int methodShortOffset = method * METHOD_SHORTS_LENGTH;
        return methodShorts[METHOD_SHORT_METHOD_IN_CLASS_HANDLE + methodShortOffset] & 0xFFFF;
    }
    
    public String getMethodName(int method)
    {
        int methodShortOffset = method * METHOD_SHORTS_LENGTH;
        int methodInClassHandle = methodShorts[METHOD_SHORT_METHOD_IN_CLASS_HANDLE + methodShortOffset] & 0xFFFF;
        return classHandle.getMethodName(methodInClassHandle);
    }

    public String getSignature(int method)
    {
        int methodShortOffset = method * METHOD_SHORTS_LENGTH;
        int methodInClassHandle = methodShorts[METHOD_SHORT_METHOD_IN_CLASS_HANDLE + methodShortOffset] & 0xFFFF;
        return classHandle.getSignature(methodInClassHandle);
    }
    
    /**
     * Bytecode access flags only, with the two extended bits and any sign extension removed.
     */
    public int getModifiers(int method)
    {
        int methodShortOffset = method * METHOD_SHORTS_LENGTH;
        return methodShorts[METHOD_SHORT_MODIFIERS + methodShortOffset] & (0xFFFF & ~(EXT_SYNTHETIC | EXT_SYNTHETIC_NATIVE_CALLER));
    }
    
    /**
     * Only the EXT_SYNTHETIC and EXT_SYNTHETIC_NATIVE_CALLER bits; zero for ordinary methods.
     */
    public int getExtendedModifiers(int method)
    {
        int methodShortOffset = method * METHOD_SHORTS_LENGTH;
        return methodShorts[METHOD_SHORT_MODIFIERS + methodShortOffset] & (EXT_SYNTHETIC | EXT_SYNTHETIC_NATIVE_CALLER);
    }
    
    public boolean isAbstract(int method)
    {
        return Modifier.isAbstract(getModifiers(method));
    }

    public boolean isFinal(int method)
    {
        return Modifier.isFinal(getModifiers(method));
    }

    public boolean isNative(int method)
    {
        return Modifier.isNative(getModifiers(method));
    }

    /**
     * True only for a synthetic method that, as found during parsing, calls a native method
     * declared in this same class.
     */
    public boolean isSyntheticNativeCaller(int method)
    {
        return (getExtendedModifiers(method) & EXT_SYNTHETIC_NATIVE_CALLER) == EXT_SYNTHETIC_NATIVE_CALLER;
    }
    
    public boolean isPrivate(int method)
    {
        return Modifier.isPrivate(getModifiers(method));
    }
    
    public boolean isProtected(int method)
    {
        return Modifier.isProtected(getModifiers(method));
    }
    
    public boolean isPublic(int method)
    {
        return Modifier.isPublic(getModifiers(method));
    }
    
    public boolean isStatic(int method)
    {
        return Modifier.isStatic(getModifiers(method));
    }
    
    public boolean isStrict(int method)
    {
        return Modifier.isStrict(getModifiers(method));
    }
    
    public boolean isSynchronized(int method)
    {
        return Modifier.isSynchronized(getModifiers(method));
    }
    
    /**
     * Reflects the Synthetic attribute found during parsing, through the extended bit rather than
     * the access flags.
     */
    public boolean isSynthetic(int method)
    {
        return (getExtendedModifiers(method) & EXT_SYNTHETIC) == EXT_SYNTHETIC;
    }
    
    /**
     * Returns the instrumentedClassInstanceHandle for the class represented by this
     * handle, or null when the class is not instrumented.
     *
     */
    public InstrumentedClassInstanceHandle getInstrumentedClassInstanceHandle()
    {
        return instrumentedClassInstanceHandle;
    }

    /**
     * Restores instrumentation from serial data. An existing instrumented handle is refreshed in
     * place with readObject and kept; otherwise a new one is created and age is reset. This method
     * does not pin the handle itself; the SerialData constructor above does that.
     */
    public InstrumentedClassInstanceHandle loadInstrumentedClassInstanceHandle(InstrumentedClassInstanceHandle.SerialData serialData)
    {
        if (serialData == null)
        {
            return null;
        }
        
        if (instrumentedClassInstanceHandle != null)
        {
            instrumentedClassInstanceHandle.readObject(serialData);
            return instrumentedClassInstanceHandle;
        }
        
        instrumentedClassInstanceHandle = new InstrumentedClassInstanceHandle(serialData, this);
        if (instrumentedClassInstanceHandle != null)
        {
            age = 0;
        }
        return instrumentedClassInstanceHandle;
    }

    /**
     * Builds an instrumented handle without attaching it; returns null for null bytecode or when
     * the bytecode's class name, converted to dotted form, differs from this class's name. The
     * result is attached with setInstrumentedClassInstanceHandle.
     */
    public InstrumentedClassInstanceHandle createInstrumentedClassInstanceHandle(ByteCode byteCode,
                                                                                 InstrumentedClassInstanceHandleParameters configuration)
    {
        if (byteCode == null)
            return null;
            
        if (!getClassName().equals(fix(byteCode.getThisClass())))
        {
            return null;
        }
        return new InstrumentedClassInstanceHandle(byteCode, configuration, this);
    }
    
    /**
     * Replaces the attached instrumented handle. If an old handle exists, its metrics classes move
     * to the new one (or are released when the new one is null), then per-method callee
     * conditionals and per-call caller conditionals, with their defaults, are copied over. Finally
     * the ClassHandle pins this handle while it is instrumented and unpins it otherwise; passing
     * the current handle does nothing.
     */
    public void setInstrumentedClassInstanceHandle(InstrumentedClassInstanceHandle instrumentedClassInstanceHandle)
    {
        if (instrumentedClassInstanceHandle == this.instrumentedClassInstanceHandle)
            return;
        
        if (this.instrumentedClassInstanceHandle != null)
        {
            MetricsClassContext metricsClassContext = HandleManager.getInstance().getMetricsClassContext();
            
            // Carry the metrics classes and conditionals of the old handle
            // over to the new one, or release the metrics classes when
            // there is no new handle.
            
            List metricsClassHandles = this.instrumentedClassInstanceHandle.getMetricsClassHandles();
            Iterator metricsClassHandleIterator = metricsClassHandles.iterator();
            while (metricsClassHandleIterator.hasNext())
            {
                MetricsClassHandle metricsClassHandle = (MetricsClassHandle)metricsClassHandleIterator.next();
                if (metricsClassHandle != null)
                {
                    if (instrumentedClassInstanceHandle != null)
                    {
                        instrumentedClassInstanceHandle.addMetricsClassHandle(metricsClassHandle,
                                                                              metricsClassContext);
                    }
                    else
                    {
                        this.instrumentedClassInstanceHandle.releaseMetricsClass(metricsClassHandle);
                    }
                }
            }
        
            Iterator typeIterator = CalleeConditionalType.getValues().iterator();
            // The loop condition skips copying entirely when instrumentation is being cleared.
            while (instrumentedClassInstanceHandle != null && typeIterator.hasNext())
            {
                CalleeConditionalType type = (CalleeConditionalType)typeIterator.next();
                // Loop bounds come from the old handle's method and callee counts.
                int methodCount = this.instrumentedClassInstanceHandle.getMethodCount();
                for (int method = 0; method < methodCount; method++)
                {
                    instrumentedClassInstanceHandle.setRawConditional(method, type, 
                            this.instrumentedClassInstanceHandle.getRawConditional(method, type));
                    instrumentedClassInstanceHandle.setRawDefaultCalleeConditional(method, 
                                                                                   type, 
                            this.instrumentedClassInstanceHandle.getRawDefaultCalleeConditional(method,
                                                                                                type));
                }
            }
            
            typeIterator = CallerConditionalType.getValues().iterator();
            while (instrumentedClassInstanceHandle != null && typeIterator.hasNext())
            {
                CallerConditionalType type = (CallerConditionalType)typeIterator.next();
                int methodCount = this.instrumentedClassInstanceHandle.getMethodCount();
                for (int method = 0; method < methodCount; method++)
                {
                    int calleeCount = this.instrumentedClassInstanceHandle.getCalleeCount(method);
                    for (int call = 0; call < calleeCount; call++)
                    {
                        instrumentedClassInstanceHandle.setRawConditional(method, call, type, 
                            this.instrumentedClassInstanceHandle.getRawConditional(method, call, type));
                        instrumentedClassInstanceHandle.setRawDefaultCallerConditional(method, 
                                                                                       call, 
                                                                                       type, 
                            this.instrumentedClassInstanceHandle.getRawDefaultCallerConditional(method,
                                                                                                call,
                                                                                                type));
                    }
                }
            }
        }
        
        // Assigned only after the copying, since the loops above still read the old handle through
        // this field.
        this.instrumentedClassInstanceHandle = instrumentedClassInstanceHandle;
        if (instrumentedClassInstanceHandle != null)
        {
            getClassHandle().pinClassInstanceHandle(this);
            age = 0;
        }
        else
        {
            getClassHandle().unpinClassInstanceHandle(this);
        }
    }
    
    /**
     * Acts only when the given handle is the one attached: it is detached at once, and the release
     * of this whole class instance handle from its ClassHandle is queued with
     * HandleManager.releaseLater rather than done now.
     */
    void releaseInstrumentedClassInstanceHandle(InstrumentedClassInstanceHandle instrumentedClassInstanceHandle)
    {
        if (instrumentedClassInstanceHandle == this.instrumentedClassInstanceHandle)
        {
            this.instrumentedClassInstanceHandle = null;
        
            // Release this class instance handle later as well, since the
            // released handle was its current instrumentation.
            
            releasedInstrumentedClassInstanceHandle(this, instrumentedClassInstanceHandle);
            
            HandleManager.getInstance().releaseLater(new ManagedReference()
            {
                public void release()
                {
                    classHandle.releaseClassInstanceHandle(ClassInstanceHandle.this);
                    releasedClassInstanceHandle(ClassInstanceHandle.this);
                }
            });
        }
    }
    
    /**
     * Converts internal names such as java/lang/String to dotted form; null passes through
     * unchanged.
     */
    private static String fix(String className)
    {
        return (className != null ? className.replace('/', '.')
                                  : null);
    }

    /**
     * Marks the handle as recently used, restarting its age count for purging.
     */
    void touch()
    {
        age = 0;
        trace.log(TraceLevel.VERBOSE, this, "touched", getClassName());
    }
    
    /**
     * First phase of a purge: an instrumented handle is marked to be retained
     * (along with its ancestors when configured), otherwise the handle is aged.
     * The purge method then completes the purge.
     */
    void prepareToPurge()
    {
        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
            trace.log(TraceLevel.DIAGNOSTIC, this, "prepare",
                          new Object[] { "class_name", getClassName(),
                                         "purge",  purge == PURGE_UNDETERMINED ? "undetermined" :
                                                  (purge == PURGE_AGE ? "age" 
                                                                      : "retain")});

        // The handle was already retained in this cycle, for example as an ancestor of an
        // instrumented handle prepared earlier, so it is neither marked again nor aged.
        if (purge == PURGE_RETAIN)
            return;
        
        if (instrumentedClassInstanceHandle != null)
        {
            // Retaining itself also marks its ancestors when retainAncestors is set.
            retain(this);
        }
        else
        {
            // Only uninstrumented handles are aged. With maxAge 10, an untouched handle reaches
            // age 10 on its tenth preparation and is purged by the purge call of that same cycle.
            purge = PURGE_AGE;
            age++;
            
            if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
                trace.log(TraceLevel.DIAGNOSTIC, this, "age",
                              new Object[] { "class_name", getClassName(),
                                             "age",  new Integer(age) });
        }
    }
    
    /**
     * Marks the superclass and every resolved interface, and each of these marks its own ancestors
     * while retainAncestors holds.
     */
    private void retainAncestors()
    {
        retain(superclass);
        int interfaceCount = (interfaces != null ? interfaces.length
                                                 : 0);
        for (int i = 0; i < interfaceCount; i++)
        {
            retain(interfaces[i]);
        }
    }
    
    /**
     * PURGE_RETAIN also serves as a visited mark, so each handle is walked at most once per cycle,
     * even when hierarchies share ancestors.
     */
    private void retain(ClassInstanceHandle classInstanceHandle)
    {
        if (classInstanceHandle == null)
            return;
        if (classInstanceHandle.purge == PURGE_RETAIN)
        {
            // We've already done this superclass
            // before. Avoid the potential for
            // infinite recursion...
                
            if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
                trace.log(TraceLevel.DIAGNOSTIC, this, "retain",
                              new Object[] { "class_name", getClassName() });

            return;
        }
        classInstanceHandle.purge = PURGE_RETAIN;
        if (retainAncestors)
        {
            classInstanceHandle.retainAncestors();
        }
    }
    
    /**
     * Second phase: resets the state for the next cycle, then asks the ClassHandle to purge this
     * handle only if it was aged in the preparation, is still uninstrumented and has reached
     * maxAge. Retained, undetermined and instrumented handles get their age reset to 0.
     */
    void purge()
    {
        int previousPurge = purge;
        purge = PURGE_UNDETERMINED;

        if (instrumentedClassInstanceHandle != null ||
            previousPurge != PURGE_AGE)
        {
            age = 0;
            return;
        }
            
        // This uninstrumented class was aged in the last preparation;
        // purge it once it has reached the maximum age.
        
        if (age >= maxAge)
        {
            classHandle.purge(this);
        }
    }
    
    public void updateAllMetricsClasses(MetricsClassContext metricsClassContext)
    {
        // Read once into a local, so the null check and the call use the same reference even if
        // the field changes in between.
        InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = this.instrumentedClassInstanceHandle;
        if (instrumentedClassInstanceHandle != null)
        {
            try
            {
                instrumentedClassInstanceHandle.updateAllMetricsClasses(metricsClassContext);
            }
            catch (Throwable ignored)
            {
                // Failures are logged at DEBUG and not rethrown to the caller.
                trace.log(TraceLevel.DEBUG, this, "ignored", ignored,
                              instrumentedClassInstanceHandle.getClassName());
            }
        }
    }
    
    /**
     * Renders through dumpOn, which serializes the handle to build a ClassInstanceData, so each
     * call costs a full write and read.
     */
    public String toString()
    {
        StringBufferWriter out = new StringBufferWriter();
        dumpOn(out, "");
        return out.toString();
    }
    
    /**
     * Appends the dump to the caller's stringBuffer, using the given indent.
     */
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
    
    public void dumpOn(PrintWriter out, String indent)
    {
        ClassInstanceData classInstanceData = getClassInstanceData();
        if (classInstanceData == null)
        {
            out.print("null");
        }
        else
        {
            classInstanceData.dumpOn(out, indent);
        }
    }
    
    /**
     * Only logs the detached instrumented handle at DEBUG.
     */
    static final void releasedInstrumentedClassInstanceHandle(ClassInstanceHandle handle,
                                                              InstrumentedClassInstanceHandle instrumentedClassInstanceHandle)
    {
        trace.log(TraceLevel.DEBUG, handle, "releasedInstrumentedClassInstanceHandle",
                      instrumentedClassInstanceHandle);
    }

    static final void releasedClassInstanceHandle(ClassInstanceHandle handle)
    {
        trace.log(TraceLevel.DEBUG, handle, "releasedClassInstanceHandle");
    }

    /**
     * Serial form of a handle. After the raw fields and arrays, it writes each method's name and
     * signature, so readExternal can rebuild the ClassHandle indices in the reading process.
     * readExternal must read in exactly the order writeExternal writes.
     */
    static class SerialData implements Externalizable
    {
        private static final long serialVersionUID = 1L;
            
        /**
         * True when this stands in for a whole ClassInstanceHandle (from writeReplace), so that
         * readResolve returns the resolved handle; when false, this SerialData itself is the read
         * result.
         */
        private boolean replacement;
        private int hashCode;
        /**
         * Not written by writeExternal; readExternal looks it up again by className through
         * HandleManager.
         */
        private transient ClassHandle classHandle;
        private String className;
        private int modifiers;
        private ClassInstanceHandle superclass;
        private ClassInstanceHandle[] interfaces;
        private int length;
        private int methodCount;
        private short[] methodShorts;
        private InstrumentedClassInstanceHandle.SerialData instrumentedClassInstanceHandle;
        
        /**
         * Public no-argument constructor, which Externalizable requires for reading.
         */
        public SerialData()
        {
        }

        /**
         * Copies references, not arrays, from the handle; the instrumented part gets its own
         * SerialData only when instrumentation is attached.
         */
        SerialData(ClassInstanceHandle classInstanceHandle, boolean replacement)
        {
            this.replacement = replacement;
            hashCode = classInstanceHandle.hashCode;
            classHandle = classInstanceHandle.classHandle;
            className = classInstanceHandle.getClassName();
            modifiers = classInstanceHandle.modifiers;
            superclass = classInstanceHandle.superclass;
            interfaces = classInstanceHandle.interfaces;
            length = classInstanceHandle.length;
            methodCount = classInstanceHandle.methodCount;
            methodShorts = classInstanceHandle.methodShorts;
            if (classInstanceHandle.instrumentedClassInstanceHandle != null)
            {
                instrumentedClassInstanceHandle = new InstrumentedClassInstanceHandle.SerialData(classInstanceHandle.instrumentedClassInstanceHandle, 
                                                                                                 this, 
                                                                                                 false);
            }
        }

        /**
         * Hands this data to the ClassHandle, which produces the handle.
         */
        public ClassInstanceHandle resolveClassInstanceHandle()
        {
            return classHandle.loadClassInstanceHandle(this);
        }

        /**
         * Reads fields in writeExternal's order, then overwrites the index half of each
         * methodShorts pair with the index the local ClassHandle gives for the written name and
         * signature; the modifier halves keep their values.
         */
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            replacement = in.readBoolean();
            hashCode = in.readInt();
            className = in.readUTF();
            modifiers = in.readInt();
            superclass = (ClassInstanceHandle)in.readObject();
            interfaces = (ClassInstanceHandle[])in.readObject();
            length = in.readInt();
            methodCount = in.readInt();
            methodShorts = (short[])in.readObject();
            instrumentedClassInstanceHandle = (InstrumentedClassInstanceHandle.SerialData)in.readObject();            

            // Must come before the method loop, which resolves names through this ClassHandle.
            classHandle = HandleManager.getInstance().getClassHandle(className, true);
            
            int methodShortOffset = 0;
            for (int method = 0; method < methodCount; method++)
            {
                String methodName = in.readUTF();
                String signature = in.readUTF();
                int methodInClassHandle = classHandle.getMethod(methodName,
                                                                signature,
                                                                true);
                methodShorts[METHOD_SHORT_METHOD_IN_CLASS_HANDLE + methodShortOffset] = (short)methodInClassHandle;
                methodShortOffset += METHOD_SHORTS_LENGTH;
            }
        }

        /**
         * Called by ObjectInputStream after readExternal; its result replaces this object in the
         * deserialized graph.
         */
        private Object readResolve() throws ObjectStreamException
        {
            if (!replacement)
                return this;
            return resolveClassInstanceHandle();
        }
        
        /**
         * The raw methodShorts go out first; the name and signature pairs that follow let the
         * reader replace indices that are meaningful only in this process's ClassHandle.
         */
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeBoolean(replacement);
            out.writeInt(hashCode);
            out.writeUTF(className);
            out.writeInt(modifiers);
            out.writeObject(superclass);
            out.writeObject(interfaces);
            out.writeInt(length);
            out.writeInt(methodCount);
            out.writeObject(methodShorts);
            out.writeObject(instrumentedClassInstanceHandle);
            
            int methodShortOffset = 0;
            for (int method = 0; method < methodCount; method++)
            {
                int methodInClassHandle = methodShorts[METHOD_SHORT_METHOD_IN_CLASS_HANDLE 
                                                       + methodShortOffset] & 0xFFFF;
                String methodName = classHandle.getMethodName(methodInClassHandle);
                String signature = classHandle.getSignature(methodInClassHandle);
                out.writeUTF(methodName);
                out.writeUTF(signature);
                methodShortOffset += METHOD_SHORTS_LENGTH;
            }
        }
        
        /**
         * Same value as the handle's hashCode.
         */
        public int hashCode()
        {
            return hashCode;
        }
    }

    /**
     * Purge state for the current cycle: set by prepareToPurge or by retain from a descendant,
     * then consumed and reset to PURGE_UNDETERMINED by purge.
     */
    private int purge = PURGE_UNDETERMINED;

    private static final int PURGE_UNDETERMINED = 0;
    private static final int PURGE_AGE = 1;
    private static final int PURGE_RETAIN = 2;
    
    private static int DEFAULT_MAX_AGE = 10;
    /**
     * Static, so every handle shares it; reassigned whenever the configuration changes.
     */
    private static int maxAge = DEFAULT_MAX_AGE;

    private static boolean DEFAULT_RETAIN_ANCESTORS = true;
    /**
     * Static and shared; decides whether retaining a handle also retains its superclass and
     * interfaces.
     */
    private static boolean retainAncestors = DEFAULT_RETAIN_ANCESTORS;
    
    /**
     * Declared before the static block below, because static initializers run in textual order and
     * configurationChanged logs through this trace.
     */
    private static final Trace trace = Trace.getInstance(ClassInstanceHandle.class);

    /**
     * Registers for configuration changes and applies the current configuration once at class
     * initialization.
     */
    static
    {
        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        systemConfiguration.addConfigurationListener(new ConfigurationListener()
        {
                public void configurationChanged(Configuration configuration)
                {
                    ClassInstanceHandle.configurationChanged(SystemConfiguration.getInstance());
                }
            });
        configurationChanged(systemConfiguration);
    }

    /**
     * Reads maxAge and retainAncestors. Any exception is logged as ERROR, and whatever values were
     * assigned before it stay in effect.
     */
    private static void configurationChanged(SystemConfiguration systemConfiguration)
    {
        try
        {
            maxAge = systemConfiguration.getInteger("indepth.j2ee.runtime.classInstanceHandle.maxAge",
                                                    DEFAULT_MAX_AGE);

            retainAncestors = systemConfiguration.getBoolean("indepth.j2ee.runtime.classInstanceHandle.retainAncestors",
                                                             DEFAULT_RETAIN_ANCESTORS);
            
            trace.log(TraceLevel.DEBUG, "indepth.j2ee.runtime.classInstanceHandle.maxAge", new Integer(maxAge));
            trace.log(TraceLevel.DEBUG, "indepth.j2ee.runtime.classInstanceHandle.retainAncestors", new Boolean(retainAncestors));
        }
        catch (Throwable unexpected)
        {
            trace.log(TraceLevel.ERROR, "unexpected", unexpected);
        }
    }

    public void setClassLoaderHandle(ClassLoaderHandle classLoaderHandle)
    {
        this.classLoaderHandle = classLoaderHandle;
    }

    public ClassLoaderHandle getClassLoaderHandle()
    {
        return classLoaderHandle;
    }
}
