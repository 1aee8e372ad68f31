/*
 * Builds a table of wait events indexed by event number and writes it to a per-instance binary
 * file. It first reads a text parameter file into a name-keyed map of preset records. It then
 * sizes the table from the highest event number and fills it from the events query. Each slot
 * takes the preset record when the name matches, or a default record otherwise, and gets the three
 * parameter names attached. The table size is also stored in the global variables as
 * pss_sum_events, which InitFile writes out, so InitFile sees it only after this has run.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.actions.data.EventRecord;
import com.sydalia.oracle.collector.start.actions.data.STATES_TYPE;
import com.sydalia.oracle.collector.start.exceptions.FileManagerException;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.files.FileManager.FileMode;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class Events extends StarterActions {

	public static final int ORA_EVENT_NAME_LEN = 64;

	public static final int ORA_EVENT_PARAMETER_LEN = 64;

	public Events(GlobalVariables gb) {
		super(gb);
	}

	@Override
	public int create(QueryManager queryManager) throws Exception {
		Map<String, EventRecord> map = null;
		LogServices logger = gb.getLogger();
		logger.fine(this.getClass().getSimpleName() + ": Started.");
		try {
			// Any failure reading the parameter file fails the whole action with -1 before any
			// query runs.
			map = readEventsFromFile(super.getOracleSid());
		} catch (Exception e) {
			logger.log(1, "5000610", new Object []{this.getClass().getSimpleName()}, e);
			return -1;
		}
		// The size is the highest event number plus one, so that number is itself a valid index; a
		// highest number of 1100 gives 1101 slots.
		int numOfEvents = getSumOfEvents(queryManager);
		EventRecord[] events = new EventRecord[numOfEvents];

		// Slots with no query row keep this shared empty record and are still written, so every
		// index has an entry in the file.
		EventRecord emptyEvent = new EventRecord();
		for (int i = 0; i < events.length; i++) {
			events[i] = emptyEvent;
		}
		RandomAccessFile file = null;
		RowSet rs = null;
		try {
			rs = queryManager.execQuery("ORACLE_EVENTS", null, false);

			logger.finer(this.getClass().getSimpleName() + ": Start Creating Event Data structure.");
			while (rs.next()) {
				int index = rs.getInt(1);
				String name = rs.getString(2);


				String p1 = rs.getString(3);
				String p2 = rs.getString(4);
				String p3 = rs.getString(5);
				EventRecord rec = map.get(name);
				// An event missing from the parameter file is logged and gets a default record
				// classed as SQL_WAIT_OTHER with io flag 0.
				if (rec == null) {
					logger.log(2, "5000607", new Object []{this.getClass().getSimpleName(), name});
					rec = new EventRecord();
					rec.setName(name);
					rec.setState(STATES_TYPE.SQL_WAIT_OTHER);
					rec.setIoflag(0);
				}


				rec.setP1(p1);
				rec.setP2(p2);
				rec.setP3(p3);

				// The index must be below numOfEvents, which holds while both queries agree on the
				// highest event number.
				events[index] = rec;

				logger.finest(this.getClass().getSimpleName() + ": Event[ " + index + "] = " + rec.toString());

			}


			logger.finer(this.getClass().getSimpleName() + ": Finish Creating Event Data structure.");

			gb.add("pss_sum_events", Integer.toString(numOfEvents));

			file = FileManager.getFileStream(super.getOracleSid(), "EVENTS_FILE", FileMode.WRITE_CREATE_NEW);
			writeLenStructs(events, file, numOfEvents);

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


	/**
	 * Reads only the first row of the maximum-event query and adds one to turn the highest index
	 * into a count.
	 */
	private int getSumOfEvents(QueryManager q) throws DBLayerException {
		RowSet rs = q.execQuery("ORACLE_MAX_EVENT", null, false);

		rs.next();


		return rs.getInt(1) + 1;

	}

	/**
	 * Skips lines that start with # after trimming, and does not count them. The first other line
	 * is a num_records=N header. The next N lines are parsed into records keyed by name. Any later
	 * lines are logged and ignored. With num_records=2, lines one and two are kept and line three
	 * is logged. If the header fails to parse, the count stays 0, so every following line is
	 * logged and ignored.
	 */
	private Map<String, EventRecord> readEventsFromFile(String instanceId) throws FileManagerException, IOException {

		int currentEvent = 0;
		int numOfEvents = 0;
		RandomAccessFile eventsFile = FileManager.getFileStream(instanceId, "EVENTS_PARM_FILE", FileMode.READ_ONLY);

		String line = eventsFile.readLine();
		Map <String, EventRecord> map = new HashMap<String, EventRecord>();

		while (line != null) {
			if (!line.trim().startsWith("#")) {
				if (currentEvent == 0) {
					// replaceAll removes every occurrence of the prefix, not just a leading one.
					String eventsNumber = line.replaceAll("num_records=", "");
					try {
						numOfEvents = Integer.parseInt(eventsNumber);
					} catch (NumberFormatException e) {
						LogServices logger = gb.getLogger();
						logger.log(2, "5000608", new Object []{this.getClass().getSimpleName()}, e);
					}

				} else if (numOfEvents < currentEvent) {
					LogServices logger = gb.getLogger();
					logger.log(2, "5000609", new Object []{this.getClass().getSimpleName(), currentEvent, numOfEvents});

				} else {

					EventRecord stat = new EventRecord(line);
					// If a name appears on two lines, the later line's record replaces the earlier
					// one.
					map.put(stat.getName(), stat);

				}
				currentEvent++;
			}
			line = eventsFile.readLine();

		}

		eventsFile.close();

		return map;

	}

	/**
	 * Writes two sections, each with one entry per slot in the same index order: first all event
	 * headers, then all event data blocks. Position i in one section therefore matches position i
	 * in the other.
	 */
	private void writeLenStructs(EventRecord [] events, RandomAccessFile file, int length) throws IOException {

		int lengthOfList = events.length;
		for (int i = 0; i < lengthOfList; i++) {
			file.write(events[i].getWrittenBytes_OraEvent());
		}

		for (int i = 0; i < lengthOfList; i++) {
			file.write(events[i].getWrittenBytes_OraEventData());
		}
	}
}
