/*
 * Immutable pair of a field name and a sort direction, where a true order flag means ascending, as
 * toString shows with "asc" or "desc".
 */
package com.sydalia.db.shared;

public final class SortColumnEntity {
    private final String sortFieldName;
    private final boolean sortFieldOrderAsc;
    
    public SortColumnEntity(String fieldName, boolean fieldOrderAsc){
        sortFieldName = fieldName;
        sortFieldOrderAsc = fieldOrderAsc;
    }
    
    public String getName(){
        return sortFieldName;
    }
    
    public boolean getOrder(){
        return sortFieldOrderAsc;
    }
    
    /**
     * Equality looks at the name alone, so the same field with opposite directions counts as
     * equal.
     */
    public boolean equals(Object o){
        return getName().equals(((SortColumnEntity) o).getName());
    }
    
    public String toString(){
        return "[ " + sortFieldName + "(" + ((sortFieldOrderAsc) ? "asc" : "desc") + ")" + " ]";
    }
    
}
