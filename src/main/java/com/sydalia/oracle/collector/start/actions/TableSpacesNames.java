/*
 * Runs the "ORACLE_TABLESPACE_INFO" query and writes one binary TableSpaceItem record per row to a
 * newly created "TS_NAMES" file. Rows give tablespace id, name and block size in columns 1 to 3,
 * and records are written one after another in row order.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.actions.data.TableSpaceItem;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.IOException;
import java.io.RandomAccessFile;

public class TableSpacesNames extends StarterActions
{

    public static final int STS_TS_NAME_SIZE = 32;

    public TableSpacesNames(final GlobalVariables gb)
    {
        super(gb);
    }

    /**
     * Returns 0 on success; failures from the query, file creation or writes propagate after the
     * row set and file are closed.
     */
    public int create(QueryManager queryManager) throws Exception
    {
        RowSet rs = null;
        RandomAccessFile file = null;
        LogServices logger = gb.getLogger();

        logger.fine(this.getClass().getSimpleName() + ": Started.");

        try {
            rs = queryManager.execQuery("ORACLE_TABLESPACE_INFO", null, false);
            // Opened for both reading and writing, as a new file.
            file = FileManager.getFileStream(super.getOracleSid(), "TS_NAMES",
                    FileManager.FileMode.READ_AND_WRITE_CREATE_NEW);

            logger.finer(this.getClass().getSimpleName()
                    + ": Start Creating tablespaces Data structure.");

            while (rs.next()) {
                TableSpaceItem rec = new TableSpaceItem();
                rec.setTsId(rs.getInt(1));
                rec.setTsName(rs.getString(2));
                rec.setTsBlockSize(rs.getInt(3));
                logger.finest(this.getClass().getSimpleName() + ": " + rec.toString());
                // The byte layout of each record comes from TableSpaceItem.getWrittenBytes.
                file.write(rec.getWrittenBytes());
            }

            logger.finer(this.getClass().getSimpleName()
                    + ": Finish Creating tablespaces Data structure.");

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
}
