/*
 * Holds string constants naming markers such as a variable name, array, primitive, map, collection
 * and null flags, cell counts, dimensions, class name and date format. Any code that reads or
 * writes these markers must use these exact strings. The private constructor keeps the class from
 * being instantiated.
 */
package com.sydalia.shared.util.sync.serialize;

public class Tags {
    public static final String VAR_NAME									= "varName";
    public static final String IS_ARRAY									= "isArray";
    public static final String IS_PRIMITIVE								= "isPrimitive";
    public static final String IS_PRIMITIVE_CLASS						= "isPrimitiveClass";
    public static final String IS_MAP_CLASS								= "isMapClass";
    public static final String IS_COLLECTION_CLASS						= "isCollectionClass";
    public static final String IS_FIELD_ACCESS_CLASS					= "isFieldAccessClass";
    public static final String IS_NULL_TYPE								= "isNullType";
    public static final String NUMBER_OF_CELLS							= "numberOfCells";
    public static final String DIMENTIONS								= "dimentions";
    public static final String NULL_TYPE								= "nullType";
    public static final String CLASS_NAME								= "className";
    public static final String DATE_FORMAT								= "dateFormat";

    private Tags () { /* Intentionally empty */ }
}
