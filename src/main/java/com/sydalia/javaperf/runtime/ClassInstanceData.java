/*
 * Holds a serializable snapshot of one loaded class: its name, hash code, access modifiers,
 * snapshots of its superclass and interfaces, each method's name, signature and modifiers, and
 * optional instrumentation data. A snapshot is built either from a ClassInstanceHandle, which
 * supplies the parent snapshots through their handles, or from an ObjectInputStream, which reads
 * the parents recursively inline. Method data lives in flat arrays indexed by method number, and
 * the accessors decode it. dumpOn renders the hierarchy as indented text, nesting the superclass
 * and interface dumps inside the class's own block.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.StringUtilities;
import com.sydalia.javaperf.util.Utilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ClassInstanceData implements Serializable
{
    static private final long serialVersionUID = 1L;
    
    // Constants.

    private static final int EXT_SYNTHETIC = 0x00010000;
    private static final int EXT_SYNTHETIC_NATIVE_CALLER = 0x00020000;
    
    /**
     * Slot offsets within each method's run of METHOD_OBJECTS_LENGTH entries in methodObjects.
     */
    private static final int METHOD_OBJECT_METHOD_NAME = 0;
    private static final int METHOD_OBJECT_SIGNATURE = 1;
    private static final int METHOD_OBJECTS_LENGTH = 2;
    
    /**
     * Each method takes one int in methodInts, holding its standard and extended modifiers
     * together.
     */
    private static final int METHOD_INT_MODIFIERS = 0;
    private static final int METHOD_INTS_LENGTH = 1;
    
    // Member variables.
    
    private final int hashCode;

    private final String className;
    private final int modifiers;
    private final ClassInstanceData superclass;
    private final ClassInstanceData[] interfaces;
    /**
     * Transient and filled lazily by getInterfaces; after default deserialization it is null and
     * is rebuilt on the first call.
     */
    private transient List interfaceList;
    
    private final int methodCount;
    /**
     * Method m's name is at 2*m and its signature at 2*m+1; for m = 3 those are entries 6 and 7.
     */
    private final Object[] methodObjects;
    private final int[] methodInts;
    
    private final InstrumentedClassInstanceData instrumentedClassInstanceData;
    
    // Constructors.
    
    ClassInstanceData(ClassInstanceHandle classInstanceHandle)
    {
        // The handle's hash code is stored once and, together with the class name, serves as this
        // snapshot's equality key.
        this.hashCode = classInstanceHandle.hashCode();

        this.className = classInstanceHandle.getClassName();
        this.modifiers = classInstanceHandle.getModifiers();
        // A null superclass handle gives a null superclass here instead of a call on null.
        this.superclass = getClassInstanceData(classInstanceHandle.getSuperclass());
        
        // The handle's interface list holds ClassInstanceHandle elements, and each is converted to
        // its own snapshot in the same order.
        List interfaces = classInstanceHandle.getInterfaces();
        int interfaceCount = interfaces.size();
        this.interfaces = new ClassInstanceData[interfaceCount];
        
        for (int i = 0; i < interfaceCount; i ++)
        {
            this.interfaces[i] = getClassInstanceData(((ClassInstanceHandle) interfaces.get(i)));
        }

        this.methodCount = classInstanceHandle.getMethodCount();
        // Zero methods gives empty arrays, and the fill loop then does nothing.
        this.methodObjects = new Object[METHOD_OBJECTS_LENGTH * methodCount];
        this.methodInts = new int[METHOD_INTS_LENGTH * methodCount];
        
        int methodObjectOffset = 0;
        int methodIntOffset = 0;
        
        for (int imethod = 0; imethod < methodCount; imethod ++)
        {
            methodObjects[METHOD_OBJECT_METHOD_NAME + methodObjectOffset] = classInstanceHandle.getMethodName(imethod);
            methodObjects[METHOD_OBJECT_SIGNATURE + methodObjectOffset] = classInstanceHandle.getSignature(imethod);
            
            methodObjectOffset += METHOD_OBJECTS_LENGTH;

            // Standard and extended modifiers are merged into one int; getModifiers and
            // getExtendedModifiers split them again by masking the low 16 bits.
            methodInts[METHOD_INT_MODIFIERS + methodIntOffset] = classInstanceHandle.getModifiers(imethod) 
                | classInstanceHandle.getExtendedModifiers(imethod);

            methodIntOffset += METHOD_INTS_LENGTH;
        }
        
        InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = classInstanceHandle.getInstrumentedClassInstanceHandle();
        
        if (instrumentedClassInstanceHandle != null)
        {
            // Assigned last, once every method slot is filled, since the instrumentation handle
            // receives this partly built object.
            this.instrumentedClassInstanceData = instrumentedClassInstanceHandle.getInstrumentedClassInstanceData(this);
        }
        else
        {
            this.instrumentedClassInstanceData = null;
        }
    }
    
    /**
     * Shared by the superclass and interface conversions so both map a null handle to a null
     * snapshot.
     */
    private static ClassInstanceData getClassInstanceData(ClassInstanceHandle classInstanceHandle)
    {
        if (classInstanceHandle == null)
        {
            return null;
        }
        else
        {
            return classInstanceHandle.getClassInstanceData();
        }
    }
    
    /**
     * Reads in a fixed order: name, hash, modifiers, a presence flag then an inline superclass, an
     * interface count with a flag and inline snapshot per interface, the method count, each
     * method's name, signature and merged modifiers, then an instrumented flag. Parents are
     * decoded by recursion, so the whole chain is read in one pass.
     */
    public ClassInstanceData(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        this.className = in.readUTF();
        this.hashCode = in.readInt();
        
        this.modifiers = in.readInt();

        boolean superclassExists = in.readBoolean();        
        this.superclass = superclassExists ? new ClassInstanceData(in) : null;
        
        int interfaceCount = in.readInt();
        this.interfaces = new ClassInstanceData[interfaceCount];
        
        for (int i = 0; i < interfaceCount; i ++)
        {
            boolean interfaceExists = in.readBoolean();
            
            // An interface written as absent is left null in the array.
            this.interfaces[i] = interfaceExists ? new ClassInstanceData(in) : null;
        }

        this.methodCount = in.readInt();
        this.methodObjects = new Object[METHOD_OBJECTS_LENGTH * methodCount];
        this.methodInts = new int[METHOD_INTS_LENGTH * methodCount];
        
        int methodObjectOffset = 0;
        int methodIntOffset = 0;
        
        for (int imethod = 0; imethod < methodCount; imethod ++)
        {
            methodObjects[METHOD_OBJECT_METHOD_NAME + methodObjectOffset] = in.readUTF();
            methodObjects[METHOD_OBJECT_SIGNATURE + methodObjectOffset] = in.readUTF();
            
            methodObjectOffset += METHOD_OBJECTS_LENGTH;
            
            // The stored int is already the merged value, so it is read whole rather than rebuilt
            // from two parts.
            methodInts[METHOD_INT_MODIFIERS + methodIntOffset] = in.readInt();
            
            methodIntOffset += METHOD_INTS_LENGTH;
        }
        
        boolean instrumented = in.readBoolean();
        
        if (instrumented)
        {
            // Instrumentation data is read last from the same stream, after this snapshot's own
            // fields are set.
            this.instrumentedClassInstanceData = new InstrumentedClassInstanceData(this, in);
        }
        else
        {
            this.instrumentedClassInstanceData = null;
        }
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }
    
    // Overridden methods.
    
    public int hashCode()
    {
        // Returns the stored hash rather than computing one, so it agrees with equals, which
        // compares the same value.
        return hashCode;
    }
    
    public boolean equals(Object that)
    {
        if (that instanceof ClassInstanceData)
        {
            return this.equals((ClassInstanceData) that);
        }
        else
        {
            return super.equals(that);
        }
    }

    public boolean equals(ClassInstanceData that)
    {
        if (that == this) return true;
        if (that == null) return false;
        
        // Two snapshots are equal when their stored hash codes and class names both match, so the
        // same name with different hash codes is unequal.
        return this.hashCode == that.hashCode
            && Utilities.equals(this.className, that.className);
    }
    
    // Public methods.
    
	public String getClassName()
	{
	    return className;
	}
	
	public int getClassHashCode()
	{
	    return hashCode;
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
	
	public boolean isSuper()
	{
	    // In class access flags, ACC_SUPER uses the same 0x0020 bit that Modifier names
	    // synchronized, so this test reads that bit.
	    return Modifier.isSynchronized(modifiers);
	}
	
	public ClassInstanceData getSuperclass()
	{
	    return superclass;
	}
	
	public List getInterfaces()
	{
	    if (interfaceList == null)
	    {
	        // Arrays.asList gives a fixed-size view backed by the array, which is wrapped
	        // read-only and cached for later calls.
	        interfaceList = Collections.unmodifiableList(Arrays.asList(interfaces));
	    }
	    
	    return interfaceList;
	}
	
	public int getMethodCount()
	{
	    return methodCount;
	}

	public String getMethodName(int method)
	{
        // A method index outside 0 to getMethodCount() - 1 throws ArrayIndexOutOfBoundsException.
        int methodObjectOffset = (method * METHOD_OBJECTS_LENGTH);

        return (String) methodObjects[METHOD_OBJECT_METHOD_NAME + methodObjectOffset];
	}

	public String getSignature(int method)
	{
        int methodObjectOffset = (method * METHOD_OBJECTS_LENGTH);

	    return (String) methodObjects[METHOD_OBJECT_SIGNATURE + methodObjectOffset];
	}
	
	public int getModifiers(int method)
	{
        int methodIntOffset = (method * METHOD_INTS_LENGTH);
        
	    // Keeps only the standard modifier bits; for a stored 0x00010009 this returns 0x0009,
	    // public and static.
	    return methodInts[METHOD_INT_MODIFIERS + methodIntOffset] & 0xffff;
	}
	
	public int getExtendedModifiers(int method)
	{
        int methodIntOffset = (method * METHOD_INTS_LENGTH);
        
	    // Keeps only the extended bits; for a stored 0x00010009 this returns 0x00010000, so
	    // isSynthetic is true.
	    return methodInts[METHOD_INT_MODIFIERS + methodIntOffset] & ~0xffff;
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
	
	public boolean isSyntheticNativeCaller(int method)
	{
	    // Tests a bit from the extended part only, so standard modifiers never change the answer.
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
	
	public boolean isSynthetic(int method)
	{
	    return (getExtendedModifiers(method) & EXT_SYNTHETIC) == EXT_SYNTHETIC;
	}

	public InstrumentedClassInstanceData getInstrumentedClassInstanceData()
	{
	    return instrumentedClassInstanceData;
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
    
    public void dumpOn(PrintWriter out, String indent)
    {
    	// Each nesting level adds three spaces: class fields at nindent, method details at
    	// nnindent, callee details at nnnindent.
    	String nindent = indent + "   ";
    	String nnindent = nindent + "   ";
    	String nnnindent = nnindent + "   ";
    	
    	// With no modifiers the string is empty and the separating space is skipped.
    	String accessFlags = Modifier.toString(modifiers);
        
    	out.print(accessFlags);
    	
    	if (accessFlags.length() > 0)
    	{
    		out.print(" ");
    	}
    	
    	boolean isInterface = Modifier.isInterface(modifiers);
    	
    	// Modifier.toString already contains the word interface when that bit is set, so "class "
    	// is added only for non-interfaces.
    	if (!isInterface)
    	{
	    	out.print("class ");
    	}
    	
    	out.print(getClassName());
    	
    	out.println(" {");
    	
    	append(nindent, "hashCode", hashCode, out);

    	// The instrumentation lengths and every per-method counter below are printed only when
    	// instrumentation data exists.
    	if (instrumentedClassInstanceData != null)
    	{
	    	append(nindent, "lengthBeforeInstrumentation", instrumentedClassInstanceData.getLengthBeforeInstrumentation(), out);
	    	append(nindent, "lengthAfterInstrumentation", instrumentedClassInstanceData.getLengthAfterInstrumentation(), out);
    	}
    	
    	// One block per method, in method-index order, each closed by "};" at nindent.
    	for (int imethod = 0; imethod < methodCount; imethod ++)
    	{
    		out.print(nindent);
        	out.print("method[");
        	out.print(imethod);
        	out.print("] = ");
        	
        	// The masked modifiers leave out the synthetic bit, so it is printed separately ahead
        	// of them.
        	if (isSynthetic(imethod))
        	{
        	    out.print("synthetic ");
        	}
        	
        	String modifiers = Modifier.toString(getModifiers(imethod));
        	
        	out.print(modifiers);
        	
        	if (!"".equals(modifiers))
        	{
        	    out.print(" ");
        	}
        	
        	out.print(getMethodName(imethod));
        	out.print(getSignature(imethod));
        	
        	out.println(" {");
        	
        	if (instrumentedClassInstanceData != null)
        	{
	        	append(nnindent, "instrumentationSet", instrumentedClassInstanceData.getInstrumentationSet(imethod), out);

	        	append(nnindent, "instructionCount", instrumentedClassInstanceData.getInstructionCount(imethod), out);
	        	append(nnindent, "branchInstructionCount", instrumentedClassInstanceData.getBranchInstructionCount(imethod), out);
	        	append(nnindent, "backwardBranchInstructionCount", instrumentedClassInstanceData.getBackwardBranchInstructionCount(imethod), out);
	        	append(nnindent, "invokeInstructionCount", instrumentedClassInstanceData.getInvokeInstructionCount(imethod), out);
	        	
	        	append(nnindent, "callCorrelationEnabled", instrumentedClassInstanceData.isConditionalEnabled(imethod, CalleeConditionalType.CORRELATION), out);
	        	append(nnindent, "loggingEnabled", instrumentedClassInstanceData.isConditionalEnabled(imethod, CalleeConditionalType.LOGGING), out);
	
	        	// Each accumulator prints its total followed by its change, for example "42 (+5)"
	        	// for a total of 42 and a change of 5.
	        	append(nnindent, "invocationCount", instrumentedClassInstanceData.getAccumulator(imethod, CalleeAccumulatorType.INVOCATION_COUNT) + " (+" + instrumentedClassInstanceData.getChangeInAccumulator(imethod, CalleeAccumulatorType.INVOCATION_COUNT) + ")", out);
	        	append(nnindent, "executionTime", instrumentedClassInstanceData.getAccumulator(imethod, CalleeAccumulatorType.EXECUTION_TIME) + " (+" + instrumentedClassInstanceData.getChangeInAccumulator(imethod, CalleeAccumulatorType.EXECUTION_TIME) + ")", out);
	    	
	        	append(nnindent, "dataCollectionCount", instrumentedClassInstanceData.getAccumulator(imethod, CalleeAccumulatorType.DATA_COLLECTION_COUNT) + " (+" + instrumentedClassInstanceData.getChangeInAccumulator(imethod, CalleeAccumulatorType.DATA_COLLECTION_COUNT) + ")", out);
	        	append(nnindent, "dataCollectionTime", instrumentedClassInstanceData.getAccumulator(imethod, CalleeAccumulatorType.DATA_COLLECTION_TIME) + " (+" + instrumentedClassInstanceData.getChangeInAccumulator(imethod, CalleeAccumulatorType.DATA_COLLECTION_TIME) + ")", out);
	        	
	        	int calleeCount = instrumentedClassInstanceData.getCalleeCount(imethod);
	        	
	        	for (int icallee = 0; icallee < calleeCount; icallee ++)
	        	{
		    		out.print(nnindent);
		        	out.print("callee[");
		        	out.print(icallee);
		        	out.print("] = ");
		        	
		        	// The call type's text form is lowercased before printing.
		        	out.print(StringUtilities.lower(String.valueOf(instrumentedClassInstanceData.getCallType(imethod, icallee))));
		        	out.print(" ");
		        	out.print(instrumentedClassInstanceData.getClassName(imethod, icallee));
		        	out.print(".");
		        	out.print(instrumentedClassInstanceData.getMethodName(imethod, icallee));
		        	out.print(instrumentedClassInstanceData.getSignature(imethod, icallee));
		        	
		        	out.println(" {");
		        	
			    	append(nnnindent, "loggingEnabled", instrumentedClassInstanceData.isConditionalEnabled(imethod, icallee, CallerConditionalType.LOGGING), out);
	
		    	    append(nnnindent, "invocationCount", instrumentedClassInstanceData.getAccumulator(imethod, icallee, CallerAccumulatorType.INVOCATION_COUNT) + " (+" + instrumentedClassInstanceData.getChangeInAccumulator(imethod, icallee, CallerAccumulatorType.INVOCATION_COUNT) + ")", out);
		    	    append(nnnindent, "executionTime", instrumentedClassInstanceData.getAccumulator(imethod, icallee, CallerAccumulatorType.EXECUTION_TIME) + " (+" + instrumentedClassInstanceData.getChangeInAccumulator(imethod, icallee, CallerAccumulatorType.EXECUTION_TIME) + ")", out);
		    		
					int indirectCaller = instrumentedClassInstanceData.getIndirectCaller(imethod, icallee);
					
					// Only a non-negative indirect caller is printed; a negative value produces no
					// line.
					if (indirectCaller >= 0)
					{
						append(nnnindent, "indirectCaller", indirectCaller, out);
					} 
		    		
		        	out.print(nnindent);
		        	out.println("};");
	        	}
        	}
        	
        	out.print(nindent);
        	out.println("};");
    	}
    	
    	if (superclass != null)
    	{
    		out.print(nindent);
    		out.print("extends ");
    		// The superclass dumps itself recursively at the nested indent, so the full chain up
    		// to the root appears, each entry closed by ";".
    		superclass.dumpOn(out, nindent);
    		out.println(";");
    	}

    	int interfaceCount = (interfaces != null) ? interfaces.length : 0;
    	
    	for (int i = 0; i < interfaceCount; i ++)
    	{
    		out.print(nindent);
    		// An interface lists its parents after extends, while a class lists its interfaces
    		// after implements.
    		out.print(isInterface ? "extends " : "implements ");
    		interfaces[i].dumpOn(out, nindent);
    		out.println(";");
    	}
        
    	out.print(indent);
    	// No newline follows the closing brace, so a recursive caller can append ";" on the same
    	// line.
    	out.print("}");
    }

    /**
     * Each append overload prints one "name = value;" line at the given indent; the Object form
     * goes through String.valueOf, so a null prints as null.
     */
    private void append(String indent, String name, boolean value, PrintWriter out)
    {
		out.print(indent);
		out.print(name);
		out.print(" = ");
		out.print(value);
		out.println(";");
    }

    private void append(String indent, String name, int value, PrintWriter out)
    {
		out.print(indent);
		out.print(name);
		out.print(" = ");
		out.print(value);
		out.println(";");
    }

    private void append(String indent, String name, Object value, PrintWriter out)
    {
    	out.print(indent);
    	out.print(name);
    	out.print(" = ");
    	out.print(String.valueOf(value));
    	out.println(";");
    }
}
