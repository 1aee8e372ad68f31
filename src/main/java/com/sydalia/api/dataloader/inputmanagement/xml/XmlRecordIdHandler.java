package com.sydalia.api.dataloader.inputmanagement.xml;

/**
 * 
 * An entry of the opened elements stack of {@link XmlHierarchyRecordIdsHandler}: the name of an
 * opened element of the input xml file and the record id computed for it <br>
 * 
 */
public class XmlRecordIdHandler {
    private String name;
    private Object id;

    /**
     * @param name the element name, null for an element skipped while jumping
     * @param id the id computed for the element's record, may be null
     */
    public XmlRecordIdHandler(String name, Object id) {
        this.name = name;
        this.id = id;
    }

    /**
     * The id of the element's record, given as the parent id of its child records.
     */
    public Object getId() {
        return this.id;
    }
}
