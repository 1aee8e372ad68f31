/*
 * Reads a compiled class through ByteCode and derives a serialVersionUID and name prefixes that no
 * existing field or method name starts with. The serialVersionUID is the class's own declared
 * constant when there is one. Otherwise it is hashed from a canonical byte stream built from the
 * class name, the masked class modifiers, sorted interfaces, sorted non-excluded fields and sorted
 * non-private methods. The prefix search walks names one character at a time and uses a shared
 * lookup table to step to the next identifier character. A command-line entry point loads a class,
 * dumps it, and in debug mode prints both serialVersionUID values and writes the hashed bytes to a
 * file.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Utilities for manipulating byte codes.
 */
public final class ByteCodeUtilities
{
    /**
     * Copies the arguments into a LinkedList because the list from Arrays.asList has a fixed size,
     * and the option check below removes its leading element.
     */
    public static void main(String[] arguments)
        throws Exception
    {
        main(new LinkedList(Arrays.asList(arguments)));
    }

    /**
     * Accepts an optional leading -interpret flag, followed by either one argument naming a class
     * or class file, or two arguments naming a jar and an entry inside it.
     */
    private static void main(List arguments)
        throws Exception
    {
        boolean interpret = false;
        if (arguments.size() > 0
            && "-interpret".equals(arguments.get(0)))
        {
            interpret = true;
            // Removing the flag means the positional arguments below always start at index 0.
            arguments.remove(0);
        }

        PrintWriter out = new PrintWriter(System.out, true);

        // locate the byte code resource
        URL url = null;
        if (arguments.size() == 1)
        {
            // A dotted class name is tried first as a classpath resource, e.g. java.lang.String
            // becomes /java/lang/String.class.
            url = ByteCodeUtilities.class.getResource(
                "/" + ((String)arguments.get(0)).replace('.', '/') + ".class");
            if (url == null)
            {
                // When no such resource exists, the argument is taken as a file-system path and
                // made absolute to form the file: URL.
                url = new URL("file:" +
                    new File((String)arguments.get(0)).getAbsolutePath()); 
            }
        }
        else
        {
            // With two arguments, the jar path and an entry such as com/x/Y.class are joined in
            // the jar:file:<path>!/<entry> form, which java.net.URL opens inside the archive.
            url = new URL("jar:file:" +
                new File((String)arguments.get(0)).getAbsolutePath() +
                "!/" + (String)arguments.get(1));
        }

        // create the byte code object and dump its contents
        ByteCode byteCode = new ByteCode(url);
        byteCode.dumpOn(out, interpret);
        // Only when the system property indepth.j2ee.svuid.debug equals "true" does it print the
        // computed default value, write the hashed bytes to bcu_bytes.out, and print the final
        // value.
        if ("true".equals(System.getProperty("indepth.j2ee.svuid.debug")))
        {
            out.println("default suid: " + getDefaultSUID(byteCode));
            dumpSUIDBytes(byteCode);
            out.println("suid: " + getSUID(byteCode));
        }
        out.flush();
    }

    /**
     * Returns a serialVersionUID value for the specified byte code.
     *
     * @param byteCode the byte code.
     * @return the serialVersionUID value.
     */
    public static long getSUID(ByteCode byteCode)
    {
        // check if there is already a serialVersionUID defined
        int field = byteCode.getField("serialVersionUID");
        // A negative index means the class declares no serialVersionUID field, so the value is
        // computed from the class shape instead.
        if (field < 0)
            return getDefaultSUID(byteCode);
        // A declared field yields its constant value; anything that is not a Long, including null,
        // gives 0.
        Object suid = byteCode.getFieldConstant(field);
        if (suid instanceof Long)
            return ((Long)suid).longValue();
        return 0L;
    }

    /**
     * Returns a default serialVersionUID value for the specified byte code.
     *
     * @param byteCode the byte code.
     * @return the default serialVersionUID value.
     */
    public static long getDefaultSUID(ByteCode byteCode)
    {
        // Stays 0 if any step below throws, so a failed computation returns 0 instead of
        // propagating the error.
        long suid = 0L;
        try
        {
            // Every value written through dout goes into sha, and getHashCode at the end reads the
            // long result from it. The exact order and encoding of the writes therefore determine
            // the value.
            SHAOutputStream sha = new SHAOutputStream();
            DataOutputStream dout = new DataOutputStream(sha);

            // write class name
            dout.writeUTF(byteCode.getThisClass().replace('/', '.'));

            // write modifiers
            int accessFlags = byteCode.getAccessFlags() &
                (Modifier.PUBLIC|Modifier.FINAL|Modifier.INTERFACE|Modifier.ABSTRACT);
            int methodCount = byteCode.getMethodCount();
            // An interface gets ABSTRACT set when it declares any method and cleared when it
            // declares none. For example, an interface with flags PUBLIC|INTERFACE|ABSTRACT and
            // zero methods is written as PUBLIC|INTERFACE.
            if (Modifier.isInterface(accessFlags))
            {
                if (methodCount > 0)
                    accessFlags |= Modifier.ABSTRACT;
                else
                    accessFlags &= ~Modifier.ABSTRACT;
            }
            // Only the public, final, interface and abstract bits survive the mask above, so other
            // class flag bits never change the hash.
            dout.writeInt(accessFlags);

            // write interfaces
            int interfaceCount = byteCode.getInterfaceCount();
            String[] interfaces = byteCode.getInterfaceClasses();
            // Interface names are hashed in sorted order, so their declaration order in the class
            // file does not affect the value. The sort runs on the '/' form, and each name is
            // written with '.' instead.
            Arrays.sort(interfaces);
            for (int iinterface = 0; iinterface < interfaceCount; ++iinterface)
            {
                dout.writeUTF(interfaces[iinterface].replace('/', '.'));
            }

            // write fields
            int fieldCount = byteCode.getFieldCount();
            // Fields are sorted as indices rather than names, so each sorted position can still
            // fetch that field's flags and descriptor.
            Integer[] fields = new Integer[fieldCount];
            for (int ifield = 0; ifield < fieldCount; ++ifield)
            {
                fields[ifield] = new Integer(ifield);
            }
            // Orders field indices by field name alone.
            Arrays.sort(fields, new Comparator()
                {
                    public int compare(Object lhs, Object rhs)
                    {
                        return compare(((Integer)lhs).intValue(), ((Integer)rhs).intValue());
                    }

                    private int compare(int lhs, int rhs)
                    {
                        return byteCode.getFieldName(lhs).compareTo(byteCode.getFieldName(rhs));
                    }
                });
            for (int ifield = 0; ifield < fieldCount; ++ifield)
            {
                int index = fields[ifield].intValue();
                accessFlags = byteCode.getFieldAccessFlags(index) &
                    (Modifier.PUBLIC|Modifier.PRIVATE|Modifier.PROTECTED|Modifier.FINAL|Modifier.STATIC|Modifier.VOLATILE|Modifier.TRANSIENT);
                // Private static and private transient fields are left out: a private static final
                // long is skipped, while a private int or a protected static field is hashed. The
                // mask keeps only the seven listed modifier bits, and the field descriptor is
                // written as stored, without '/' replacement.
                if (!(Modifier.isPrivate(accessFlags) &&
                        (Modifier.isStatic(accessFlags) || Modifier.isTransient(accessFlags))))
                {
                    dout.writeUTF(byteCode.getFieldName(index));
                    dout.writeInt(accessFlags);
                    dout.writeUTF(byteCode.getFieldDescriptor(index));
                }
            }

            // write methods
            Integer[] methods = new Integer[methodCount];
            // Methods are likewise sorted as indices, so flags and descriptors stay reachable
            // after sorting.
            for (int imethod = 0; imethod < methodCount; ++imethod)
            {
                methods[imethod] = new Integer(imethod);
            }
            // Puts the static initializer first, then constructors, then other methods by name.
            // Equal names, which includes all constructors, fall back to the descriptor, e.g.
            // <init>(I)V sorts before <init>(Ljava/lang/String;)V because 'I' precedes 'L'.
            Arrays.sort(methods, new Comparator()
                {
                    public int compare(Object lhs, Object rhs)
                    {
                        return compare(((Integer)lhs).intValue(), ((Integer)rhs).intValue());
                    }

                    private int compare(int lhs, int rhs)
                    {
                        int diff = 0;
                        String lhsn = byteCode.getMethodName(lhs);
                        String rhsn = byteCode.getMethodName(rhs);
                        if ("<clinit>".equals(lhsn))
                        {
                            if ("<clinit>".equals(rhsn))
                                diff = 0;
                            else
                                diff = -1;
                        }
                        else if ("<clinit>".equals(rhsn))
                        {
                            diff = 1;
                        }
                        else if ("<init>".equals(lhsn))
                        {
                            if ("<init>".equals(rhsn))
                                diff = 0;
                            else
                                diff = -1;
                        }
                        else if ("<init>".equals(rhsn))
                        {
                            diff = 1;
                        }
                        else
                        {
                            diff = lhsn.compareTo(rhsn);
                        }
                        if (diff != 0)
                            return diff;
                        return byteCode.getMethodDescriptor(lhs).compareTo
                            (byteCode.getMethodDescriptor(rhs));
                    }
                });
            for (int imethod = 0; imethod < methodCount; ++imethod)
            {
                int index = methods[imethod].intValue();
                String name = byteCode.getMethodName(index);
                String descriptor = byteCode.getMethodDescriptor(index);
                accessFlags = byteCode.getMethodAccessFlags(index);
                // A non-private static initializer is hashed with the STATIC flag alone in place
                // of its own flags. Private methods of any name are skipped, the remaining methods
                // keep their full access flags unmasked, and method descriptors have '/' turned
                // into '.'.
                if ("<clinit>".equals(name) && !Modifier.isPrivate(accessFlags))
                {
                    dout.writeUTF(name);
                    dout.writeInt(Modifier.STATIC);
                    dout.writeUTF(descriptor.replace('/', '.'));
                }
                else if (!Modifier.isPrivate(accessFlags))
                {
                    dout.writeUTF(name);
                    dout.writeInt(accessFlags);
                    dout.writeUTF(descriptor.replace('/', '.'));
                }
            }

            // Flushes so that every written byte reaches sha before the hash is read.
            dout.flush();
            suid = sha.getHashCode();
        }
        catch (Throwable ignored)
        {
            // Failures are printed to standard output and logged as a warning, and the method
            // still returns 0.
            System.out.println("ignored.getMessage()="+ignored.getMessage());
            ignored.printStackTrace();
            trace.log(TraceLevel.WARNING, "ignored", ignored);
        }
        return suid;
    }

    /**
     * Builds the same byte sequence that getDefaultSUID hashes, but into memory. It then prints
     * the length and writes the bytes to bcu_bytes.out in the current working directory, replacing
     * any earlier file. Failures are printed and logged, not thrown.
     */
    public static void dumpSUIDBytes(ByteCode byteCode)
    {
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

            // write class name
            dout.writeUTF(byteCode.getThisClass().replace('/', '.'));

            // write modifiers
            int accessFlags = byteCode.getAccessFlags() &
                (Modifier.PUBLIC|Modifier.FINAL|Modifier.INTERFACE|Modifier.ABSTRACT);
            int methodCount = byteCode.getMethodCount();
            if (Modifier.isInterface(accessFlags))
            {
                if (methodCount > 0)
                    accessFlags |= Modifier.ABSTRACT;
                else
                    accessFlags &= ~Modifier.ABSTRACT;
            }
            dout.writeInt(accessFlags);

            // write interfaces
            int interfaceCount = byteCode.getInterfaceCount();
            String[] interfaces = byteCode.getInterfaceClasses();
            Arrays.sort(interfaces);
            for (int iinterface = 0; iinterface < interfaceCount; ++iinterface)
            {
                dout.writeUTF(interfaces[iinterface].replace('/', '.'));
            }

            // write fields
            int fieldCount = byteCode.getFieldCount();
            Integer[] fields = new Integer[fieldCount];
            for (int ifield = 0; ifield < fieldCount; ++ifield)
            {
                fields[ifield] = new Integer(ifield);
            }
            Arrays.sort(fields, new Comparator()
                {
                    public int compare(Object lhs, Object rhs)
                    {
                        return compare(((Integer)lhs).intValue(), ((Integer)rhs).intValue());
                    }

                    private int compare(int lhs, int rhs)
                    {
                        return byteCode.getFieldName(lhs).compareTo(byteCode.getFieldName(rhs));
                    }
                });
            for (int ifield = 0; ifield < fieldCount; ++ifield)
            {
                int index = fields[ifield].intValue();
                accessFlags = byteCode.getFieldAccessFlags(index) &
                    (Modifier.PUBLIC|Modifier.PRIVATE|Modifier.PROTECTED|Modifier.FINAL|Modifier.STATIC|Modifier.VOLATILE|Modifier.TRANSIENT);
                if (!(Modifier.isPrivate(accessFlags) &&
                        (Modifier.isStatic(accessFlags) || Modifier.isTransient(accessFlags))))
                {
                    dout.writeUTF(byteCode.getFieldName(index));
                    dout.writeInt(accessFlags);
                    dout.writeUTF(byteCode.getFieldDescriptor(index));
                }
            }

            // write methods
            Integer[] methods = new Integer[methodCount];
            for (int imethod = 0; imethod < methodCount; ++imethod)
            {
                methods[imethod] = new Integer(imethod);
            }
            Arrays.sort(methods, new Comparator()
                {
                    public int compare(Object lhs, Object rhs)
                    {
                        return compare(((Integer)lhs).intValue(), ((Integer)rhs).intValue());
                    }

                    private int compare(int lhs, int rhs)
                    {
                        int diff = 0;
                        String lhsn = byteCode.getMethodName(lhs);
                        String rhsn = byteCode.getMethodName(rhs);
                        if ("<clinit>".equals(lhsn))
                        {
                            if ("<clinit>".equals(rhsn))
                                diff = 0;
                            else
                                diff = -1;
                        }
                        else if ("<clinit>".equals(rhsn))
                        {
                            diff = 1;
                        }
                        else if ("<init>".equals(lhsn))
                        {
                            if ("<init>".equals(rhsn))
                                diff = 0;
                            else
                                diff = -1;
                        }
                        else if ("<init>".equals(rhsn))
                        {
                            diff = 1;
                        }
                        else
                        {
                            diff = lhsn.compareTo(rhsn);
                        }
                        if (diff != 0)
                            return diff;
                        return byteCode.getMethodDescriptor(lhs).compareTo
                            (byteCode.getMethodDescriptor(rhs));
                    }
                });
            for (int imethod = 0; imethod < methodCount; ++imethod)
            {
                int index = methods[imethod].intValue();
                String name = byteCode.getMethodName(index);
                String descriptor = byteCode.getMethodDescriptor(index);
                accessFlags = byteCode.getMethodAccessFlags(index);
                if ("<clinit>".equals(name) && !Modifier.isPrivate(accessFlags))
                {
                    dout.writeUTF(name);
                    dout.writeInt(Modifier.STATIC);
                    dout.writeUTF(descriptor.replace('/', '.'));
                }
                else if (!Modifier.isPrivate(accessFlags))
                {
                    dout.writeUTF(name);
                    dout.writeInt(accessFlags);
                    dout.writeUTF(descriptor.replace('/', '.'));
                }
            }

            dout.flush();

            System.out.println("bcu bytes.length=" + bout.toByteArray().length);

            FileOutputStream fos = new FileOutputStream(new File("bcu_bytes.out"));
            fos.write(bout.toByteArray());
            fos.flush();
            fos.close();
        }
        catch (Throwable ignored)
        {
            System.out.println("ignored.getMessage()="+ignored.getMessage());
            ignored.printStackTrace();
            trace.log(TraceLevel.WARNING, "ignored", ignored);
        }
    }

    /**
     * Returns a unique field name prefix for the specified byte code.
     *
     * @param byteCode the byte code.
     * @return the unique field name prefix value; never <code>null</code>.
     */
    public static String getUniqueFieldNamePrefix(ByteCode byteCode)
    {
        // A prefix already held by the ByteCode is used as is; otherwise one is computed on every
        // call and is not stored back here.
        String uniqueFieldNamePrefix = byteCode.getUniqueFieldNamePrefix();
        if (uniqueFieldNamePrefix != null)
            return uniqueFieldNamePrefix;
        return computeUniqueFieldNamePrefix(byteCode);
    }

    /**
     * Returns a unique field name prefix for the specified byte code.
     *
     * @param byteCode the byte code.
     * @return the unique field name prefix value; never <code>null</code>.
     */
    public static String computeUniqueFieldNamePrefix(ByteCode byteCode)
    {
        // With no fields there is nothing to collide with, so the empty prefix is returned.
        int length = byteCode.getFieldCount();
        if (length == 0)
            return "";

        // candidate is the one-character prefix being tried, max is the highest first character
        // seen so far (capped at 'z'), and count tallies names starting with max, restarting at 1
        // each time a higher first character appears.
        char candidate = '$';
        char max = 0;
        int count = 0;
        for (int i = 0; i < length; ++i)
        {
            String string = byteCode.getFieldName(i);
            if (string == null || string.length() == 0)
                continue;
            char c = string.charAt(0);
            if (c == max)
            {
                ++count;
            }
            else if (c > max)
            {
                max = c <= 'z' ? c : 'z';
                count = 1;
            }
            // When a name starts with the candidate, the candidate jumps past the highest first
            // character seen so far, so it stays above every earlier name. With names zq, $x, zz1:
            // $x hits '$' while max is 'z', so the candidate becomes 'z', and zz1 then hits 'z'
            // and leaves it there.
            if (c == candidate)
                candidate = nchar0(max);
        }
        // Any candidate other than 'z' begins no field name and is returned alone. For example,
        // names count then $x give "d", since $x moves the candidate past max 'c'.
        if (candidate != 'z')
            return String.valueOf(candidate);

        // 'z' is where the search saturates. The names starting with 'z' that have a second
        // character are gathered, and the search continues one position deeper with prefix "z".
        // With zq, $x, zz1 the second characters are q and z, no name continues with '$', and the
        // result is "z$".
        String[] conflicts = new String[count];
        int nlength = 0;
        for (int i = 0; i < length; ++i)
        {
            String string = byteCode.getFieldName(i);
            if (string == null || string.length() <= 1)
                continue;
            char c = string.charAt(0);
            if (c == candidate)
                conflicts[nlength++] = string;
        }

        return computeUniquePrefix(conflicts, nlength, String.valueOf(candidate));
    }

    /**
     * Returns a unique method name prefix for the specified byte code.
     *
     * @param byteCode the byte code.
     * @return the unique method name prefix value; never <code>null</code>.
     */
    public static String getUniqueMethodNamePrefix(ByteCode byteCode)
    {
        // Prefers a method prefix held by the ByteCode; otherwise it computes a fresh one on each
        // call.
        String uniqueMethodNamePrefix = byteCode.getUniqueMethodNamePrefix();
        if (uniqueMethodNamePrefix != null)
            return uniqueMethodNamePrefix;
        return computeUniqueMethodNamePrefix(byteCode);
    }

    /**
     * Returns a unique method name prefix for the specified byte code.
     *
     * @param byteCode the byte code.
     * @return the unique method name prefix value; never <code>null</code>.
     */
    public static String computeUniqueMethodNamePrefix(ByteCode byteCode)
    {
        // Runs the same search as for fields, over method names, and returns the empty prefix when
        // there are no methods.
        int length = byteCode.getMethodCount();
        if (length == 0)
            return "";

        char candidate = '$';
        char max = 0;
        int count = 0;
        for (int i = 0; i < length; ++i)
        {
            String string = byteCode.getMethodName(i);
            if (string == null || string.length() == 0)
                continue;
            char c = string.charAt(0);
            if (c == max)
            {
                ++count;
            }
            else if (c > max)
            {
                max = c <= 'z' ? c : 'z';
                count = 1;
            }
            if (c == candidate)
                candidate = nchar0(max);
        }
        if (candidate != 'z')
            return String.valueOf(candidate);

        String[] conflicts = new String[count];
        int nlength = 0;
        for (int i = 0; i < length; ++i)
        {
            String string = byteCode.getMethodName(i);
            if (string == null || string.length() <= 1)
                continue;
            char c = string.charAt(0);
            if (c == candidate)
                conflicts[nlength++] = string;
        }

        return computeUniquePrefix(conflicts, nlength, String.valueOf(candidate));
    }

    /**
     * Applies the first-character search to the first length entries of any array, ignoring later,
     * null and empty entries. The caller's array is left untouched because conflicting names are
     * copied into a new array.
     */
    public static String computeUniquePrefix(String[] strings, int length)
    {
        char candidate = '$';
        char max = 0;
        int count = 0;
        for (int i = 0; i < length; ++i)
        {
            String string = strings[i];
            if (string == null || string.length() == 0)
                continue;
            char c = string.charAt(0);
            if (c == max)
            {
                ++count;
            }
            else if (c > max)
            {
                max = c <= 'z' ? c : 'z';
                count = 1;
            }
            if (c == candidate)
                candidate = nchar0(max);
        }
        if (candidate != 'z')
            return String.valueOf(candidate);

        String[] conflicts = new String[count];
        int nlength = 0;
        for (int i = 0; i < length; ++i)
        {
            String string = strings[i];
            if (string == null || string.length() <= 1)
                continue;
            char c = string.charAt(0);
            if (c == candidate)
                conflicts[nlength++] = string;
        }

        return computeUniquePrefix(conflicts, nlength, String.valueOf(candidate));
    }

    /**
     * Resolves the character at position offset among strings that all share prefix. Digits are
     * allowed here because nchar is used in place of nchar0. Each level keeps only names longer
     * than the extended prefix, so the list eventually empties and the result ends in '$' or in an
     * earlier free character.
     */
    private static String computeUniquePrefix(String[] strings, int length, String prefix)
    {
        int offset = prefix.length();
        char candidate = '$';
        char max = 0;
        int count = 0;
        for (int i = 0; i < length; ++i)
        {
            String string = strings[i];
            if (string == null || string.length() <= offset)
                continue;
            char c = string.charAt(offset);
            if (c == max)
            {
                ++count;
            }
            else if (c > max)
            {
                max = c <= 'z' ? c : 'z';
                count = 1;
            }
            if (c == candidate)
                candidate = nchar(max);
        }
        if (candidate != 'z')
            return prefix + candidate;

        int nlength = 0;
        for (int i = 0; i < length; ++i)
        {
            String string = strings[i];
            if (string == null || string.length() <= (offset + 1))
                continue;
            char c = string.charAt(offset);
            if (c == candidate)
                strings[nlength++] = string;
        }

        return computeUniquePrefix(strings, nlength, prefix + candidate);
    }

    /**
     * Picks the next character for a leading position. Below '$' gives '$', and from '$' up to
     * just below 'A' gives 'A', so a prefix never starts with a digit. Above 'z' gives 'z', and
     * the rest come from the table, e.g. 'c' gives 'd' and 'Z' gives '_'.
     */
    private static char nchar0(char c)
    {
        if (c < '$')
            return '$';
        if (c < 'A')
            return 'A';
        if (c > 'z')
            return 'z';
        return nchar[c - '$'];
    }

    /**
     * Picks the next character for a later position, where digits are allowed: '$' gives '0', '9'
     * gives 'A', and anything above 'z' gives 'z'.
     */
    private static char nchar(char c)
    {
        if (c < '$')
            return '$';
        if (c > 'z')
            return 'z';
        return nchar[c - '$'];
    }

    /**
     * Indexed by character minus '$', from '$' at index 0 to 'z' at index 86. Each entry is the
     * next higher character among digits, uppercase letters, '_' and lowercase letters. 'z' maps
     * to itself, which is why reaching 'z' means a position is full.
     */
    private static final char[] nchar = new char[87];
    static
    {
        // The loops fill consecutive ranges in order, with c carrying over from one loop to the
        // next. Characters in the gaps before '0', 'A', '_' and 'a' jump to that character, while
        // characters inside a run step up by one.
        char c = '$';

        for (; c < '0'; ++c) nchar[c - '$'] = '0';
        for (; c < '9'; ++c) nchar[c - '$'] = ((char)(c + 1));

        for (; c < 'A'; ++c) nchar[c - '$'] = 'A';
        for (; c < 'Z'; ++c) nchar[c - '$'] = ((char)(c + 1));

        for (; c < '_'; ++c) nchar[c - '$'] = '_';

        for (; c < 'a'; ++c) nchar[c - '$'] = 'a';
        for (; c < 'z'; ++c) nchar[c - '$'] = ((char)(c + 1));

        nchar[c - '$'] = 'z';
    }

    private static final Trace trace = Trace.getInstance(ByteCode.class);
}
