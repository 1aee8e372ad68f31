package com.sydalia.shared.util.sync.serialize;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Raw Class is used in the fields and tables below, hence the suppressed warning.
 */
@SuppressWarnings("rawtypes")
final public class ClassUtils {

    /**
     * The static block loads this name with Class.forName so that getDeclaredField can read the
     * dummy fields below.
     */
    static final String			thisClassName		= ClassUtils.class.getName();
    /**
     * Pseudo names for the primitive types; they are keys in nameToClass and
     * primitiveToParserClass, and getClass and getClassName convert between them and the real
     * primitive classes.
     */
    static final String		booleanName	= "java.primitive.boolean";
    static final String		byteName	= "java.primitive.byte";
    static final String		charName	= "java.primitive.char";
    static final String		longName	= "java.primitive.long";
    static final String		shortName	= "java.primitive.short";
    static final String		intName		= "java.primitive.int";
    static final String		floatName	= "java.primitive.float";
    static final String		doubleName	= "java.primitive.double";

    /**
     * Names of the classes that parsePrimitiveValue can build from a string; the first eight are
     * the wrappers that primitiveToParserClass pairs with the pseudo names.
     */
    static final String booleanClassName		= "java.lang.Boolean";
    static final String byteClassName		= "java.lang.Byte";
    static final String charClassName	= "java.lang.Character";
    static final String longClassName	= "java.lang.Long";
    static final String shortClassName	= "java.lang.Short";
    static final String intClassName		= "java.lang.Integer";
    static final String floatClassName		= "java.lang.Float";
    static final String doubleClassName	= "java.lang.Double";
    static final String bigDecimalClassName	= "java.math.BigDecimal";
    static final String bigIntegerClassName	= "java.math.BigInteger";
    static final String stringClassName	= "java.lang.String";
    static final String stringBufferClassName = "java.lang.StringBuffer";
    static final String dateClassName = "java.util.Date";
    static final String timestampClassName = "java.sql.Timestamp";

    // Fields whose declared types are looked up by name to obtain the primitive classes
    static final boolean b = false;
    static final byte by = 0;
    static final char c = 'a';
    static final long l = 0;
    static final short s = 0;
    static final int i = 0;
    static final float f = 0;
    static final double d = 0;

    /**
     * Primitive classes, e.g. int.class for intClass, set once in the static block from the field
     * types.
     */
    static Class booleanClass;
    static Class byteClass;
    static Class charClass;
    static Class longClass;
    static Class shortClass;
    static Class intClass;
    static Class floatClass;
    static Class doubleClass;

    /**
     * Lookup tables filled only by the static block; the first four form two inverse pairs, and
     * the arrayNameToPrimitive keys are the single letters used in JVM array names.
     */
    static Hashtable<String,Class> nameToClass = new Hashtable<String, Class>();
    static Hashtable<Class,String> classToName = new Hashtable<Class, String>();
    static Hashtable<String,String> primitiveToParserClass = new Hashtable<String, String>();
    static Hashtable<String,String> parserClassToPrimitive = new Hashtable<String, String>();
    static Hashtable<String,String> arrayNameToPrimitive = new Hashtable<String, String>();
    /**
     * Every class name parsePrimitiveValue accepts: the eight wrappers plus BigDecimal,
     * BigInteger, String, StringBuffer, Date and Timestamp.
     */
    static HashSet<String> parserClass = new HashSet<String>();
    /**
     * Starts true and is cleared only as the static block's last step, so a failure at any earlier
     * point leaves it set.
     */
    static boolean initFailed = true;
    static ClassNotFoundException cnfeSaved = null;
    static NoSuchFieldException nsfeSaved = null;
    /**
     * Built from the cause's message on failure; every guarded method throws this same instance.
     */
    static ClassNotFoundException toThrow = null;

    static {
        // getType on a primitive field returns the primitive class itself, e.g. field i yields
        // int.class, so no name that Class.forName would need is required.
        try {
            Class thisClass = Class.forName(thisClassName);
            booleanClass = thisClass.getDeclaredField("b").getType();
            byteClass	 = thisClass.getDeclaredField("by").getType();
            charClass	 = thisClass.getDeclaredField("c").getType();
            longClass	 = thisClass.getDeclaredField("l").getType();
            shortClass	 = thisClass.getDeclaredField("s").getType();
            intClass	 = thisClass.getDeclaredField("i").getType();
            floatClass	 = thisClass.getDeclaredField("f").getType();
            doubleClass	 = thisClass.getDeclaredField("d").getType();

            nameToClass.put(booleanName,booleanClass);
            nameToClass.put(byteName,byteClass);
            nameToClass.put(charName,charClass);
            nameToClass.put(longName,longClass);
            nameToClass.put(shortName,shortClass);
            nameToClass.put(intName,intClass);
            nameToClass.put(floatName,floatClass);
            nameToClass.put(doubleName,doubleClass);

            classToName.put(booleanClass,booleanName);
            classToName.put(byteClass,byteName);
            classToName.put(charClass,charName);
            classToName.put(longClass,longName);
            classToName.put(shortClass,shortName);
            classToName.put(intClass,intName);
            classToName.put(floatClass,floatName);
            classToName.put(doubleClass,doubleName);

            primitiveToParserClass.put(booleanName,booleanClassName);
            primitiveToParserClass.put(byteName,byteClassName);
            primitiveToParserClass.put(charName,charClassName);
            primitiveToParserClass.put(longName,longClassName);
            primitiveToParserClass.put(shortName,shortClassName);
            primitiveToParserClass.put(intName,intClassName);
            primitiveToParserClass.put(floatName,floatClassName);
            primitiveToParserClass.put(doubleName,doubleClassName);

            parserClassToPrimitive.put(booleanClassName,booleanName);
            parserClassToPrimitive.put(byteClassName,byteName);
            parserClassToPrimitive.put(charClassName,charName);
            parserClassToPrimitive.put(longClassName,longName);
            parserClassToPrimitive.put(shortClassName,shortName);
            parserClassToPrimitive.put(intClassName,intName);
            parserClassToPrimitive.put(floatClassName,floatName);
            parserClassToPrimitive.put(doubleClassName,doubleName);

            arrayNameToPrimitive.put("Z",booleanName);
            arrayNameToPrimitive.put("B",byteName);
            arrayNameToPrimitive.put("C",charName);
            arrayNameToPrimitive.put("J",longName);
            arrayNameToPrimitive.put("S",shortName);
            arrayNameToPrimitive.put("I",intName);
            arrayNameToPrimitive.put("F",floatName);
            arrayNameToPrimitive.put("D",doubleName);

            parserClass.add(booleanClassName);
            parserClass.add(byteClassName);
            parserClass.add(charClassName);
            parserClass.add(longClassName);
            parserClass.add(shortClassName);
            parserClass.add(intClassName);
            parserClass.add(floatClassName);
            parserClass.add(doubleClassName);
            parserClass.add(bigDecimalClassName);
            parserClass.add(bigIntegerClassName);
            parserClass.add(stringClassName);
            parserClass.add(stringBufferClassName);
            parserClass.add(dateClassName);
            parserClass.add(timestampClassName);
            initFailed = false;

        } catch (ClassNotFoundException cnfe) {
            initFailed = true;
            cnfeSaved = cnfe;
            toThrow = new ClassNotFoundException("PrimitiveTypeClasses: failed to initialize!\n" + cnfe.getMessage());
        } catch (NoSuchFieldException nsfe) {
            initFailed = true;
            nsfeSaved = nsfe;
            toThrow = new ClassNotFoundException("PrimitiveTypeClasses: failed to initialize!\n" + nsfe.getMessage());
        }
    }

    /**
     *
     * Support for a few primitive type.
     */
    public static final Class<?> getClass(String className) throws ClassNotFoundException {
        if (initFailed) {
            throw toThrow;
        }
        Class retVal;
        // Pseudo names resolve from the table, e.g. java.primitive.int gives int.class; any other
        // name, including a JVM array name, goes to Class.forName, which throws
        // ClassNotFoundException if it cannot load the class.
        retVal = nameToClass.get(className);
        if (retVal == null) {
            retVal = Class.forName(className);
        }
        return retVal;
    }

    /**
     *
     * Get the string name from class supporting some primitive cases.
     */
    public static final String getClassName(Class<?> clazz) throws ClassNotFoundException {
        if (initFailed) {
            throw toThrow;
        }
        String retVal;
        // Inverse of getClass: int.class gives java.primitive.int, while String.class falls back
        // to getName and gives java.lang.String; a null class throws NullPointerException from the
        // Hashtable lookup.
        retVal = classToName.get(clazz);
        if (retVal == null) {
            retVal = clazz.getName();
        }
        return retVal;
    }

    /**
     *
     * Just to know which class to use in order to parse a value.
     */
    public static final String getParserClassName(String className) throws ClassNotFoundException {
        if (initFailed) {
            throw toThrow;
        }
        String retVal;
        // Only the eight pseudo names are mapped, e.g. java.primitive.long gives java.lang.Long;
        // any other name comes back unchanged, so the result suits parsePrimitiveValue.
        retVal = primitiveToParserClass.get(className);
        if (retVal == null) {
            retVal = className;
        }
        return retVal;
    }

    /**
    * @return true if primitive class by this moment.
    */
    public static final boolean isPrimitive(String className) throws ClassNotFoundException {
        if (initFailed) {
            throw toThrow;
        }
        // True only for the eight pseudo names, not for wrapper names or Java's own names such as
        // int.
        return primitiveToParserClass.keySet().contains(className);
    }

    /**
    * @return true if class name of a class that can be parsed.
    */
    public static final boolean isPrimitiveClass(String className) throws ClassNotFoundException {
        if (initFailed) {
            throw toThrow;
        }
        // Tests the fourteen parseable class names, so java.lang.Integer is true but
        // java.primitive.int is false.
        return parserClass.contains(className);
    }

    /**
     *
     * Special handling for Character: the first char of the value is used, or '\0' for an empty value.
     */
    public static final Object parsePrimitiveValue(String className, String classVal) throws ClassNotFoundException {
        if (initFailed) {
            throw toThrow;
        }
        // Names outside parserClass throw, so a pseudo primitive name must first go through
        // getParserClassName.
        if (!parserClass.contains(className)) {
            ClassNotFoundException exp = new ClassNotFoundException("Don't know how to parse the value " +
                    classVal + " for class " + className);
            throw exp;
        }
        if (className.equals(booleanClassName)) {
            // The wrapper and big-number constructors parse the text, so malformed numbers throw
            // NumberFormatException, and Boolean yields true only for true in any letter case.
            return new Boolean(classVal);
        } else if (className.equals(byteClassName)) {
            return new Byte(classVal);
        } else if (className.equals(charClassName)) {
            // Only the first character is kept, e.g. abc gives 'a'; empty text gives character
            // zero.
            if (classVal.length() > 0) {
                return new Character(classVal.charAt(0));
            } else {
                char val;
                val=0;
                return new Character(val);
            }
        } else if (className.equals(longClassName)) {
            return new Long(classVal);
        } else if (className.equals(shortClassName)) {
            return new Short(classVal);
        } else if (className.equals(intClassName)) {
            return new Integer(classVal);
        } else if (className.equals(floatClassName)) {
            return new Float(classVal);
        } else if (className.equals(doubleClassName)) {
            return new Double(classVal);
        } else if (className.equals(bigDecimalClassName)) {
            return new BigDecimal(classVal);
        } else if (className.equals(bigIntegerClassName)) {
            return new BigInteger(classVal);
        } else if (className.equals(stringClassName)) {
            return classVal;
        } else if (className.equals(stringBufferClassName)) {
            return new StringBuffer(classVal);
       } else if (className.equals(dateClassName)) {
            // Date and Timestamp expect epoch milliseconds as a decimal long, e.g. 0 gives the
            // epoch instant.
            return new Date(Long.parseLong(classVal));
        } else if (className.equals(timestampClassName)) {
            return new Timestamp(Long.parseLong(classVal));
        }
        return null;
    }

    /*
     * Instantiate Array of any type
     */
    public static final Object createArray(String className, int dimentions, int numberOfCells) throws ClassNotFoundException {
        // Goes through getClass, so pseudo names give primitive arrays and a failed initialization
        // throws here too.
        Class itemClass = ClassUtils.getClass(className);
        Object retArray = Array.newInstance(itemClass, numberOfCells);
        // Take item java.primitive.int with dimentions 2 and numberOfCells 3: the line above gives
        // int[3], and the single pass gives an int[][] of length 3 whose entries are null. So only
        // the outermost level is allocated, and dimentions 0 or 1 both return the one-level array.
        for (int idx=1; idx < dimentions; idx++) {
            Class arrayClass = retArray.getClass();
            retArray = Array.newInstance(arrayClass, numberOfCells);
        }
        return retArray;
    }

    /**
    *   Array class name is a sequences of [, return the number of them
    */
    public static final int getArrayDimensions(String arrayClassName) {
        int dimensions;
        for (dimensions=0; arrayClassName.indexOf("[", dimensions) >= 0 ; dimensions++) {
            ;
        }
        return dimensions;
    }

    public static final String getArrayItemClassName(String arrayClassName, int dimensions) throws ClassNotFoundException {
        if (initFailed) {
            throw toThrow;
        }
        String retName;
        // Zero dimensions means the name is not an array name, so it is returned as is.
        if (dimensions == 0) {
            retName = arrayClassName;
        }
        else {
            String type = arrayClassName.substring(dimensions, dimensions + 1);
            retName = arrayNameToPrimitive.get(type);
            if (retName == null) {
                if (type.equals("L")) {
                    retName = arrayClassName.substring(dimensions + 1, arrayClassName.length() - 1);
                }
                else {
                    ClassNotFoundException exp = new ClassNotFoundException(
                            "Don't know how to get array class name from " + arrayClassName);
                    throw exp;
                }
            }
        }
        return retName;
    }

    /**
    * Just to avoid this class from being instantiated
    */
    private ClassUtils() {	/* intentionally empty	*/	}
}
