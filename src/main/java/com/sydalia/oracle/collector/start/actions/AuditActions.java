/*
 * Builds a fixed-size binary table of audit action names and writes it to a newly created
 * per-instance file. Each query row puts a named record in the slot given by its action number.
 * Slots the query never names share one empty record. A final unknown-command record is written
 * after all slots. An action number of 350 or more ends the run with -1 before any file is opened.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.actions.data.DdlAction;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.files.FileManager.FileMode;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AuditActions extends StarterActions {


	public AuditActions(GlobalVariables gb) {
		super(gb);
	}

	/**
	 * The table has slots 0 to 349, so the written file holds 351 records once the trailing
	 * unknown record is counted.
	 */
	public static final int MAX_DDL_ACTION = 350;

	public static final String UNKNOWN_DDL_MSG = "Unknown DDL command";
	@Override
	public int create(QueryManager queryManager) throws Exception {
		LogServices logger = gb.getLogger();
		logger.fine(this.getClass().getSimpleName() + ": Started.");
		RowSet rs = null;
		DdlAction[] auditActions = new DdlAction[MAX_DDL_ACTION];
		// Slots are replaced, never modified, so every unnamed slot can point at this single empty
		// instance.
		DdlAction emptyAuditAction = new DdlAction();
		for (int i = 0; i < MAX_DDL_ACTION; i++){
			auditActions[i] = emptyAuditAction;
		}

		RandomAccessFile file = null;


		try {


			rs = queryManager.execQuery("ORACLE_AUDIT_ACTIONS", null, false);

			logger.finer(this.getClass().getSimpleName() + ": Start Creating action Data structure.");

			while (rs.next()) {
				int action = rs.getInt(1);
				String name = rs.getString(2).trim();

				// The file is opened only after this loop, so returning here leaves no output
				// written.
				if (action >= MAX_DDL_ACTION) {
					logger.log(1, "5000606", new Object[]{this.getClass().getSimpleName(), name, action});

					rs.close();

					return -1;
				}

				logger.finest(this.getClass().getSimpleName() + ": action " + name + "=" + action);

				DdlAction aAction = new DdlAction();
				aAction.setName(name);


				// If an action number appears twice, the later row's name replaces the earlier
				// one.
				auditActions[action] = aAction;
			}

			logger.finer(this.getClass().getSimpleName() + ": Finish Creating action Data structure.");

			// Adding the last unknown action
			DdlAction lastAuditAction = new DdlAction();
			lastAuditAction.setName(UNKNOWN_DDL_MSG);

			int lengthOfList = auditActions.length;
			file = FileManager.getFileStream(super.getOracleSid(), "AUDIT_ACTIONS_FILE", FileMode.WRITE_CREATE_NEW);
			for (int i = 0; i < lengthOfList; i++){
				file.write(auditActions[i].getWrittenBytes());
			}

			// Because it follows all 350 slots, the unknown record always lands at position 350.
			file.write(lastAuditAction.getWrittenBytes());

		} finally {
			if (rs != null) {

				try {
					rs.close();
				} catch (Exception e) {
				}
			}



			if (file != null){
				try {
					file.close();
				}catch (IOException e){
				}
			}
		}

		return 0;

	}
}
