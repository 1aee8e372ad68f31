package com.sydalia.oracle.tuner.parser.sqlmodel;

/**
 * Description : InterfaceReplaceItem provides functionality for
 * implementions that have more than one table candidate for view optimizatoin
 * replcement in a single SQL statements.
 * Each object is tagged with an index that provides data for accessing it 
 * out of the enclosing Froms object.
 * The index is preserved in FromSimpleTable as a member.
 */
public interface InterfaceReplaceItem
{
    /**
     * Load a FromSimple onto the position given in index.
     * 
     * @param index Position to place FromSimple item
     * @param table Actuallt loaded object
     */
    void replaceItem(int index, FromSimple table);
    /**
     * Get a FromSimpleTable stored in index, used for statement part rewrite
     * @param index
     * @return FromSimpleTable object stored in position given by index
     */
    FromSimpleTable getTableOrViewByIndex(int index);
}
