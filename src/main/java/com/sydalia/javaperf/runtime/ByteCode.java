package com.sydalia.javaperf.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Arrays;

/**
 * A parsed Java class file: the constant pool, the class, its fields and
 * methods with their attributes, and the instructions of the method bodies.
 * <p>
 * Class, field and method names are returned in the internal form of the
 * class file ("java/lang/Object"); descriptors are returned as written
 * ("(Ljava/lang/String;)V"). Fields and methods are addressed by their index
 * in the class file; lookups that find nothing return -1.
 */
public final class ByteCode
{
    // Constant pool tags.
    private static final int CONSTANT_Utf8 = 1;
    private static final int CONSTANT_Integer = 3;
    private static final int CONSTANT_Float = 4;
    private static final int CONSTANT_Long = 5;
    private static final int CONSTANT_Double = 6;
    private static final int CONSTANT_Class = 7;
    private static final int CONSTANT_String = 8;
    private static final int CONSTANT_Fieldref = 9;
    private static final int CONSTANT_Methodref = 10;
    private static final int CONSTANT_InterfaceMethodref = 11;
    private static final int CONSTANT_NameAndType = 12;
    private static final int CONSTANT_MethodHandle = 15;
    private static final int CONSTANT_MethodType = 16;
    private static final int CONSTANT_Dynamic = 17;
    private static final int CONSTANT_InvokeDynamic = 18;
    private static final int CONSTANT_Module = 19;
    private static final int CONSTANT_Package = 20;

    /**
     * Reads the class file at the given URL.
     */
    public ByteCode(URL url) throws IOException
    {
        this(openAndRead(url));
    }

    /**
     * Reads the class file from the stream, which is read to its end and closed.
     */
    public ByteCode(InputStream in) throws IOException
    {
        this(readAndClose(in));
    }

    private ByteCode(byte[] bytes) throws IOException
    {
        this.bytes = bytes;
        parse();
    }

    // Class ///////////////////////////////////////////////////////////////////

    /**
     * The length of the class file in bytes.
     */
    public int getLength()
    {
        return bytes.length;
    }

    public int getAccessFlags()
    {
        return accessFlags;
    }

    public String getThisClass()
    {
        return getClassName(thisClass);
    }

    /**
     * The superclass, or null for java/lang/Object.
     */
    public String getSuperClass()
    {
        return superClass != 0 ? getClassName(superClass) : null;
    }

    public int getInterfaceCount()
    {
        return interfaces.length;
    }

    public String getInterfaceClass(int index)
    {
        return getClassName(interfaces[index]);
    }

    public String[] getInterfaceClasses()
    {
        String[] names = new String[interfaces.length];
        for (int i = 0; i < interfaces.length; i++)
        {
            names[i] = getClassName(interfaces[i]);
        }
        return names;
    }

    /**
     * The prefix recorded for the names of the fields generated into this
     * class; a class file records none, so this is null and
     * ByteCodeUtilities computes the prefix from the field names.
     */
    public String getUniqueFieldNamePrefix()
    {
        return uniqueFieldNamePrefix;
    }

    /**
     * The prefix recorded for the names of the methods generated into this
     * class; a class file records none, so this is null and
     * ByteCodeUtilities computes the prefix from the method names.
     */
    public String getUniqueMethodNamePrefix()
    {
        return uniqueMethodNamePrefix;
    }

    // Fields //////////////////////////////////////////////////////////////////

    public int getFieldCount()
    {
        return fieldOffsets.length;
    }

    /**
     * The index of the first field with the given name, or -1.
     */
    public int getField(String name)
    {
        for (int i = 0; i < fieldOffsets.length; i++)
        {
            if (name.equals(getFieldName(i)))
            {
                return i;
            }
        }
        return -1;
    }

    public int getFieldAccessFlags(int field)
    {
        return u2(fieldOffsets[field]);
    }

    public String getFieldName(int field)
    {
        return getUtf8(u2(fieldOffsets[field] + 2));
    }

    public String getFieldDescriptor(int field)
    {
        return getUtf8(u2(fieldOffsets[field] + 4));
    }

    /**
     * The value of the field's ConstantValue attribute (an Integer, Long,
     * Float, Double or String), or null if it has none.
     */
    public Object getFieldConstant(int field)
    {
        int attribute = findAttribute(fieldOffsets[field] + 6, "ConstantValue");
        if (attribute < 0)
        {
            return null;
        }
        return getConstant(u2(attribute + 6));
    }

    // Methods /////////////////////////////////////////////////////////////////

    public int getMethodCount()
    {
        return methodOffsets.length;
    }

    /**
     * The index of the method with the given name and descriptor, or -1.
     */
    public int getMethod(String name, String descriptor)
    {
        for (int i = 0; i < methodOffsets.length; i++)
        {
            if (name.equals(getMethodName(i)) && descriptor.equals(getMethodDescriptor(i)))
            {
                return i;
            }
        }
        return -1;
    }

    public int getMethodAccessFlags(int method)
    {
        return u2(methodOffsets[method]);
    }

    public String getMethodName(int method)
    {
        return getUtf8(u2(methodOffsets[method] + 2));
    }

    public String getMethodDescriptor(int method)
    {
        return getUtf8(u2(methodOffsets[method] + 4));
    }

    /**
     * The offset in the class file of the method's attribute with the given
     * name (e.g. "Synthetic", "Code"), or -1 if the method has no such
     * attribute.
     */
    public int getMethodAttribute(int method, String name)
    {
        return findAttribute(methodOffsets[method] + 6, name);
    }

    /**
     * An iterator over the instructions of the method, or null if the method
     * has no code (abstract and native methods).
     */
    public InstructionIterator getInstructionIterator(int method)
    {
        int code = getMethodAttribute(method, "Code");
        if (code < 0)
        {
            return null;
        }
        // Code: name u2, length u4, max_stack u2, max_locals u2, code_length u4, code
        int codeLength = u4(code + 10);
        return new InstructionIterator(code + 14, codeLength);
    }

    // Object //////////////////////////////////////////////////////////////////

    /**
     * A hash of the class file bytes, so that equal class files hash alike.
     */
    public int hashCode()
    {
        return hashCode;
    }

    /**
     * Equal when the class files are byte for byte equal.
     */
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof ByteCode))
        {
            return false;
        }
        ByteCode that = (ByteCode) o;
        return hashCode == that.hashCode && Arrays.equals(bytes, that.bytes);
    }

    /**
     * Prints the class, its fields and methods; with interpret, the
     * instructions of each method are listed too.
     */
    public void dumpOn(PrintWriter out, boolean interpret)
    {
        out.println("class " + getThisClass() + " (" + Modifier.toString(accessFlags & ~0x20) + ")");
        out.println("  version " + majorVersion + "." + minorVersion + ", " + bytes.length + " bytes");
        out.println("  super " + getSuperClass());
        for (int i = 0; i < interfaces.length; i++)
        {
            out.println("  implements " + getInterfaceClass(i));
        }
        for (int i = 0; i < fieldOffsets.length; i++)
        {
            out.print("  field " + Modifier.toString(getFieldAccessFlags(i)) + " " + getFieldName(i) + " " + getFieldDescriptor(i));
            Object constant = getFieldConstant(i);
            if (constant != null)
            {
                out.print(" = " + constant);
            }
            out.println();
        }
        for (int i = 0; i < methodOffsets.length; i++)
        {
            out.println("  method " + Modifier.toString(getMethodAccessFlags(i)) + " " + getMethodName(i) + getMethodDescriptor(i));
            if (!interpret)
            {
                continue;
            }
            InstructionIterator instructions = getInstructionIterator(i);
            if (instructions == null)
            {
                continue;
            }
            while (instructions.next())
            {
                out.print("    " + instructions.pc + ": " + instructions.getOpcode());
                if (instructions.isInvokeInstruction())
                {
                    out.print(" " + instructions.getInvokeClassName() + "." + instructions.getInvokeMethodName()
                              + instructions.getInvokeSignature());
                }
                else if (instructions.isBranchInstruction())
                {
                    out.print(" -> " + (instructions.pc + instructions.getBranchOffset()));
                }
                out.println();
            }
        }
        out.flush();
    }

    // Instructions ////////////////////////////////////////////////////////////

    /**
     * Walks the instructions of one method body. It starts before the first
     * instruction; each next() moves to the following one.
     */
    public final class InstructionIterator
    {
        private final int start;
        private final int length;
        /** Offset of the current instruction from the start of the code, -1 before the first. */
        private int pc = -1;
        private int nextPc = 0;

        InstructionIterator(int start, int length)
        {
            this.start = start;
            this.length = length;
        }

        /**
         * Moves to the next instruction; false when there is none.
         */
        public boolean next()
        {
            if (nextPc >= length)
            {
                return false;
            }
            pc = nextPc;
            nextPc = pc + instructionLength(start, pc);
            return true;
        }

        /**
         * Moves back before the first instruction.
         */
        public void reset()
        {
            pc = -1;
            nextPc = 0;
        }

        public int getOpcode()
        {
            return bytes[start + pc] & 0xFF;
        }

        /**
         * invokevirtual, invokespecial, invokestatic or invokeinterface.
         */
        public boolean isInvokeInstruction()
        {
            int opcode = getOpcode();
            return opcode >= 182 && opcode <= 185;
        }

        public boolean isMonitorEnterInstruction()
        {
            return getOpcode() == 194;
        }

        /**
         * A jump to one target: the if... instructions, goto, jsr, ifnull,
         * ifnonnull, goto_w and jsr_w (the switches are not counted).
         */
        public boolean isBranchInstruction()
        {
            int opcode = getOpcode();
            return (opcode >= 153 && opcode <= 168) || (opcode >= 198 && opcode <= 201);
        }

        /**
         * A branch whose target lies at or before the branch itself, as at the
         * end of a loop.
         */
        public boolean isBackwardBranchInstruction()
        {
            return isBranchInstruction() && getBranchOffset() <= 0;
        }

        /**
         * The class owning the invoked method, in internal form.
         */
        public String getInvokeClassName()
        {
            return getClassName(u2(pool[u2(start + pc + 1)]));
        }

        public String getInvokeMethodName()
        {
            return getUtf8(u2(pool[u2(pool[u2(start + pc + 1)] + 2)]));
        }

        /**
         * The descriptor of the invoked method.
         */
        public String getInvokeSignature()
        {
            return getUtf8(u2(pool[u2(pool[u2(start + pc + 1)] + 2)] + 2));
        }

        private int getBranchOffset()
        {
            int opcode = getOpcode();
            if (opcode == 200 || opcode == 201)
            {
                return u4(start + pc + 1);
            }
            return (short) u2(start + pc + 1);
        }
    }

    /**
     * The length of the instruction at pc, including its operands.
     */
    private int instructionLength(int start, int pc)
    {
        int opcode = bytes[start + pc] & 0xFF;
        switch (opcode)
        {
        case 170: // tableswitch
        {
            int p = (pc + 4) & ~3;
            int low = u4(start + p + 4);
            int high = u4(start + p + 8);
            return p + 12 + (high - low + 1) * 4 - pc;
        }
        case 171: // lookupswitch
        {
            int p = (pc + 4) & ~3;
            int pairs = u4(start + p + 4);
            return p + 8 + pairs * 8 - pc;
        }
        case 196: // wide
            return (bytes[start + pc + 1] & 0xFF) == 132 ? 6 : 4;
        default:
            return OPCODE_LENGTHS[opcode];
        }
    }

    /**
     * Instruction lengths by opcode; 0 for the variable-length instructions
     * handled apart and for unused opcodes.
     */
    private static final int[] OPCODE_LENGTHS = new int[256];

    static
    {
        Arrays.fill(OPCODE_LENGTHS, 1);
        int[] two = {16, 18, 21, 22, 23, 24, 25, 54, 55, 56, 57, 58, 169, 188};
        int[] three = {17, 19, 20, 132, 153, 154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 167, 168,
                       178, 179, 180, 181, 182, 183, 184, 187, 189, 192, 193, 198, 199};
        int[] four = {197};
        int[] five = {185, 186, 200, 201};
        for (int i = 0; i < two.length; i++)
        {
            OPCODE_LENGTHS[two[i]] = 2;
        }
        for (int i = 0; i < three.length; i++)
        {
            OPCODE_LENGTHS[three[i]] = 3;
        }
        for (int i = 0; i < four.length; i++)
        {
            OPCODE_LENGTHS[four[i]] = 4;
        }
        for (int i = 0; i < five.length; i++)
        {
            OPCODE_LENGTHS[five[i]] = 5;
        }
    }

    // Parsing /////////////////////////////////////////////////////////////////

    private void parse() throws IOException
    {
        if (bytes.length < 10 || u4(0) != 0xCAFEBABE)
        {
            throw new IOException("not a class file");
        }
        minorVersion = u2(4);
        majorVersion = u2(6);
        int count = u2(8);
        pool = new int[count];
        int p = 10;
        for (int i = 1; i < count; i++)
        {
            int tag = bytes[p] & 0xFF;
            pool[i] = p + 1;
            switch (tag)
            {
            case CONSTANT_Utf8:
                p += 3 + u2(p + 1);
                break;
            case CONSTANT_Integer:
            case CONSTANT_Float:
            case CONSTANT_Fieldref:
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
            case CONSTANT_NameAndType:
            case CONSTANT_Dynamic:
            case CONSTANT_InvokeDynamic:
                p += 5;
                break;
            case CONSTANT_Long:
            case CONSTANT_Double:
                // These take two pool slots.
                p += 9;
                i++;
                break;
            case CONSTANT_Class:
            case CONSTANT_String:
            case CONSTANT_MethodType:
            case CONSTANT_Module:
            case CONSTANT_Package:
                p += 3;
                break;
            case CONSTANT_MethodHandle:
                p += 4;
                break;
            default:
                throw new IOException("bad constant pool tag " + tag + " at " + p);
            }
        }
        accessFlags = u2(p);
        thisClass = u2(p + 2);
        superClass = u2(p + 4);
        int interfaceCount = u2(p + 6);
        p += 8;
        interfaces = new int[interfaceCount];
        for (int i = 0; i < interfaceCount; i++, p += 2)
        {
            interfaces[i] = u2(p);
        }
        int fieldCount = u2(p);
        p += 2;
        fieldOffsets = new int[fieldCount];
        for (int i = 0; i < fieldCount; i++)
        {
            fieldOffsets[i] = p;
            p = skipAttributes(p + 6);
        }
        int methodCount = u2(p);
        p += 2;
        methodOffsets = new int[methodCount];
        for (int i = 0; i < methodCount; i++)
        {
            methodOffsets[i] = p;
            p = skipAttributes(p + 6);
        }
        hashCode = Arrays.hashCode(bytes);
    }

    /**
     * Skips the attribute count and attributes starting at p; returns the offset after them.
     */
    private int skipAttributes(int p)
    {
        int count = u2(p);
        p += 2;
        for (int i = 0; i < count; i++)
        {
            p += 6 + u4(p + 2);
        }
        return p;
    }

    /**
     * The offset of the attribute with the given name in the attribute table at p, or -1.
     */
    private int findAttribute(int p, String name)
    {
        int count = u2(p);
        p += 2;
        for (int i = 0; i < count; i++)
        {
            if (name.equals(getUtf8(u2(p))))
            {
                return p;
            }
            p += 6 + u4(p + 2);
        }
        return -1;
    }

    private String getClassName(int index)
    {
        return getUtf8(u2(pool[index]));
    }

    private Object getConstant(int index)
    {
        int p = pool[index];
        switch (bytes[p - 1] & 0xFF)
        {
        case CONSTANT_Integer:
            return Integer.valueOf(u4(p));
        case CONSTANT_Float:
            return Float.valueOf(Float.intBitsToFloat(u4(p)));
        case CONSTANT_Long:
            return Long.valueOf(u8(p));
        case CONSTANT_Double:
            return Double.valueOf(Double.longBitsToDouble(u8(p)));
        case CONSTANT_String:
            return getUtf8(u2(p));
        default:
            return null;
        }
    }

    /**
     * Decodes the modified UTF-8 of a CONSTANT_Utf8 entry.
     */
    private String getUtf8(int index)
    {
        int p = pool[index];
        int length = u2(p);
        p += 2;
        int end = p + length;
        char[] chars = new char[length];
        int n = 0;
        while (p < end)
        {
            int c = bytes[p++] & 0xFF;
            if (c < 0x80)
            {
                chars[n++] = (char) c;
            }
            else if ((c & 0xE0) == 0xC0)
            {
                chars[n++] = (char) (((c & 0x1F) << 6) | (bytes[p++] & 0x3F));
            }
            else
            {
                chars[n++] = (char) (((c & 0x0F) << 12) | ((bytes[p] & 0x3F) << 6) | (bytes[p + 1] & 0x3F));
                p += 2;
            }
        }
        return new String(chars, 0, n);
    }

    private int u2(int p)
    {
        return ((bytes[p] & 0xFF) << 8) | (bytes[p + 1] & 0xFF);
    }

    private int u4(int p)
    {
        return ((bytes[p] & 0xFF) << 24) | ((bytes[p + 1] & 0xFF) << 16) | ((bytes[p + 2] & 0xFF) << 8) | (bytes[p + 3] & 0xFF);
    }

    private long u8(int p)
    {
        return ((long) u4(p) << 32) | (u4(p + 4) & 0xFFFFFFFFL);
    }

    private static byte[] openAndRead(URL url) throws IOException
    {
        return readAndClose(url.openStream());
    }

    private static byte[] readAndClose(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0)
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    // Instance Data ///////////////////////////////////////////////////////////

    private final byte[] bytes;
    private int hashCode;
    private int minorVersion;
    private int majorVersion;
    /** Offset of each constant pool entry's data, just after its tag. */
    private int[] pool;
    private int accessFlags;
    private int thisClass;
    private int superClass;
    private int[] interfaces;
    /** Offset of each field_info and method_info. */
    private int[] fieldOffsets;
    private int[] methodOffsets;
    private String uniqueFieldNamePrefix;
    private String uniqueMethodNamePrefix;
}
