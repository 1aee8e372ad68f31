/*
 * Refreshes the snapshot tables tied to a loaded table. For each snapshot named in the DDML
 * reader's load list, it creates partitions over the loaded instances' time ranges and registers
 * their names with the partition lock holder. It then takes a share lock, has SnapshotOtherTable
 * load from the temporary table, and updates each TimeRangeTableManager's min and max from that
 * table. Managers collect in one list across all snapshots of a call, and their statements are
 * cleared again when the call ends, even on failure.
 */
package com.sydalia.shared.dbms.snapshots;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.SnapshotHolder;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.loader.LoadedInstanceInformation;
import com.sydalia.shared.partition.Partition;
import com.sydalia.shared.partition.PartitionHandler;
import com.sydalia.shared.partition.PartitionLockManagerHolder;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnapshotHandler {
	public static final String SNAPSHOT = "SNAPSHOTS";
	/**
	 * Collects the partition names to share-lock; loadOneSnapshot fills it before acquiring the
	 * share.
	 */
	protected PartitionLockManagerHolder m_partitionLockManagerHolder=null;
	private Logger logger = LogService.loadLogger("com.sydalia.shared.dbms.snapshots", null, "IN", "INBA", null, null, false, null);
	ConnectionManager cm = null;
	int maxThreads = 5;
	private SnapshotHolder snapshotHolder = null;
	
	
	public SnapshotHandler(PartitionLockManagerHolder partitionLockManagerHolder){
		
		
		this.m_partitionLockManagerHolder = partitionLockManagerHolder;
		
		
	}
	
	public void loadSnapshots(Connection con, String loadedTable, String temporaryTable, LoadedInstanceInformation[] lii,JobGroup jobGroup,DdmlFilesReader dfr) throws PssInternalException{
		ArrayList<TimeRangeTableManager> insertTrtms = new ArrayList<TimeRangeTableManager>();
		this.snapshotHolder = dfr.getSnapshotHolder();
		HashMap<String, ArrayList<String>> snapshots = this.snapshotHolder.getSnapshotLoadList();
		// Looked up by the loaded table's name; the loop below reads the list's size directly, so
		// the table needs an entry here.
		ArrayList<String> snapshotTables = snapshots.get(loadedTable);

		try {
			for (int i = 0; i < snapshotTables.size(); i++) {
				loadOneSnapshot(con, loadedTable, temporaryTable, lii, jobGroup, insertTrtms, snapshotTables, i,dfr);
			}
		}finally {
			// Clearing in finally releases the statements of every manager created, including
			// those of a snapshot whose load threw.
			for (int i = 0; i < insertTrtms.size(); i++) {
				insertTrtms.get(i).clearStatement();
			}
		}

	}
	
	private void loadOneSnapshot(Connection con, String loadedTable,
			String temporaryTable, LoadedInstanceInformation[] lii,
			JobGroup jobGroup,
			ArrayList<TimeRangeTableManager> insertTrtms,
			ArrayList<String> snapshotTables, int i,DdmlFilesReader dfr)
			throws PssInternalException {
		String snapshot = snapshotTables.get(i);
		Table snapshotTable = dfr.getTable(snapshot, true);

		// Checked before StatisticsTable, so an object matching both takes this branch only. One
		// manager with instance 0 covers the range of the first loaded instance, so lii must hold
		// at least one entry.
		if (snapshotTable instanceof EnvironmentTable){
			PartitionHandler ph = PartitionHandler.handlerFactory(snapshotTable,((ConnectionTimestamp)con).getPoolType());
			Timestamp startTime = lii[0].getPrevStartTime();
			Timestamp endTime = lii[0].getEndTime();
			TimeRangeTableManager insertTrtm = new TimeRangeTableManager(con,0, snapshotTable.getName(),((StatisticsTable)snapshotTable).getSummaryLevel());
			insertTrtms.add(insertTrtm);
			if (ph != null){
				List<Partition> partitionsList = ph.createPartition(0, con
						,startTime, endTime
						,((StatisticsTable)snapshotTable).getSummaryLevel());
				this.m_partitionLockManagerHolder.fillPartitionNamesForShare(partitionsList,snapshotTable.getName());
			}
		}else if (snapshotTable instanceof StatisticsTable){
			PartitionHandler ph = PartitionHandler.handlerFactory(snapshotTable,((ConnectionTimestamp)con).getPoolType());
			
			// Statistics tables get one manager and one set of partitions per loaded instance,
			// each spanning that instance's previous start to end time.
			for (int j = 0; j < lii.length; j++) {
				Timestamp startTime = lii[j].getPrevStartTime();
				Timestamp endTime = lii[j].getEndTime();
				int instance = lii[j].getInstanceID();
				TimeRangeTableManager insertTrtm = new TimeRangeTableManager(con,instance, snapshotTable.getName(),((StatisticsTable)snapshotTable).getSummaryLevel());
				insertTrtms.add(insertTrtm);

				if (ph != null){
					List<Partition> partitionsList = ph.createPartition(instance, con
							,startTime, endTime
							,((StatisticsTable)snapshotTable).getSummaryLevel());
					this.m_partitionLockManagerHolder.fillPartitionNamesForShare(partitionsList,snapshotTable.getName());
					// Besides the partitions, the table name itself is added as a share-lock name.
					this.m_partitionLockManagerHolder.addOnePartitionNameForShare(snapshotTable.getName(),snapshotTable.getName());
				}
			}
		}
		
		try{
			// The share is held across the snapshot load and the range updates.
			this.m_partitionLockManagerHolder.aquireShare();
			pwLoadSnapshot(snapshotTable,temporaryTable,lii,loadedTable,jobGroup,con);
			//Now collect min max
			for (int j = 0; j < insertTrtms.size(); j++) {
				TimeRangeTableManager insertTrtm = insertTrtms.get(j);
				this.logger.fine("Updating table range on " + insertTrtm.getTableName() + " loadedTable=" + loadedTable +" instance=" + insertTrtm.getInstanceId());
				insertTrtm.updateMinMaxFromTempTable(temporaryTable, loadedTable);
				insertTrtm.clearStatement();
			}
		
		}
		finally{
			// The share is released here only when temporaryTable is null; with a temporary table
			// it is still held when this method returns.
			if(temporaryTable==null){
				this.m_partitionLockManagerHolder.releaseShare();
			}
			
		}
	}
	
	private void pwLoadSnapshot(Table snapshotTable,String temporaryTable,LoadedInstanceInformation[] lii,String loadedTable,JobGroup jobGroup,Connection con)throws PssInternalException{
			
		SnapshotOtherTable aggrTable= null;
		try{
			aggrTable = new SnapshotOtherTable(temporaryTable,snapshotTable,loadedTable,con,jobGroup,lii);
			aggrTable.performSnapshot();
			aggrTable.logErrorProperties(Level.FINER);
			
		}
		catch (Exception e) {
			// Any failure, including from the constructor, is logged at SEVERE with message id
			// 2050056 and the table name. It is then rethrown as an InfraException carrying the
			// translated message.
			this.logger.log(Level.SEVERE, "2050056", null, new Object[] {snapshotTable.getName()}, e);
			throw new InfraException(e, this.logger.getMSGTranslation("2050056", null, new Object[] {snapshotTable.getName()}));
		}
	}
	
	
	/**
	 * Standalone entry point: starts the PW server listeners, printing but not stopping on
	 * failure, then loads the snapshot table list from the pw DDML reader. It opens a pw
	 * connection, commits it and exits with status 0.
	 */
	public static void main(String[] args) throws Exception{
			try {
				PreciseServer ps = new PreciseServer("PW");
				ps.startListeners();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			SnapshotHolder.setSnapshotTablesList(DdmlFilesReader.getInstance("pw"));
			Connection con = ConnectionManager.getInstance().getConnection("pw");
			int[] instances = new int[2];
			instances[0]=1004;
			instances[1]=1016;
			
			con.commit();
		System.exit(0);
	
	}
}
