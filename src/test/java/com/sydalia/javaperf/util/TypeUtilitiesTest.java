package com.sydalia.javaperf.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class TypeUtilitiesTest {

    private static final String SIG = "(JLjava/lang/String;[DI[[Ljava/util/Map;)V";

    @Test
    public void configuredJavaTypesBecomeJvmDescriptors() {
        assertEquals("(Ljava/lang/String;I[J[[Ljava/util/Map;Z)V",
                TypeUtilities.toInternalSignatureFormat(
                        new String[] {"java.lang.String", "int", "long[]", "java.util.Map[][]", "boolean"}, "void"));
        assertEquals("(BCDFSJ)[Ljava/lang/Object;",
                TypeUtilities.toInternalSignatureFormat(
                        new String[] {"byte", "char", "double", "float", "short", "long"}, "java.lang.Object[]"));
        assertEquals("()", TypeUtilities.toInternalSignatureFormat(new String[0], null));
        assertNull(TypeUtilities.toInternalSignatureFormat(null, "void"));

        assertArrayEquals(new String[] {"java.lang.String", "int"},
                TypeUtilities.toExternalSignatureFormat("(java.lang.String,int)void"));
    }

    @Test
    public void argumentSlotsTypesAndCountsFollowTheDescriptor() {
        assertEquals(5, TypeUtilities.getArgumentCount(SIG));
        assertArrayEquals(new String[] {null, "J", "Ljava/lang/String;", "[D", "I", "[[Ljava/util/Map;"},
                TypeUtilities.getArgumentTypes(SIG));
        assertEquals("V", TypeUtilities.getReturnType(SIG));

        // long takes two local slots, arrays and references one
        assertEquals(0, TypeUtilities.getArgumentOffset(SIG, 0));
        assertEquals(2, TypeUtilities.getArgumentOffset(SIG, 1));
        assertEquals(3, TypeUtilities.getArgumentOffset(SIG, 2));
        assertEquals(4, TypeUtilities.getArgumentOffset(SIG, 3));
        assertEquals(5, TypeUtilities.getArgumentOffset(SIG, 4));
        assertEquals("past the last argument", -1, TypeUtilities.getArgumentOffset(SIG, 5));
        assertEquals(-1, TypeUtilities.getArgumentOffset(SIG, -1));
        assertEquals(-1, TypeUtilities.getArgumentOffset("()V", 0));

        assertEquals('J', TypeUtilities.getTypeCode(SIG, 0));
        assertEquals('L', TypeUtilities.getTypeCode(SIG, 1));
        assertEquals('[', TypeUtilities.getTypeCode(SIG, 2));
        assertEquals('I', TypeUtilities.getTypeCode(SIG, 3));
        assertEquals(0, TypeUtilities.getTypeCode(SIG, 5));
        assertEquals(0, TypeUtilities.getArgumentCount("()I"));
    }
}
