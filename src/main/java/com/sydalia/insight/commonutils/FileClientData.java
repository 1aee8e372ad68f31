package com.sydalia.insight.commonutils;

import com.sydalia.shared.util.communication.ClientData;

import org.jdom.Document;

/**
 * This is a special client-data - that when passing it a document (in the constructor) will NOT convert
 * into an input-stream.
 *
 */
public class FileClientData extends ClientData {
    
//-----------------------------------------------------------------------------------
//                  Constructors
//-----------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param doc The document that needs to be sent.
     */
    
    public FileClientData(Document doc) {
        // The document is handed to the superclass unchanged.
        super(doc); 
    }

//-----------------------------------------------------------------------------------
//                  Main Methods
//-----------------------------------------------------------------------------------

    @Override
    public Document  getReturnedXml() {
        // Returns the stored document itself instead of a version reparsed from a stream.
        return theDocument;
    }
}
