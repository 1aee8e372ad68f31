package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.files.FileManager.FileMode;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the PL/SQL units of the instance as a text file, one line per unit: object id,
 * subprogram id, owner, object name and procedure name separated by spaces. The file is rewritten
 * on every run, so a refresh is the same as a create.
 */
public class PlSql extends StarterActions
{

    public PlSql(GlobalVariables gb)
    {
        super(gb);
    }

    @Override
    public int create(QueryManager queryManager) throws Exception
    {
        RowSet rs = null;
        RandomAccessFile file = null;
        LogServices logger = gb.getLogger();

        logger.fine(this.getClass().getSimpleName() + ": Started.");

        try {
            // The query runs before the file is opened, so a failed query keeps the old file.
            rs = queryManager.execQuery("ORACLE_PLSQL", null, false);
            file = FileManager.getFileStream(super.getOracleSid(), "PLSQL_FILE", FileMode.WRITE_CREATE_NEW);

            logger.finer(this.getClass().getSimpleName() + ": Start Creating PL/SQL Data structure.");

            while (rs.next()) {
                int objectId = rs.getInt(1);
                int subprogramId = rs.getInt(2);
                String owner = rs.getString(3);
                String objectName = rs.getString(4);
                // A stand-alone procedure or function has no procedure name.
                String procedureName = rs.getString(5);
                if (procedureName == null) {
                    procedureName = "";
                }

                String line = objectId + " " + subprogramId + " " + owner + " " + objectName + " " + procedureName + "\n";
                logger.finest(this.getClass().getSimpleName() + ": " + line.trim());
                file.writeBytes(line);
            }

            logger.finer(this.getClass().getSimpleName() + ": Finish Creating PL/SQL Data structure.");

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
