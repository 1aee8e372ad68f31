/*
 * Collects the names of generated programs tied to a data load, either an InfoPackage load
 * (LOADING) or a data transfer process (DTP_LOAD). Each public entry method first sets the
 * function-module handler, the connection parameters, the process type and the output mode.
 * setInitParameters then reads the DataSource, InfoSource, data targets and logical system, and
 * retrievePrograms queries metadata tables through GetTable, with addToList merging the results.
 * getPrograms returns one flat list, and getProgramsGroups returns a map from group description to
 * ProgramsGroup. Names are deduplicated through programHash, which is never cleared, so on one
 * instance a name is reported only once, even across calls.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.BIBusinessLogic.RecordSet;
import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.pw.ProgramsGroup;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;
import com.sydalia.sap.bi.rfc.GetTable;
import com.sydalia.sap.bi.rfc.SapInfoService;
import com.sydalia.sap.bi.services.SAPLaunchParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProgramsRetrieval {

	private FunctionModuleHandler	mFmHandler							= null;
	private ConnectionParameters	mParams								= null;
	private ArrayList<String>		mPrograms							= null;
	private Map<String, ProgramsGroup>	mProgramsGroups					= null;
	/**
	 * Chooses the output of addToList: false fills mPrograms, true fills mProgramsGroups.
	 */
	private boolean					mBuildGroupsList					= false;
	/**
	 * Names already reported, shared by both output modes.
	 */
	private Set<String>				programHash							= new HashSet<String>();
	private String					mType								= null;
	private String					mDataSource							= "";
	private String					mInfoSource							= "";
	/**
	 * Stays empty unless setInitParameters finds targets; while empty, the RSDCUBELOC and RSTRAN
	 * queries are skipped.
	 */
	private String[]				mDataTargets						= new String[] {};
	private String					mLogicalSystem						= "";

	/**
	 * Each query in retrievePrograms files its results under one of these descriptions, which also
	 * serve as map keys.
	 */
	public static final String		PROGRAM_GROUP_RSTS_DS				= "Transfer structure for DataSource program(s)";
	public static final String		PROGRAM_GROUP_RSTS_IS				= "Transfer structure for InfoSource program(s)";
	public static final String		PROGRAM_GROUP_RSUPDINFO				= "Update info program(s) - Insert and read ODS/PSA";
	public static final String		PROGRAM_GROUP_TRDIRT				= "Program(s) extracted from TRDIRT";
	public static final String		PROGRAM_GROUP_RSDCUBELOC			= "Generated InfoCube write program(s)";
	public static final String		PROGRAM_GROUP_RSDS					= "Generated program(s) for DataSource";
	public static final String		PROGRAM_GROUP_RSTSODS				= "Program(s) loading data into ODS/PSA";
	public static final String		PROGRAM_GROUP_NOTE_591544			= "Update Rules/Transfer Rules program(s)";
	public static final String		PROGRAM_GROUP_RSTRAN				= "Generated program(s) for Transformation";

	/**
	 * Takes the process type, request and variant from an ExecutionContext over the parameters;
	 * the returned map holds only groups that received at least one new name.
	 */
	public Map<String, ProgramsGroup> getProgramsGroups(Parameters parameters) throws SapBiException {
		mFmHandler = new FunctionModuleHandler(parameters);
		mParams = parameters.getConnectionParams();
		mBuildGroupsList = true;
		ExecutionContext context = new ExecutionContext(parameters);
		mType = context.getProcessType();
		mProgramsGroups = new HashMap<String, ProgramsGroup>();
		setInitParameters(context.getRequestId(), context.getVariant());
		retrievePrograms();
		return mProgramsGroups;
	}

	/**
	 * The method retrieves a list of all the related BW programs of execution. ArrayList of lines of programs type String is returned
	 * 
	 * @throws SapBiException
	 */
	public ArrayList<String> getPrograms(SAPLaunchParameters launchParams, ConnectionParameters connectionParams) throws SapBiException {

		mFmHandler = new FunctionModuleHandler(connectionParams);
		mParams = connectionParams;
		mBuildGroupsList = false;
		mPrograms = new ArrayList<String>();
		// Determine whether it is a DTP or a Loading from the info package name
		String infoPackage = launchParams.getInfoPackage();
		// The type is inferred from the name alone, so "DTP_X" is handled as DTP_LOAD and any
		// other name, such as "ZPAK1", as LOADING.
		if (infoPackage.startsWith("DTP_"))
			mType = "DTP_LOAD";
		else
			mType = "LOADING";

		setInitParameters(launchParams.getRequestId(), infoPackage);
		retrievePrograms();
		return mPrograms;
	}

	/**
	 * Must run after setInitParameters. Each query runs only when its inputs are present, and a
	 * length above 1 is required, so a one-character source counts as absent. Every query finishes
	 * before any result is merged.
	 */
	public void retrievePrograms() throws SapBiException {

		String[] selectList;
		String[] wherePredicates;
		// Retrieving program(s) that generate the transfer structure from the
		// RSTS table (DataSource).
		GetTable rstsDs = null;
		if (mType.equals("LOADING")) {
			selectList = new String[] { "PROGNAME" };
			// Each underscore matches exactly one character in LIKE, so this finds transfer
			// structures named after the DataSource plus exactly three characters; OBJVERS 'A'
			// keeps only that version.
			wherePredicates = new String[] { "TRANSTRU LIKE '" + mDataSource + "___' AND OBJVERS = 'A'" };
			rstsDs = new GetTable(mParams, "RSTS", selectList, wherePredicates);
		}

		// Retrieving program(s) that generate the transfer structure from the
		// RSTS table (InfoSource).
		GetTable rstsIs = null;
		if (mInfoSource.length() > 1 && mType.equals("LOADING")) {
			selectList = new String[] { "PROGNAME" };
			wherePredicates = new String[] { "TRANSTRU LIKE '" + mInfoSource + "___' AND OBJVERS = 'A'" };
			rstsIs = new GetTable(mParams, "RSTS", selectList, wherePredicates);
		}

		// Retrieving update program(s) from the
		// RSUPDINFO table (InfoSource).
		GetTable rsupdInfo = null;
		if (mInfoSource.length() > 1 && mType.equals("LOADING")) {
			selectList = new String[] { "URPROGID" };
			wherePredicates = new String[] { "ISOURCE = '" + mInfoSource + "' AND OBJVERS = 'A'" };
			rsupdInfo = new GetTable(mParams, "RSUPDINFO", selectList, wherePredicates);
		}

		// Retrieving program(s) whose text mentions the InfoSource from the
		// TRDIRT table.
		GetTable trdirt = null;
		if (mInfoSource.length() > 1 && mType.equals("LOADING")) {
			selectList = new String[] { "NAME" };
			// The surrounding % wildcards match program texts that contain the InfoSource name
			// anywhere.
			wherePredicates = new String[] { "TEXT LIKE '%" + mInfoSource + "%' AND SPRSL = 'E'" };
			trdirt = new GetTable(mParams, "TRDIRT", selectList, wherePredicates);
		}

		// Retrieving InfoCube write program(s) from the RSDCUBELOC table
		GetTable rsdCubeLoc = null;
		if (mDataTargets.length > 0) {
			selectList = new String[] { "WIPROGID" };
			if (mDataTargets.length == 1) {
				wherePredicates = new String[] { "INFOCUBE = '" + mDataTargets[0] + "'" };
				rsdCubeLoc = new GetTable(mParams, "RSDCUBELOC", selectList, wherePredicates);
			}
			else {
				// With several targets, the predicates are chained by a trailing OR, so targets A,
				// B and C give "INFOCUBE = 'A' OR", "INFOCUBE = 'B' OR", "INFOCUBE = 'C'".
				List<String> list = new ArrayList<String>();
				list.add("INFOCUBE = '" + mDataTargets[0] + "' OR");
				for (int i = 1; i < mDataTargets.length; i++) {
					if (i < mDataTargets.length - 1)
						list.add("INFOCUBE = '" + mDataTargets[i] + "' OR");
					else
						list.add("INFOCUBE = '" + mDataTargets[i] + "'");
				}
				wherePredicates = list.toArray(new String[0]);
				rsdCubeLoc = new GetTable(mParams, "RSDCUBELOC", selectList, wherePredicates);
			}
		}

		// Retrieving generated program(s) for the DataSource from the
		// RSDS table. A DTP source also holds the logical system after a space; RSDS takes only
		// the DataSource part, while RSTRAN below takes the whole source name.
		GetTable rsds = null;
		if (mDataSource.length() > 1) {
			selectList = new String[] { "CODEID" };
			// The WHERE clause is split across array elements, each ending in AND except the last.
			wherePredicates = new String[] { "OBJVERS = 'A' AND", "DATASOURCE = '" + mDataSource.split(" ")[0] + "' AND", "LOGSYS = '" + mLogicalSystem + "'" };
			rsds = new GetTable(mParams, "RSDS", selectList, wherePredicates);
		}

		// Retrieving program(s) that populate the persistent staging area and the
		// operational data store from RSTSODS table.
		GetTable rstods = null;
		if (mDataSource.length() > 1 && mType.equals("LOADING")) {
			selectList = new String[] { "PROGNAME" };
			// The trailing % matches every ODS name that starts with the DataSource name.
			wherePredicates = new String[] { "ODSNAME LIKE '" + mDataSource + "%'" };
			rstods = new GetTable(mParams, "RSTSODS", selectList, wherePredicates);
		}

		GetTable rstran = null;
		// Only the first target is used; the DTP branch of setInitParameters sets exactly one.
		if (mDataSource.length() > 1 && mDataTargets.length > 0 && mType.equals("DTP_LOAD")) {
			selectList = new String[] { "TRANPROG" };
			wherePredicates = new String[] { "OBJVERS = 'A' AND", "SOURCENAME = '" + mDataSource + "' AND", "TARGETNAME = '" + mDataTargets[0] + "'" };
			rstran = new GetTable(mParams, "RSTRAN", selectList, wherePredicates);
		}
		// Order matters: a name found by an earlier query is skipped by later ones, so it stays in
		// the earlier group. Results flagged true get "GP" prepended to form the program name.
		addToList(rstsDs, false, PROGRAM_GROUP_RSTS_DS);
		addToList(rstsIs, false, PROGRAM_GROUP_RSTS_IS);
		addToList(rsupdInfo, true, PROGRAM_GROUP_RSUPDINFO);
		addToList(trdirt, false, PROGRAM_GROUP_TRDIRT);
		addToList(rsdCubeLoc, true, PROGRAM_GROUP_RSDCUBELOC);
		addToList(rsds, true, PROGRAM_GROUP_RSDS);
		addToList(rstods, false, PROGRAM_GROUP_RSTSODS);
		addToList(rstran, true, PROGRAM_GROUP_RSTRAN);

	}

	/**
	 * A null table means the query was skipped, so nothing is added.
	 */
	private void addToList(GetTable table, boolean withGPPrefix, String groupName) {
		if (table == null)
			return;
		if (!mBuildGroupsList) {
			for (String[] line : table) {
				String programName = withGPPrefix ? "GP" + line[0] : line[0];
				// Set.add returns false for a name already seen, so duplicates across tables and
				// within one table are dropped.
				if (!programHash.add(programName))
					continue;
				mPrograms.add(programName);
			}
		}
		else {
			List<String> programsNamesList = new ArrayList<String>();
			for (String[] line : table) {
				String programName = withGPPrefix ? "GP" + line[0] : line[0];
				if (!programHash.add(programName))
					continue;
				programsNamesList.add(programName);
			}
			// Empty groups are left out, so the map contains keys only for groups that have names.
			if (programsNamesList.size() > 0) {
				ProgramsGroup pg = new ProgramsGroup(groupName);
				pg.setProgramNames(programsNamesList);
				mProgramsGroups.put(groupName, pg);
			}
		}
	}

	/**
	 * The method retrieves all the fields required to continue the processing of the program.
	 * 
	 * @throws SapBiException Is thrown if there was an error in executing the RFC.
	 */
	private void setInitParameters(String request, String variant) throws SapBiException {
		// LOADING reads request attributes and DTP_LOAD reads DTP metadata; any other type leaves
		// the source and targets empty, so retrievePrograms runs no query.
		if (mType.equals("LOADING")) {
			mLogicalSystem = SapInfoService.getLogicalSystem(mParams, variant);

			mFmHandler.connect("RSSM_GET_REQUEST_ATTRIBUTES");
			mFmHandler.send_parm("I_REQUEST", request);

			mFmHandler.execute();

			String[] fieldNameArr = new String[] { "DATASOURCE", "INFOSOURCE", "DATATARGETS" };
			RecordSet sapRs = mFmHandler.struct_to_record_set("E_S_REQUEST_ATTRIBUTES", fieldNameArr);

			mDataSource = sapRs.getObject(0, 0).toString();
			// DataSource and InfoSource are cut at the first space, so "DS1 X" becomes "DS1".
			if (mDataSource.contains(" "))
				mDataSource = mDataSource.substring(0, mDataSource.indexOf(" "));
			mInfoSource = sapRs.getObject(0, 1).toString();
			if (mInfoSource.contains(" "))
				mInfoSource = mInfoSource.substring(0, mInfoSource.indexOf(" "));
			// DATATARGETS is split on semicolons and each part trimmed, so "C1; C2" gives C1 and
			// C2; an empty value leaves the targets as they already were.
			if (sapRs.getObject(0, 2).toString().length() > 0)
				mDataTargets = sapRs.getObject(0, 2).toString().split(";");
			// trim spaces
			for (int i = 0; i < mDataTargets.length; i++) {
				mDataTargets[i] = mDataTargets[i].trim();
			}
		}
		else if (mType.equals("DTP_LOAD")) {
			
			mFmHandler.connect("/PRECISE/DTP_METADATA_GET");
			mFmHandler.send_parm("DTP_ID", variant);
			mFmHandler.execute();

			String[] fieldNameArr = new String[] { "SRC", "TGT" };
			RecordSet sapRs = mFmHandler.struct_to_record_set("DTP_DETAILS", fieldNameArr);
			mDataSource = sapRs.getObject(0, 0).toString();
			// mDataSource contains both datasource and logical system
			mLogicalSystem = mDataSource.substring(mDataSource.indexOf(' ')).trim();
			// The single target is wrapped in a one-element array.
			String[] temp = { sapRs.getObject(0, 1).toString() };
			mDataTargets = temp;
		}
	}
}
