/*
 * Builds a binary statistics file by matching the rows of the "ORACLE_VSTATS" query against
 * statistic definitions read from the "VSTATS_PARM_FILE" parameter file, where the two are joined
 * by statistic name. readVstatFromFile runs first and gives the name-to-record map. create then
 * fills an array indexed by statistic number and three index lists, and stores the derived
 * statistic count in gb as "pss_sum_stats". writeIndexToFile writes the header and the three
 * padded index sections and hands back the open file. create then appends every slot of the array
 * and closes the file.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.actions.data.OraVStatIndexRecord;
import com.sydalia.oracle.collector.start.actions.data.OraVStatRecord;
import com.sydalia.oracle.collector.start.exceptions.FileManagerException;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a list of Oracle Statistics
 * 
 * 
 */
public class OracleStatistics extends StarterActions {

	public static final int VST_NAME_LENGTH = 120;

	public static final int VST_SQL_STATS = 24;

	/**
	 * Slot count of the session-sum index section; writeIndexToFile pads that section with empty
	 * index records up to this count.
	 */
	public static final int VST_SESN_SUM = 24;

	/**
	 * Slot count of the session-max index section, padded the same way.
	 */
	public static final int VST_SESN_MAX = 8;

	/**
	 * Slot count of the SQL-sum index section, padded the same way.
	 */
	public static final int VST_SQL_SUM = 24;

	/**
	 * Length of the statistics array, and so the number of statistic records written after the
	 * index sections; statistic numbers at or above it are dropped.
	 */
	public static final int VST_ALL_STATS = 1180;

	public OracleStatistics(GlobalVariables gb) {
		super(gb);
	}

	/**
	 * Returns -1 when reading the parameter file throws an IOException, which is logged; other
	 * failures propagate after the row set and output file are closed; returns 0 on success.
	 */
	public int create(QueryManager queryManager) throws Exception {
		RowSet rs = null;
		RandomAccessFile vstatFile = null;
		Map<String, OraVStatRecord> map = null;
		LogServices logger = gb.getLogger();

		logger.fine(this.getClass().getSimpleName() + ": Started.");

		try {
			map = readVstatFromFile(super.getOracleSid());
		} catch (IOException ex) {
			logger.log(1, "5000611", new Object[] { this
					.getClass().getSimpleName() }, ex);
			return -1;
		}

		try {
			rs = queryManager.execQuery("ORACLE_VSTATS", null, false);

			ArrayList<OraVStatIndexRecord> sesn_sum = new ArrayList<OraVStatIndexRecord>();
			ArrayList<OraVStatIndexRecord> sesn_max = new ArrayList<OraVStatIndexRecord>();
			ArrayList<OraVStatIndexRecord> sql_sum = new ArrayList<OraVStatIndexRecord>();

			OraVStatRecord[] stats = new OraVStatRecord[OracleStatistics.VST_ALL_STATS];
			// One shared empty record fills every slot, so statistic numbers with no matching row
			// are still written as empty records.
			OraVStatRecord emptyRecord = new OraVStatRecord();

			// Initialize the stats array with empty records.
			for (int i = 0; i < stats.length; i++) {
				stats[i] = emptyRecord;
			}

			int rsName, stats_count = 0;

			logger.finer(this.getClass().getSimpleName()
					+ ": Start Creating Oracle statistics Data structure.");
			while (rs.next()) {
				rsName = rs.getInt(1);
				// Column 3 is the statistic name used as the map key, column 1 its number and
				// column 2 its class; rows whose name is not in the parameter file are skipped.
				OraVStatRecord rec = map.get(rs.get(3));
				if (rec == null || rsName >= OracleStatistics.VST_ALL_STATS) {
					continue;
				} else {
					rec.setClas(rs.getInt(2));
					// Tracks the highest statistic number kept, not the number of rows kept.
					stats_count = Math.max(stats_count, rsName);
					OraVStatIndexRecord idxRec = new OraVStatIndexRecord();
					idxRec.setStat(rs.getInt(1));
					idxRec.setGroup(rec.getGroup());
					// These checks are independent, so one statistic can be indexed in more than
					// one list, e.g. both session-sum and SQL-sum.
					if (rec.isVstSession() && rec.isVstSum())
						sesn_sum.add(idxRec);
					if (rec.isVstSession() && rec.isVstMax())
						sesn_max.add(idxRec);
					if (rec.isVstSql() && rec.isVstSum())
						sql_sum.add(idxRec);
					// A statistic number of VST_ALL_STATS or more is skipped above, and a repeated
					// number overwrites the earlier record.
					stats[rsName] = rec;
					logger.finest(this.getClass().getSimpleName() + ": "
						+ rec.toString() + " " + idxRec.toString());
				}
			}
			logger.finer(this.getClass().getSimpleName()
					+ ": Finish Creating Oracle statistics Data structure.");

			// Turns the highest kept number into a count, e.g. highest 300 gives 301; with no kept
			// rows the count is 1.
			stats_count++;

			gb.add("pss_sum_stats", Integer.valueOf(stats_count).toString());
			// The returned file is positioned just after the index sections, so the statistic
			// records written next follow them directly.
			vstatFile = writeIndexToFile(super.getOracleSid(), stats_count,
					sesn_sum, sesn_max, sql_sum);

			// All VST_ALL_STATS slots are written, whatever stats_count is.
			for (int i = 0; i < stats.length; i++) {
				vstatFile.write(stats[i].getWriteableBytes());
			}

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}

			if (vstatFile != null) {
				try {
					vstatFile.close();
				} catch (IOException e) {
				}
			}
		}

		return 0;
	}

	/**
	 * Skips lines whose trimmed text starts with "#", skips the first remaining line, and parses
	 * each other line into a record keyed by its name; the file is closed even when parsing fails.
	 */
	private Map<String, OraVStatRecord> readVstatFromFile(String instanceId)
			throws FileManagerException, IOException {
		RandomAccessFile vStatsFile = null;
		String line;
		try {

			int lineNum = 0;
			vStatsFile = FileManager.getFileStream(instanceId, "VSTATS_PARM_FILE",
					FileManager.FileMode.READ_ONLY);

			line = vStatsFile.readLine();
			OraVStatRecord stat;
			Map<String, OraVStatRecord> map = new HashMap<String, OraVStatRecord>();

			while (line != null) {
				if (!line.trim().startsWith("#")) {
					++lineNum;
					// The first non-comment line is skipped.
					if (lineNum != 1) {
						stat = new OraVStatRecord(line);
						// A later line with the same name replaces the earlier record.
						map.put(stat.getName(), stat);

					}
				}
				line = vStatsFile.readLine();
			}

			return map;

		} finally {
			if (vStatsFile != null) {
				try {
					vStatsFile.close();
				} catch (Exception e) {
				}
			}

		}

	}

	/**
	 * Writes a 16-byte header, then session-sum, session-max and SQL-sum index records, each
	 * section padded with empty records to its VST_ constant, and returns the still-open file for
	 * the caller to append to and close.
	 */
	private RandomAccessFile writeIndexToFile(String instanceId,
			int numOfStats, List<OraVStatIndexRecord> sesn_sum,
			List<OraVStatIndexRecord> sesn_max, List<OraVStatIndexRecord> sql_sum)
			throws FileManagerException, IOException {
		RandomAccessFile file = null;
		OraVStatIndexRecord idx = null;
		file = FileManager.getFileStream(instanceId,"VSTATS_FILE",
				FileManager.FileMode.WRITE_CREATE_NEW);
		// Four ints of four bytes each: the statistic count and the three list sizes.
		ByteBuffer b = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE * 4);
		// Header ints are written in the platform's native byte order rather than Java's default
		// big-endian order.
		b.order(ByteOrder.nativeOrder());
		b.putInt(numOfStats);
		b.putInt(sesn_sum.size());
		b.putInt(sesn_max.size());
		b.putInt(sql_sum.size());
		file.write(b.array());

		OraVStatIndexRecord emptyIdx = new OraVStatIndexRecord(); // empty record

		int indexNum = 0, i = 0, leng;
		leng = sesn_sum.size();
		while (i < leng) {
			idx = sesn_sum.get(i);
			// Session-sum and session-max share one running index, e.g. 3 session-sum records get
			// 0, 1, 2 and the session-max records start at 3.
			idx.setIndex(indexNum);
			file.write(idx.getWriteableBytes());
			i++;
			indexNum++;
		}

		for (int j = 0; j < VST_SESN_SUM - leng; j++)
			file.write(emptyIdx.getWriteableBytes());

		i = 0;
		leng = sesn_max.size();

		while (i < leng) {
			idx = sesn_max.get(i);
			idx.setIndex(indexNum);
			file.write(idx.getWriteableBytes());
			i++;
			indexNum++;
		}

		for (int j = 0; j < VST_SESN_MAX - leng; j++)
			file.write(emptyIdx.getWriteableBytes());

		// The SQL-sum section restarts its index numbering at 0.
		indexNum = 0;
		leng = sql_sum.size();
		i = 0;
		while (i < leng) {
			idx = sql_sum.get(i);
			idx.setIndex(indexNum);
			file.write(idx.getWriteableBytes());
			i++;
			indexNum++;
		}

		for (int j = 0; j < VST_SQL_SUM - leng; j++)
			file.write(emptyIdx.getWriteableBytes());

		return file;

	}
}
