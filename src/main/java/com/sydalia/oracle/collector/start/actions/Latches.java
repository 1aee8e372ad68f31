/*
 * Reads latch ids and names from a query into a list and writes each one as a binary record to a
 * new per-instance file. Records are not placed by id: file order follows query row order, and
 * there are no filler entries for missing ids.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.actions.data.OraLatch;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.files.FileManager.FileMode;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class Latches extends StarterActions {

	public static final int MAX_ORA_LATCH_NUM = 12;



	public static final int ORA_LATCH_NAME_LEN = 64;


	public Latches(GlobalVariables gb) {
		super(gb);
	}

	@Override
	public int create(QueryManager queryManager) throws Exception {
		List<OraLatch> latches = new ArrayList<OraLatch>();
		LogServices logger = gb.getLogger();
		logger.fine(this.getClass().getSimpleName() + ": Started.");
		RowSet rs = null;
		RandomAccessFile file = null;
		try {

			rs = queryManager.execQuery("ORACLE_LATCHES", null, false);

			logger.finer(this.getClass().getSimpleName() + ": Start Creating latches Data structure.");

			while (rs.next()) {
				OraLatch latch = new OraLatch();
				latch.setId(rs.getInt(1));
				latch.setName(rs.getString(2));
				logger.finest(this.getClass().getSimpleName() + ": Latch[ " + latch.getId() + "] = " + latch.getName());
				latches.add(latch);
			}

			logger.finer(this.getClass().getSimpleName() + ": Finish Creating latches Data structure.");
			// The file is opened only after every row has been read, so a query failure means this
			// call never runs.
			file = FileManager.getFileStream(super.getOracleSid(), "LATCHES_FILE", FileMode.WRITE_CREATE_NEW);
			for (int i = 0; i < latches.size(); i++) {
				file.write(latches.get(i).getWrittenBytes());
			}

		} finally {

			if (rs != null) {

				try {
					rs.close();
				} catch (Exception e) {
				}
			}

			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}

		}

		return 0;
	}


}
