/*
 * Runs a query named by the subclass and writes each row as an ASCII text line holding an address
 * and an index to a newly created file named by the subclass. Subclasses supply only these two
 * names through getFileName and getQueryName.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Used for creation of process addresses and session addresses files.
 * 
 * 
 */
public abstract class ProcessAddressesAbstract extends StarterActions {
    protected ProcessAddressesAbstract(final GlobalVariables gb)
    {
        super(gb);
    }

    /**
     * Returns 0 on success; failures from the query, file creation or writes propagate after the
     * row set and file are closed.
     */
    public int create(QueryManager queryManager) throws Exception
    {
        RandomAccessFile file = null;
        RowSet rs = null;
        try {
            LogServices logger = gb.getLogger();

            logger.fine(this.getClass().getSimpleName() + ": Started.");

            rs = queryManager.execQuery(getQueryName(), null, false);
            file = FileManager.getFileStream(super.getOracleSid(),
                    getFileName(), FileManager.FileMode.WRITE_CREATE_NEW);

            logger.finer(this.getClass().getSimpleName()
                    + ": Start Creating Address Data structure.");

            while (rs.next()) {
            	
                String address = rs.getString(1);    // 'address' is the first column of the query.
                int index = rs.getInt(2);            // 'index' is the second column of the query.

                // Fields are separated by one space and each row ends in a newline, e.g. address
                // "X" with index 12 gives "X 12\n".
                String record = address + " " + index + "\n";
                // Sized by character count, which fits because the ASCII encoding gives exactly
                // one byte per character.
                ByteBuffer buffer = ByteBuffer.allocate(record.length());
                buffer.order(ByteOrder.nativeOrder());
                buffer.put(record.getBytes("ASCII"));
                file.write(buffer.array());
            }

            logger.finer(this.getClass().getSimpleName()
                    + ": Finish Creating Address Data structure.");
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
            try {
                if (file != null)
                    file.close();
            } catch (IOException e) {
            }
        }
        return 0;
    }
    
    /**
     * Key passed to FileManager to create the output file.
     */
    protected abstract String getFileName();
    
    /**
     * Name of the query passed to QueryManager.execQuery; its first column must be the address and
     * its second the integer index.
     */
    protected abstract String getQueryName();
}
