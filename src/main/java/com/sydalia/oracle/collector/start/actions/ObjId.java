package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.actions.data.MaxObjectId;
import com.sydalia.oracle.collector.start.actions.data.ObjectRecord;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.files.FileManager.FileMode;
import com.sydalia.oracle.collector.start.files.FileVariables;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;

/**
 * Writes one binary object record per database object to the objects file. create rewrites the
 * whole file; update appends only the objects whose id is above the highest id written so far.
 * The highest id is kept per SID in FileVariables and saved as a MaxObjectId file, so an update
 * in a new process goes on from the last run.
 */
public class ObjId extends StarterActions
{

    public ObjId(GlobalVariables gb)
    {
        super(gb);
    }

    @Override
    public int create(QueryManager queryManager) throws Exception
    {
        LogServices logger = gb.getLogger();
        logger.fine(this.getClass().getSimpleName() + ": Started.");

        RowSet rs = queryManager.execQuery("ORACLE_OBJECTS", null, false);
        int maxObjId = writeObjects(rs, FileMode.WRITE_CREATE_NEW, 0);

        saveMaxObjId(maxObjId);
        return 0;
    }

    @Override
    public int update(QueryManager queryManager) throws Exception
    {
        LogServices logger = gb.getLogger();
        logger.fine(this.getClass().getSimpleName() + ": Update started.");

        int lastMaxObjId = FileVariables.getMaxObjId(super.getOracleSid());
        if (lastMaxObjId == 0) {
            lastMaxObjId = loadMaxObjId();
        }
        logger.finer(this.getClass().getSimpleName() + ": Last max object id " + lastMaxObjId);

        RowSet rs = queryManager.execQuery("ORACLE_NEW_OBJECTS",
                new Object[]{Integer.valueOf(lastMaxObjId)}, false);
        int maxObjId = writeObjects(rs, FileMode.APPEND_OR_CREATE_NEW, lastMaxObjId);

        saveMaxObjId(maxObjId);
        return 0;
    }

    /**
     * Writes every row as an ObjectRecord in the order the query returns them and gives back the
     * highest object id seen, or startMaxObjId when no row is above it.
     */
    private int writeObjects(RowSet rs, FileMode mode, int startMaxObjId) throws Exception
    {
        LogServices logger = gb.getLogger();
        RandomAccessFile file = null;
        int maxObjId = startMaxObjId;

        try {
            file = FileManager.getFileStream(super.getOracleSid(), "OBJECTS_FILE", mode);

            logger.finer(this.getClass().getSimpleName() + ": Start Creating objects Data structure.");

            while (rs.next()) {
                ObjectRecord rec = new ObjectRecord();
                rec.setId(rs.getInt(1));
                rec.setObjName(rs.getString(2));
                rec.setObjSubName(rs.getString(3));
                rec.setObjOwner(rs.getString(4));
                rec.setNamespace((short) rs.getInt(5));
                logger.finest(this.getClass().getSimpleName() + ": " + rec.toString());
                file.write(rec.getWrittenBytes());

                if (rec.getId() > maxObjId) {
                    maxObjId = rec.getId();
                }
            }

            logger.finer(this.getClass().getSimpleName() + ": Finish Creating objects Data structure.");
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
        return maxObjId;
    }

    private void saveMaxObjId(int maxObjId) throws Exception
    {
        FileVariables.setMaxObjId(super.getOracleSid(), maxObjId);

        File maxFile = FileManager.getFileObject(super.getOracleSid(), "MAX_OBJ_ID_FILE");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(maxFile));
        try {
            out.writeObject(new MaxObjectId(maxObjId));
        } finally {
            out.close();
        }
    }

    /**
     * Returns 0 when no MaxObjectId file was saved yet, so the update then appends every object.
     */
    private int loadMaxObjId() throws Exception
    {
        File maxFile = FileManager.getFileObject(super.getOracleSid(), "MAX_OBJ_ID_FILE");
        if (!maxFile.exists()) {
            return 0;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(maxFile));
        try {
            return ((MaxObjectId) in.readObject()).getMaxObjId();
        } finally {
            in.close();
        }
    }
}
