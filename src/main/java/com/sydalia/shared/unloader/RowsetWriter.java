/*
 * Declares a contract for writing rowsets to an output stream: initialise it with a stream and a
 * style, describe each rowset with its columns and flags, add rows as value lists, then flush.
 */
package com.sydalia.shared.unloader;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * An Interface writer to generate xml / CSV rowset
 * 
 * 
 */
public interface RowsetWriter {
    public void Init(OutputStream os, String streamOuputStyle) throws IOException;

    public void addRowset(String tempHostName, List<Object> colums,
	    boolean b, boolean withSizes, boolean withPrecision, boolean option,
	    boolean isForMeta, boolean typesParameter, boolean b2,
	    String rowsetSql) throws IOException;

    public void addRowToRowset(List<Object> values) throws IOException;

    void flushStream() throws IOException;
}
