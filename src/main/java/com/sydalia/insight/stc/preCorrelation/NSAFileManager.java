/*
 * Reads one file of root and node records through a single forward-only reader that counts lines.
 * The header line gives the line positions of each section. The constructor reads the header, then
 * the complete roots, the active roots and the two filter lists, in that order. Complete and
 * active nodes are parsed later, once each, when getCompletedNodes or getActiveNodes is first
 * called with filter sets. Skipping to a line already passed does nothing, so a section can only
 * be read if it lies at or after the reader's current line.
 */
package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.stc.STCLogger;
import com.sydalia.insight.stc.preCorrelation.statistics.StatisticsManager;
import com.sydalia.insight.stc.sts.StsFile;
import com.sydalia.shared.util.logger.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NSAFileManager {

	/**
	 * Shared by every read; its line counter is what all position checks compare against.
	 */
	protected MyBufferedReader br;

	protected NSAFileHeader fileHeader;

	protected List<SmartLinkDetailedNode> completedRoots;
	protected List<SmartLinkDetailedNode> activeRoots;

	protected List<SmartLinkDetailedNode> completedNodes;
	protected List<SmartLinkDetailedNode> activeNodes;

	/**
	 * Filter sets read from the file; initNodes uses the sets its callers pass in, not these
	 * fields.
	 */
	protected Set<String> filteredList;

	Set<String> nodesFilteredList;

	protected long timeSlice;

	protected String tech;

	protected String fileName;
	protected String envId;
	/**
	 * Selects whether node lookups search the header's complete or its active position lists.
	 */
	protected static final int COMPLETE = 1;
	protected static final int ACTIVE = 2;
	protected STCLogger logger;

	/**
	 * Opens the file under path, keeps its tech, time slice and the environment id, then reads
	 * every section except the nodes.
	 */
	public NSAFileManager(String path, StsFile file, String anEnvId)
			throws Exception {
		logger = STCLogger.getLogger("com.sydalia.insight.focal.preCorrelation");
		br = new MyBufferedReader(new FileReader(new File(path, file.getFileName())));
		fileName = file.getFileName();
		tech = file.getTech();
		timeSlice = file.getTimeslice();
		envId = anEnvId;
		init();
	}

	/**
	 * Leaves every field null and reads nothing, since init is not run.
	 */
	protected NSAFileManager() {

	}

	/**
	 * The order follows the reader: each step skips forward from where the previous one stopped.
	 */
	private void init() throws Exception {
		initHeader();
		initCompleteRoots();
		initActiveRoots();
		initFilteredRoots();
		initFilteredNodes();
	}

	protected void initHeader() throws Exception {
		String header = br.readLine();
		fileHeader = new NSAFileHeader(header);
		if (logger.isDebugLevelFiner()) {
			logger.finer("File Header ( " + fileName + ") ~" + "line:" + header + "~" + fileHeader.toString());
		}
	}

	/**
	 * Parses node lines from the current position into resNodes, jumping between sections of the
	 * given type when the parser asks for it.
	 */
	private void initNodes(Set<String> filteredList,
			Set<String> nodesFilteredList, List<SmartLinkDetailedNode> resNodes,
			int type) throws Exception {
		String line = br.readLine();
		List<SmartLinkDetailedNode> nodes = new ArrayList<SmartLinkDetailedNode>();
		// Stops at end of file or at the first empty line, which ends a section.
		while (line != null && !line.equalsIgnoreCase("")) {
			int rc;
			// Reused for each line, so only the records parsed from the current line are added
			// below.
			nodes.clear();
			// Checked for each line, so an unsupported tech throws only once a non-empty line is
			// reached.
			if (tech.equalsIgnoreCase("JE") || tech.equalsIgnoreCase("DN") || tech.equalsIgnoreCase("WW")) {
				try {
					rc = NSARecordParser.parseNode(filteredList,
							nodesFilteredList, line, timeSlice, tech, envId, nodes);
					switch (rc) {
					// Jumps to the next node section of the same type at or after the current
					// line; if none is left, parsing ends and the nodes gathered so far stay.
					case 1:
						int nextPos = skipToNodePos(type);

						if (nextPos == -1) { // no more active events make sure
							// to break from here
							return;
						} else { // event found jump to pos
							skipToPos(nextPos);
							line = br.readLine();
							continue;
						}

					// Same jump as code 1, but over the header's environment positions.
					case 5:
						nextPos = skipToEnvPos(type);

						if (nextPos == -1) { // no more active events make sure
							// to break from here
							return;
						} else { // event found jump to pos
							skipToPos(nextPos);
							line = br.readLine();
							continue;
						}
					case 0:
						break;
					// Any other code drops the line and the nodes parsed from it.
					default:
						line = br.readLine();
						continue;
					}

				} catch (IOException e) {
					// A read error while parsing costs only that line.
					STCLogger.getLogger("com.sydalia.insight.focal.preCorrelation").severe(e);
					line = br.readLine();
					continue;
				}

				resNodes.addAll(nodes);
				line = br.readLine();
			} else {
				throw new Exception("Illegal tech in file name - " + fileName);
			}
		}
	}

	public void initActiveNodes(Set<String> filteredList,
			Set<String> nodesFilteredList) throws Exception {
		if (logger.isDebugLevelFiner()) {
			logger.finer("File ( " + fileName + ") - processing  initActiveNodes");
		}

		if (activeNodes == null)
			activeNodes = new ArrayList<SmartLinkDetailedNode>();

		// With no active sections the list stays empty, yet it is non-null, so getActiveNodes
		// won't try again.
		if (fileHeader.activeNodePos.size() == 0)
			return;
		// A first position of -1 means there is no section to read.
		if (fileHeader.activeNodePos.get(0) > -1) {
			// skip to first active nodes
			skipToPos(fileHeader.activeNodePos.get(0));
			initNodes(filteredList, nodesFilteredList, activeNodes, ACTIVE);
		}
	}

	public void initCompleteNodes(Set<String> filteredList,
			Set<String> nodesFilteredList) throws Exception {
		if (logger.isDebugLevelFiner()) {
			logger.finer("File ( " + fileName + ") - processing  initCompleteNodes");
		}

		if (completedNodes == null)
			completedNodes = new ArrayList<SmartLinkDetailedNode>();

		if (fileHeader.completeNodePos.size() == 0)
			return;
		if (fileHeader.completeNodePos.get(0) > -1) {
			// skip to first complete nodes
			skipToPos(fileHeader.completeNodePos.get(0));
			initNodes(filteredList, nodesFilteredList, completedNodes, COMPLETE);
		}
	}

	protected int skipToNodePos(int type) {
		return type == COMPLETE ? skipToCompletedPos() : skipToActivePos();
	}

	protected int skipToCompletedPos() {
		int nextPos = -1;
		long pos;
		for (int i = fileHeader.lastCompleteNodesPos; i < fileHeader.completeNodePos.size(); i++) {
			pos = fileHeader.completeNodePos.get(i);
			// Earlier positions are behind the reader and cannot be reached.
			if (pos >= br.getLineInFile()) {
				nextPos = (int) pos;
				// Saved in the shared header so the next search starts here and not at index 0.
				fileHeader.lastCompleteNodesPos = i;
				break;
			}
		}
		return nextPos;
	}

	protected int skipToActivePos() {
		int nextPos = -1;
		long pos;
		for (int i = fileHeader.lastActiveNodesPos; i < fileHeader.activeNodePos.size(); i++) {
			pos = fileHeader.activeNodePos.get(i);
			if (pos >= br.getLineInFile()) {
				nextPos = (int) pos;
				fileHeader.lastActiveNodesPos = i;
				break;
			}
		}
		return nextPos;
	}

	protected int skipToEnvPos(int type) {
		return type == COMPLETE ? skipToCompletedEnvPos():skipToActiveEnvPos();
	}
	/**
	 * Same search as skipToCompletedPos, run over the environment positions with its own saved
	 * index.
	 */
	protected int skipToCompletedEnvPos(){
		int nextPos = -1;
		long pos;
		for (int i = fileHeader.lastCompleteNodesEnvPos; i < fileHeader.completeNodeEnvironmentPos.size(); i++) {
			pos = fileHeader.completeNodeEnvironmentPos.get(i);
			if (pos >= br.getLineInFile()) {
				nextPos = (int) pos;
				fileHeader.lastCompleteNodesEnvPos = i;
				break;
			}
		}
		return nextPos;
	}
	protected int skipToActiveEnvPos(){
		int nextPos = -1;
		long pos;
		for (int i = fileHeader.lastActiveNodesEnvPos; i < fileHeader.activeNodeEnvironmentPos.size(); i++) {
			pos = fileHeader.activeNodeEnvironmentPos.get(i);
			if (pos >= br.getLineInFile()) {
				nextPos = (int) pos;
				fileHeader.lastActiveNodesEnvPos = i;
				break;
			}
		}
		return nextPos;
	}

	public void initFilteredRoots() throws Exception {
		if (logger.isDebugLevelFiner()) {
			logger.finer("File ( " + fileName + ") - processing  initFilteredRoots");
		}

		// One line holds the whole list; a position of -1 gives an empty set.
		if (fileHeader.filteredRoots > -1) {
			skipToPos(fileHeader.filteredRoots);
			filteredList = NSARecordParser.parseFilteredList(br.readLine());
		} else
			filteredList = new HashSet<String>();
	}

	public void initFilteredNodes() throws Exception {
		if (logger.isDebugLevelFiner()) {
			logger.finer("File ( " + fileName + ") - processing  initFilteredNodes");
		}

		if (fileHeader.filteredNodes > -1) {
			skipToPos(fileHeader.filteredNodes);
			nodesFilteredList = NSARecordParser.parseFilteredList(br.readLine());
		} else
			nodesFilteredList = new HashSet<String>();
	}

	/**
	 * Reads root lines from posInFile to the first empty line or end of file, adding each root it
	 * keeps to roots and counting its sequences in the statistics.
	 */
	private void innerInitRoot(long posInFile,
			List<SmartLinkDetailedNode> roots, boolean isActive)
			throws Exception {
		if (posInFile == -1)
			return;
		skipToPos(posInFile);
		String line = br.readLine();
		while (line != null && !line.equalsIgnoreCase("")) {
			SmartLinkDetailedNode root = null;
			if (tech.equalsIgnoreCase("JE") || tech.equalsIgnoreCase("DN") || tech.equalsIgnoreCase("WW")) {
				try {
					root = NSARecordParser.parseRoot(line, timeSlice, tech);
				} catch (Exception e) {
					// A line the parser rejects by throwing is skipped without logging.
					line = br.readLine();
					continue;
				}
			} else {
				throw new Exception("Illegal tech in file name - " + fileName);
			}
			line = br.readLine();

			// for WW need to check if env ID in the file name is OK
			if (tech.equalsIgnoreCase("WW") && root != null
					&& !envId.equals(root.environmentId)
					&& !"-1".equals(root.environmentId)) {
				// For WW, a root whose environment is neither this file's envId nor "-1" is
				// dropped.
				continue;
			}

			// make sure has a valid line
			if (root == null) {
				// A null root is logged once as a discarded record and once as a warning, then
				// skipped.
				PsiLog.getLogger("com.sydalia.insight.focal.DiscardedRecords").log(Level.FINE, "3010471", null,
								new String[] { String.valueOf(br.getLineInFile()), line, fileName,
										"Pattern doesn't match the line" });
				PsiLog.logWarning(new PsiLogMsg("3010487", new String[] { String.valueOf(br.getLineInFile()),
						line, fileName, "" }));
			} else {
				// Statistics count only the roots that are kept.
				if (isActive) {
					StatisticsManager.getStatisticsManager()
							.addActiveRootsSequences(
									root.sequenceIds.size(),
									root.timeSlice);
				} else {
					StatisticsManager.getStatisticsManager()
							.addCompleteRootSequences(
									root.sequenceIds.size(),
									root.timeSlice);
				}
				roots.add(root);
			}
		}
	}

	public void initActiveRoots() throws Exception {
		if (logger.isDebugLevelFiner()) {
			logger.finer("File ( " + fileName + ") - processing  initActiveRoots");
		}
		// Replaced on each call, so a repeat call only reads roots again if the section still lies
		// ahead of the reader.
		this.activeRoots = new ArrayList<SmartLinkDetailedNode>();
		innerInitRoot(fileHeader.activeRootStart, activeRoots, true);
	}

	public void initCompleteRoots() throws Exception {
		if (logger.isDebugLevelFiner()) {
			logger.finer("File ( " + fileName + ") - processing  initCompleteRoots");
		}
		this.completedRoots = new ArrayList<SmartLinkDetailedNode>();
		innerInitRoot(fileHeader.completeRootStart, completedRoots, false);
	}

	public List<SmartLinkDetailedNode> getCompletedRoots() {
		return completedRoots;
	}

	public List<SmartLinkDetailedNode> getActiveRoots() {
		return activeRoots;
	}

	/**
	 * Parses on the first call only; later calls return the cached list and ignore their filter
	 * arguments.
	 */
	public List<SmartLinkDetailedNode> getCompletedNodes(Set<String> filteredList, Set<String> nodesFilteredList) throws Exception {

		if (completedNodes == null)
			initCompleteNodes(filteredList, nodesFilteredList);
		return completedNodes;
	}

	public List<SmartLinkDetailedNode> getActiveNodes(Set<String> filteredList, Set<String> nodesFilteredList) throws Exception {
		if (activeNodes == null)
			initActiveNodes(filteredList, nodesFilteredList);
		return activeNodes;
	}

	public Set<String> getFilteredRoots() {
		return filteredList;
	}

	/**
	 * Counts lines so that header positions can be matched to the reader's place in the file.
	 */
	public class MyBufferedReader extends BufferedReader {
		// number of the next line to be read
		private long lineInFile = 1;

		public MyBufferedReader(Reader in) {
			super(in);
		}

		@Override
		public String readLine() throws IOException {
			// Incremented even when end of file makes the call return null.
			lineInFile++;
			return super.readLine();
		}

		public long getLineInFile() {
			return lineInFile;
		}

	}

	public Set<String> getNodesFilteredList() {
		return nodesFilteredList;
	}

	public void setNodesFilteredList(Set<String> nodesFilteredList) {
		this.nodesFilteredList = nodesFilteredList;
	}

	public void close() throws IOException {
		br.close();
	}

	protected void skipToPos(long pos) throws IOException {
		for (long i = br.getLineInFile(); i < pos; i++)
			br.readLine();
		if (logger.isDebugLevelFiner()) {
			logger.finer("File ( " + fileName + ") - skipping to pos " + pos + " After skip " + br.getLineInFile());
		}
	}
}
