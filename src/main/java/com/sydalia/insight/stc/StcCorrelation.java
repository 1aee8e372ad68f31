/*
 * Turns smartlink trace lines from text files into SmartlinkNode trees and writes per-node and
 * per-tree summary rows. loadFile reads a file line by line, loadLine parses each line with one of
 * three patterns, and LoadNodeIntoHashMap stores the node by time slice, root id and full color
 * (incoming color plus current color). CalculateTrees then links each node to the node whose full
 * color equals its incoming color, computes net time, filters the slice-0 trees for missing roots
 * and orphan nodes, and emits node rows; CalculateResponses then sums each tree per apptier and
 * tech type into response rows. runCorrelation drives this for files it waits for and writes
 * through StcLoadManager, while runStsCorrelation drives it for a given file set and sends rows
 * through StsDataInjector. The instance and apptier maps must be loaded before any line is parsed.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.Base64;
import com.sydalia.insight.shared.Hashing;
import com.sydalia.insight.shared.InsightDeltaTimer;
import com.sydalia.insight.shared.stc.StcConstants;
import com.sydalia.insight.stc.sts.StsDataInjector;
import com.sydalia.insight.stc.sts.StsDataSingleton;
import com.sydalia.insight.stc.sts.StsFile;
import com.sydalia.insight.stc.sts.TimeSliceAndEnvironmentData;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The two constructors choose the output path: the env-id constructor leaves the injector unset
 * and relies on the loadManager that runCorrelation creates, while the no-argument constructor
 * creates the injector used by runStsCorrelation and receives envId later.
 */
public class StcCorrelation {

    /**
     * Pattern for parsing lines of ww files: 20 comma separated fields, an optional identifiers part
     * ("," followed by "|..."), two SLA fields and an optional trailing comment or #~# section.
     */
    public static Pattern wwPattern = Pattern.compile("^\\s*(?:--.*$|(?:([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*(,\\s*\\|\\s*[^,\\s]*)?\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*(?:$|--.*$|#~#((?:(?!#~#).)*)(?:$|#~#))))");
    /**
     * Pattern for parsing entry lines of non-web files (lines not starting with '@').
     */
    public static Pattern restPattern = Pattern.compile("^\\s*(?:--.*$|(?:(?!@)([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*(?:$|--.*$|#~#((?:(?!#~#).)*)(?:#~#((?:(?!#~#).)*))?(?:$|#~#))))");
    /**
     * Pattern for parsing invoked lines of non-web files (lines starting with '@').
     */
    public static Pattern restInvokedPattern = Pattern.compile("^\\s*(?:--.*$|(?:@\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*(?:$|--.*$|#~#((?:(?!#~#).)*)(?:$|#~#))))");
    /**
     * Shared by every instance through DoubleToString. The pattern "###.###" keeps at most three
     * fraction digits and drops trailing zeros, so 2.0 prints as "2" and 1.23456 as "1.235".
     */
    private static DecimalFormat tsWithMiliFormat = new DecimalFormat("###.###");
    /**
     * Maps instance id to apptier id and stays null until LoadInstancesHashMap runs. loadLine
     * looks up every node's instance here, so while it is unset every data line throws inside
     * loadLine's try and is logged as discarded.
     */
    public HashMap InstanceApptierHashMap;
    /**
     * Maps apptier id to a tech type string; "WW" marks a web apptier throughout this class. An
     * unknown apptier yields null.
     */
    public HashMap ApptierTechHashMap;
    /**
     * Instance ids returned by StcSingleton.GetWebInstancesBothServerAndClient for the
     * environment. The orphan-WS filter in CalculateTrees drops a single-node WS tree only when
     * its instance is in this set.
     */
    HashSet WebInstancesWithWCWS;
    /**
     * Only the no-argument constructor creates it. loadStsNodes and loadStsRoots add rows to it,
     * and runStsCorrelation sends them at the end.
     */
    private StsDataInjector injector;
    /**
     * Read once in init from "stc.web_network_time_enabled", with a default of false. When it is
     * off, web lines get networkTime -1 and no network-time split is made in rows or responses.
     */
    private boolean networkTimeEnabled;
    //marks a value that is not available
    private final double NA_VALUE = -1;
    //the SSA relevant path
    private File ssaPath;
    /**
     * Matches a key with exactly two '-'-separated parts after "S" and no '~', that is, a direct
     * child of a root. "S-1:A-2:B" matches and "S-1:A-2:B-3:C" does not. CutRoot uses it to find
     * the WS nodes that become new roots.
     */
    static Pattern parseRootSons;
    /**
     * Matches an incoming color that starts at an "S" root, with group 1 holding everything after
     * the root segment. "S-1:C-2:W" gives "-2:W" and "S-1:C" gives null.
     */
    static Pattern parseRootOnIncoming;

    static {
        // Static initializers run in source order, so tsWithMiliFormat already exists when its
        // symbols are adjusted here.
        FormatSpecialNumber(tsWithMiliFormat);
        parseRootSons = Pattern.compile("^S-[^-~]*-[^-~]*$");
        parseRootOnIncoming = Pattern.compile("^S-[^-~]*(-.*)?$");
    }

    /**
     * Forces '.' as the decimal separator of the given format.
     */
    private static void FormatSpecialNumber(DecimalFormat aFormatter){
        // Set special symbols
        DecimalFormatSymbols dfs = tsWithMiliFormat.getDecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        // getDecimalFormatSymbols returns a copy, so the changed separator only takes effect once
        // it is set back. Without this step, a locale that uses ',' would print "1,5" instead of
        // "1.5".
        aFormatter.setDecimalFormatSymbols(dfs);
    }

    /**
     * Formats a double with up to three fraction digits.
     * @param dbl
     * @return
     */
    private String DoubleToString(double dbl)
    {
        // Rounds to three fraction digits: 1.23456 becomes "1.235".
        return tsWithMiliFormat.format(dbl);
    }

    /**
     * Dim id used when no dim id is available
     */
    @SuppressWarnings("deprecation")
    private static String NULL_DIM_ID = String.valueOf(Base64.decodeLong("NUL////////"));
    //Pattern for spliting parts of parts of fullColor path
    public static Pattern GetRootPattern = Pattern.compile("^\\s*((?:D|S)-[^-~]*)(?:-|~|$)");

    /**
     * Group 1 is the instance id between the first '-' and the first ':'. "S-12:Ab" and "-12:Ab"
     * both give "12". GetInstanceId throws when the pattern does not match at the start.
     */
    public static Pattern GetInstancePattern = Pattern.compile("^[SD]?-([^:]*):");

    /**
     * Finds every digits-only instance id that is followed by ':'. getLastInstanceIdFromColor
     * keeps the last hit, so "S-3:a-7:b" yields "7".
     */
    public static Pattern GetInstancesPattern = Pattern.compile("-([0-9]*):");

    /**
     * Like GetInstancePattern, but allows one leading '~' in place of 'S' or 'D'; "~-42:x" gives
     * "42".
     */
    static Pattern GetSAPInstanceIdentifierPattern = Pattern.compile("^[~]?-([^:]*):");

    /**
     * Group 1 takes the dim segment after "-instance:", and group 2 takes the segment after '~'.
     * Either segment ends at '~', '-', '#' or the end of the text. "S-12:Ab-..." gives group 1
     * "Ab", and "~Cd" gives group 2 "Cd".
     */
    public static Pattern GetDimIdPattern =
            Pattern.compile("^.?(?:(?:-[^:]*:([^~\\-#:]*))|~([^~\\-#:]*))(?:~|-|#|$)");

    /**
     * The first alternative matches "-instance:dim" and the second matches a bare "-dim"; group 1
     * or group 2 holds the dim. RemoveInstancesFromColor rewrites each match as '-' plus that dim,
     * which drops the instance part.
     */
    static Pattern RemoveInstancePattern = Pattern.compile("(?:-[^:]*:([^-~#,]*)(?=-|~|#|$|,))|(?:-([^-~:#,]*)(?=-|~|#|$|,))");

    /** Trees per time slice: time slice -> root id -> full color -> node */
    public Map<Long, Map<String,Map<String,SmartlinkNode>>> timeSlicesRoots;
    /**
     * Per time slice, maps root id to a map from "apptierId_techType" keys to ResponseNode sums.
     * CalculateResponse fills it; LoadTreeResponse and PrintResponse read it.
     */
    public Map<Long, Map> timeSlicesRootsResponse;

    /**
     * Created by runCorrelation before the trees are calculated; only the load-manager writers,
     * loadPwNodes and loadPwRoots, use it.
     */
    StcLoadManager loadManager;
    /**
     * Environment id used in StcSingleton lookups and written into every emitted row. The
     * no-argument constructor leaves it null until runStsCorrelation sets it.
     */
    String envId;
    /**
     * Time-slice size taken from group 4 of the first STS file name in runStsCorrelation. Every
     * later file must match it, and STS rows carry it as a column.
     */
    String sizeOfTimeslice;

    /**
     * Identifier segment of the most recent web line whose current color holds two '|' characters.
     * It is only reassigned in that case, so a later web line without such a segment hashes its
     * fullRootId and fullUrlDimId with the previous value.
     */
    private String identifiersHash;

   /** Constructor
    *   @param envid
    */
    StcCorrelation(String envid){
        // envId is stored first because the next line looks up web instances for it.
        envId = envid;
        WebInstancesWithWCWS = StcSingleton.GetWebInstancesBothServerAndClient(envid);
        init();
    }

    /**
     * Creates the injector for the STS path. envId, WebInstancesWithWCWS and ssaPath stay unset
     * until runStsCorrelation calls initSts.
     */
    public StcCorrelation() {
        injector = new StsDataInjector();
        init();
    }

    /**
     * Shared by both constructors: resets the identifiers hash and both per-slice maps, and reads
     * the network-time switch.
     */
    private void init() {
        identifiersHash = "";

        Map<String, Map<String, SmartlinkNode>> Roots = new HashMap<String, Map<String, SmartlinkNode>>();
        timeSlicesRoots = new HashMap<Long, Map<String,Map<String,SmartlinkNode>>>();
        // Slice 0 always has a roots map because CalculateTrees runs its filters on
        // timeSlicesRoots.get(0L) even when no line produced slice 0. Without this entry, the
        // filters would work on a null map.
        timeSlicesRoots.put(0L, Roots);

        HashMap RootsResponse = new HashMap();
        timeSlicesRootsResponse = new HashMap<Long, Map>();
        timeSlicesRootsResponse.put(0L, RootsResponse);

        networkTimeEnabled = Env.get("stc.web_network_time_enabled", false);
    }

    /**
     * Needs envId already set; runStsCorrelation assigns it just before this call.
     */
    private void initSts() {
        WebInstancesWithWCWS = StcSingleton.GetWebInstancesBothServerAndClient(envId);
        ssaPath = new File(StsDataSingleton.getInstance().filesFolderPath);
    }

    /**
     * lodNodeIntoHashMap:
     * Insert node data into timeSlicesRoots by time slice, root id and full color.
     * A node whose full color already exists is merged into the stored node.
     * @param node
     */
    public void LoadNodeIntoHashMap(SmartlinkNode node )
    {
        // Creates the slice level and the root level on demand, so the first node of a new slice
        // or a new root always finds its map.
        if (!timeSlicesRoots.containsKey(node.timeSlice))
        {
            Map<String,Map<String,SmartlinkNode>> sliceRoots = new HashMap<String,Map<String,SmartlinkNode>>();
            timeSlicesRoots.put(node.timeSlice, sliceRoots);
        }
        Map timeSliceRoots = timeSlicesRoots.get(node.timeSlice);
        if (!timeSliceRoots.containsKey(node.rootId))
            timeSliceRoots.put(node.rootId, new HashMap<String,SmartlinkNode>());
        // Within a tree, the full color is the key. Two lines in the same slice with the same
        // incoming and current colors become one node: the later line is merged into the stored
        // node by SmartlinkNode.Merge.
        Map<String,SmartlinkNode> paths = (Map) timeSliceRoots.get(node.rootId);
        if (!paths.containsKey(node.fullColor))
            paths.put(node.fullColor, node);
        else
        {
            SmartlinkNode oldNode = paths.get(node.fullColor);
            oldNode.Merge(node);
        }
    }

    /**
     * Parse a string into an SLA of LengthOfArr value <BR>
     * We expect for slaSting with the same length to be given <BR>
     * The expected string has the openerator ^ as a seperator <BR>
     * The elements inside the String are expected to be string representation of longs <BR>
     * @param anSlaString
     * @param aNumberOfValues
     * @return
     * @throws Exception
     */
    private long [] parseSla(String anSlaString,int aNumberOfValues) throws Exception
    {
        // Rejects "" before splitting. parseSla("1^2^3^4", 4) gives {1, 2, 3, 4}.
        if (anSlaString.equals(""))
            throw new Exception("Empty SLA String");
        String [] slaStrs = anSlaString.split("\\^");
        // String.split drops trailing empty parts, so "1^2^3^" has three parts and fails the count
        // check just like "1^2^3". loadLine catches the exception and discards the whole line.
        if (slaStrs.length != aNumberOfValues)
            throw new Exception("Illegal number of sla values - failed to run parseSla");
        long [] slaValues = new long[aNumberOfValues];
        for (int i = 0 ; i < aNumberOfValues ; i++)
            slaValues[i] = Long.parseLong(slaStrs[i]);
        return slaValues;
    }
    /**
     * A function that infer from string what is the web contaienr behind
     * We could do so because of the parsing that was made for rootId in incoming .
     * @param fullColor
     * @return
     * @throws Exception
     */
    private String GetWebRootTech(String fullColor) throws Exception {
        //Trying to check what is the web container in root .
        String rootId = StcUtils.GetRootId(fullColor);
        // A root id ending in ":C" is reported as "WC" and anything else as "WS". An exception
        // from GetRootId reaches the caller, and CalculateResponse then falls back to "WS".
        if (rootId.endsWith(":C"))
        {
            return   "WC";
        }
        return "WS";
    }

    /**
     * Returns the dim segment found by GetDimIdPattern, decoded by Base64.decodeLong and printed
     * as a decimal long. A color in which neither group matches throws.
     */
    private String GetDimId (String Color) throws Exception
    {
        Matcher m = GetDimIdPattern.matcher(Color);
        if (m.lookingAt())
        {
            if (m.group(1) != null)
                return String.valueOf(Base64.decodeLong(m.group(1)));
            else if (m.group(2) != null)
                return String.valueOf(Base64.decodeLong(m.group(2)));
        }
        throw new Exception("Illegal coloring - failed to extract rootId using GetDimId(String Color)");

    }


    /**
     * Uses the same match as GetDimId but returns the segment still encoded.
     * TreeFilterWWColorToDimId compares it with urlDimId, which the rest of the class also decodes
     * with Base64.decodeLong.
     */
    private String GetColorHash (String Color) throws Exception
    {
        Matcher m = GetDimIdPattern.matcher(Color);
        if (m.lookingAt())
        {
            if (m.group(1) != null)
                return String.valueOf(m.group(1));
            else if (m.group(2) != null)
                return String.valueOf(m.group(2));
        }
        throw new Exception("Illegal coloring - failed to extract rootId using GetDimId(String Color)");
    }

    /**
     * Strips instance ids while keeping the dims: "S-12:Ab-7:Cd" becomes "S-Ab-Cd".
     */
    private String RemoveInstancesFromColor(String Color) throws Exception
    {

        Matcher m = RemoveInstancePattern.matcher(Color);
        // A group that did not take part in the match contributes nothing to the replacement, so
        // exactly one of $1 and $2 supplies the dim.
        String color = m.replaceAll("-$1$2");
        // Joins a '~' directly to the dim that follows it: "~-7:Cd" first becomes "~-Cd" and then
        // "~Cd".
        color = color.replace("~-", "~");
        return color;

    }

    /**
     * loadLine and LoadTreeResponse rely on the throw. In loadLine, a line whose current color
     * lacks the "-instance:" prefix is discarded.
     */
    private String GetInstanceId (String current) throws Exception
    {
        Matcher m = GetInstancePattern.matcher(current);
        if (m.lookingAt())
        {
            return m.group(1);
        }
        throw new Exception("Illegal coloring - failed to extract instanceId using GetInstanceId(String current)");
    }

    /**
     * Returns null instead of throwing when the color holds no numeric instance id.
     * processMissingNodeInTree then looks up a null key, finds no tech type and removes the whole
     * tree.
     */
    private String getLastInstanceIdFromColor(String color) throws Exception
    {
        String instanceId = null;
        try {
            Matcher m = GetInstancesPattern.matcher(color);
            while(m.find())
                instanceId = m.group(1);

            return instanceId;
        } catch (Exception e) {
            throw new Exception("Illegal coloring - failed to extract instanceId using getLastInstanceId(String color)");
        }

    }

    /**
     * Returns a new String copy of group 1. Returns null when the color does not start with an
     * optional '~' followed by "-sid:".
     */
    private String extractSAPSidIdentifier(String current) throws Exception {
          Matcher m = GetSAPInstanceIdentifierPattern.matcher(current);
          if (m.lookingAt())
             return new String(m.group(1));
          return null;
    }

    /** Load given file which contains smartlink tree data and represents a web thread,
     *  parse the data, create a tree node for each line and add it to proper tree.
     * @param aFile to import data from
     * @return always true
     */
    boolean loadFile(File aFile)
    {
    	// The reader is closed in finally, whether parsing ends normally or by an exception.
    	BufferedReader in = null ;
        String fileName = aFile.getName();
    	// The first two characters of the file name select the parser. "WW" files use the web
    	// pattern; any other prefix is treated as a non-web tech type and stored on each entry
    	// node.
    	String fileTechType = fileName.substring(0, 2);
    	int lineNumber;

        if(PsiLog.idDebug(PsiConstants.PSI_STC_FINE))
            PsiLog.log(PsiConstants.PSI_STC_FINE, "Start parsing " + aFile + " - techType = " + fileTechType,
                    "StcCorrelation", "loadFile");

    	try {
    		in = new BufferedReader(new FileReader(aFile));
            String line;
            lineNumber = 0;
            // The last entry node is passed through loadLine so that '@' lines attach to the entry
            // line above them. It starts as null for each file, so an '@' line at the top of a
            // file is discarded.
            SmartlinkNode lastNode= null;
            while ((line = in.readLine()) != null) {
                lastNode = loadLine(fileName, line, fileTechType, lineNumber++, lastNode);
            }

    	} catch (Exception e) {
            // An exception that reaches here stops reading the rest of this file. Nodes already
            // loaded stay in timeSlicesRoots, and the method still returns true.
            PsiLog.logError(new PsiLogMsg("3010470", aFile.toString()), e);
    	} finally {
    		try {
    			if (in != null) {
    				in.close();
    			}
    		} catch (IOException e) {
    			PsiLog.logError("3010470", e);
    		}
    	}
        return true;
    }

    private void loadStsFile(String aFileName) {
        // Names are resolved against ssaPath, so initSts must have run first.
        loadFile(new File(ssaPath, aFileName));
    }

    /**
     * Parses a single line and loads the resulting node.
     * @param aSource
     * @param aLine
     * @param aTechType
     * @param aLineNumber
     * @param aLastNode
     * @return the last entry node, used as the parent of following invoked lines
     */
    private SmartlinkNode loadLine(String aSource, String aLine, String aTechType, int aLineNumber, SmartlinkNode aLastNode) {
        if(PsiLog.idDebug(PsiConstants.PSI_STC_FINE))
            PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "On source " + aSource + " - parse line " +
                    String.valueOf(aLineNumber) + ":" + aLine);

        // Returning null also clears the parent, so an '@' line directly after a "NO DATA" line
        // throws and is discarded.
        if (aLine.equals("NO DATA")) {   //no data marker line
            return null;
        }

        // Web lines use wwPattern: twenty comma-separated fields, an optional ",|...|" identifiers
        // field and two SLA fields. Group 1 is the time slice and groups 17 to 20 are incoming,
        // current, tech type and url dim id.
        if (aTechType.equals("WW")) {
            Matcher m = wwPattern.matcher(aLine);

            // A non-matching line, including a blank line, is logged to the discarded-records
            // logger and as a warning. Parsing continues with the same parent.
            if (!m.lookingAt()) {
                PsiLog.getLogger("com.sydalia.insight.focal.DiscardedRecords").log(Level.FINE, "3010471",
                        null, new String[]{String.valueOf(aLineNumber), aLine, aSource, "Web pattern doesn't match the line"});
                PsiLog.logWarning(new PsiLogMsg("3010487",
                        new String[]{String.valueOf(aLineNumber), aLine, aSource, ""}));

                return aLastNode;
            }

            // A line holding only a '--' comment matches with every group null and is skipped
            // without logging.
            if (m.group(1) == null) {
                return aLastNode;
            }

            // Generate new node and load it into TimeTreeMap
            SmartlinkNode node = new SmartlinkNode();
            // Any failure below drops the whole line: a bad number, an SLA with the wrong count,
            // an unparsable color or an unset lookup map. Nothing is stored, because
            // LoadNodeIntoHashMap is the last step.
            try {
                node.timeSlice = Long.parseLong(m.group(1));
                node.allDuration = Double.parseDouble(m.group(2));
                node.completedDuration = Double.parseDouble(m.group(3));
                node.completedExecutions = Long.parseLong(m.group(4));
                node.activeDuration = Double.parseDouble(m.group(5));
                node.activeExecutions = Long.parseLong(m.group(6));
                node.staleDuration = Double.parseDouble(m.group(7));
                node.staleExecutions = Long.parseLong(m.group(8));
                node.longestDuration = Double.parseDouble(m.group(9));
                node.completedDurationInTimeslice=  Double.parseDouble(m.group(10));
                node.completedActiveExecutions = Long.parseLong(m.group(11));
                node.completedStaleExecutions = Long.parseLong(m.group(12));
                node.activeExecutionsForAvg =       Long.parseLong(m.group(13));
                node.activeDurationForAvg =      Double.parseDouble(m.group(14));
                // With network time disabled, the field is set to -1, the same value as NA_VALUE,
                // and the column is never parsed, so any text in it is accepted.
                if (networkTimeEnabled)
                    node.networkTime =          Double.parseDouble(m.group(15));
                else
                    node.networkTime = -1;
                node.webErrors =      Long.parseLong(m.group(16));
                node.incoming = m.group(17);
                node.current = m.group(18);
                node.techType = m.group(19);
                // The full color is incoming plus current. A root line with incoming "S" and
                // current "-1:A" gets "S-1:A", and its child with incoming "S-1:A" and current
                // "-2:B" gets "S-1:A-2:B". CalculateTree finds a parent by looking up the child's
                // incoming color among these keys.
                node.fullColor = node.incoming + node.current;
                // The hash is encoded once here. loadStsNodes later emits it as the node's id and
                // as the parent id of the node's children.
                node.fullColorHash = Base64.encodeLong(Hashing.hashKey(node.fullColor));
                //identifiers are removed from incoming color as well as current color.
                node.fullColorWithoutIdentifiers = StcUtils.REMOVE_IDENTIFIERS_PATTERN.matcher(node.fullColor).replaceAll("");
                node.urlDimId = m.group(20);
                String s = m.group(21);
                // Group 21 is present only when the optional identifiers field exists. The text
                // between its first and last '|' is split, so ",|x|y|" yields {"x", "y"}.
                if (s != null && s.startsWith(",")) {
                    String[] identifiers = s.substring(s.indexOf("|") + 1, s.lastIndexOf("|")).split("\\|");
                    node.setIdentifiers(identifiers);
                }
                // Both SLA fields must hold exactly four '^'-separated longs, or the line is
                // discarded.
                node.completedSla = parseSla(m.group(22),4);
                node.activeSla = parseSla(m.group(23),4);
                node.rootId = StcUtils.GetRootId(node.fullColor);
                // Takes the text between the first two '|' of the current color, for example "h1"
                // from "-2:B|h1|...". With fewer than two '|', the previous identifiersHash stays
                // in effect.
                int pipeIndex = node.current.indexOf("|");
                if (pipeIndex >= 0 && node.current.indexOf("|", pipeIndex + 1) >= 0) {
                    identifiersHash = node.current.substring(pipeIndex + 1, node.current.indexOf("|", pipeIndex + 1));
                }
                // Both keys combine the line's own id with identifiersHash, so the same URL or
                // root seen with different identifiers yields different ids.
                node.fullUrlDimId = Base64.encodeLong(Hashing.hashKey(node.urlDimId+ identifiersHash));
                node.fullRootId = Long.toString(Hashing.hashKey(node.rootId + identifiersHash));
                node.isInvoked = false;

                node.instanceId = GetInstanceId(node.current);
                // Two lookups: instance to apptier, then apptier to tech type. An unknown instance
                // or apptier leaves apptierTechType null.
                node.apptierTechType = (String) ApptierTechHashMap.get(InstanceApptierHashMap.get(node.instanceId));
                // Sets netoTime to allDuration, the leaf and orphan flags and an empty son list
                // before the node is stored, which is the starting state CalculateTree expects.
                NodeSetDefualtValues(node);
                LoadNodeIntoHashMap(node);
                if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE)) {
                    PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Load to hash node:" + node.toString());
                }
            } catch (Exception e) {
                PsiLog.getLogger("com.sydalia.insight.focal.DiscardedRecords").log(Level.FINE, "3010471",
                        null, new String[]{String.valueOf(aLineNumber), aLine, aSource, e.toString()});
                PsiLog.logWarning(new PsiLogMsg("3010487",
                        new String[]{String.valueOf(aLineNumber), aLine, aSource, ""}));
            }

            // Web entry lines never become a parent for '@' lines; the previous parent is passed
            // on unchanged.
            return aLastNode;
        } else {
            try {
                // Entry lines use restPattern, whose (?!@) guard rejects '@' lines so they fall
                // through to restInvokedPattern below. Its twelve fields are nine measures
                // followed by incoming, current and url dim id.
                Matcher m = restPattern.matcher(aLine);
                if (m.lookingAt()) {
                    // A '--' comment line keeps the current parent.
                    if (m.group(1) == null) {
                        return aLastNode;
                    }

                    SmartlinkNode node = new SmartlinkNode();
                    node.allDuration        = Double.parseDouble(m.group(1));
                    node.completedDuration  = Double.parseDouble(m.group(2));
                    node.completedExecutions = Long.parseLong(m.group(3));
                    node.activeDuration     = Double.parseDouble(m.group(4));
                    node.activeExecutions   = Long.parseLong(m.group(5));
                    node.staleDuration      = Double.parseDouble(m.group(6));
                    node.staleExecutions    = Long.parseLong(m.group(7));
                    node.longestDuration    = Double.parseDouble(m.group(8));
                    node.completedDurationInTimeslice=  Double.parseDouble(m.group(9));

                    node.incoming           = m.group(10);
                    node.current            = m.group(11);
                    node.urlDimId           = m.group(12);
                    // Non-web lines carry no tech type or time-slice field. The tech type comes
                    // from the file name prefix, and timeSlice is not assigned here.
                    node.techType           = aTechType;

                    node.fullColor = node.incoming + node.current;
                    node.fullColorHash = Base64.encodeLong(Hashing.hashKey(node.fullColor));
                    //identifiers are removed from incoming color as well as current color.
                    node.fullColorWithoutIdentifiers = StcUtils.REMOVE_IDENTIFIERS_PATTERN.matcher(node.fullColor).replaceAll("");
                    node.rootId = StcUtils.GetRootId(node.fullColor);
                    // Only a root (incoming "S" or "D") gets a fullRootId here, the decimal dim id
                    // of its current color. Row writers always read fullRootId from the tree's
                    // root node.
                    if (isRoot(node)) {
                        node.fullRootId = GetDimId(node.current);
                    }
                    node.isInvoked = false;

                    node.instanceId = GetInstanceId(node.current);
                    node.apptierTechType = (String) ApptierTechHashMap.get(InstanceApptierHashMap.get( node.instanceId));
                    NodeSetDefualtValues(node);
                    LoadNodeIntoHashMap(node);
                    if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE)) {
                        PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Load to hash node:" + node.toString());
                    }

                    // The returned entry node becomes the parent of the following '@' lines until
                    // the next entry line or a "NO DATA" line.
                    return node;
                } else {
                    // '@' lines have eleven fields: nine measures, the current color and a tech
                    // type. The incoming color, root and instance come from the parent.
                    Matcher mInvoked = restInvokedPattern.matcher(aLine);
                    if (mInvoked.lookingAt()) {
                        if (aLastNode == null) {
                            throw new Exception("The invoked line is legal, however no previous invoke line exist.");
                        }

                        SmartlinkNode invokedNode = new SmartlinkNode();
                        invokedNode.allDuration = Double.parseDouble(mInvoked.group(1));
                        invokedNode.completedDuration = Double.parseDouble(mInvoked.group(2));
                        invokedNode.completedExecutions = Long.parseLong(mInvoked.group(3));
                        invokedNode.activeDuration = Double.parseDouble(mInvoked.group(4));
                        invokedNode.activeExecutions = Long.parseLong(mInvoked.group(5));
                        invokedNode.staleDuration = Double.parseDouble(mInvoked.group(6));
                        invokedNode.staleExecutions = Long.parseLong(mInvoked.group(7));
                        invokedNode.longestDuration = Double.parseDouble(mInvoked.group(8));
                        invokedNode.completedDurationInTimeslice =  Double.parseDouble(mInvoked.group(9));
                        invokedNode.current = mInvoked.group(10);
                        invokedNode.techType = mInvoked.group(11);

                        // Using the parent's full color as incoming makes the invoked node a
                        // direct child of the entry line when CalculateTree looks parents up by
                        // incoming color.
                        invokedNode.incoming = aLastNode.fullColor;
                        invokedNode.fullColor = invokedNode.incoming + invokedNode.current;
                        invokedNode.fullColorHash = Base64.encodeLong(Hashing.hashKey(invokedNode.fullColor));
                        //identifiers are removed from incoming color as well as current color.
                        invokedNode.fullColorWithoutIdentifiers =
                            StcUtils.REMOVE_IDENTIFIERS_PATTERN.matcher(invokedNode.fullColor).replaceAll("");
                        invokedNode.rootId = aLastNode.rootId;
                        invokedNode.isInvoked = true;

                        // The invoked node inherits the parent's instance, so its apptier and tech
                        // type lookups use that instance rather than one parsed from its own
                        // color.
                        invokedNode.instanceId = aLastNode.instanceId;
                        invokedNode.apptierTechType = (String) ApptierTechHashMap.get(InstanceApptierHashMap.get(invokedNode.instanceId));
                        NodeSetDefualtValues(invokedNode);
                        LoadNodeIntoHashMap(invokedNode);
                        if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE)) {
                            PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Load to hash node:" + invokedNode.toString());
                        }

                        // Returning the unchanged parent, not the invoked node, keeps consecutive
                        // '@' lines as siblings under one entry line instead of a chain.
                        return aLastNode;
                    }
                }
            } catch (Exception e) {
                // A failed non-web line keeps the current parent, so '@' lines after a bad entry
                // line attach to the last entry line that loaded.
                PsiLog.getLogger("com.sydalia.insight.focal.DiscardedRecords").log(Level.FINE, "3010471",
                        null, new String[]{String.valueOf(aLineNumber), aLine, aSource, e.toString()});
                PsiLog.logWarning(new PsiLogMsg("3010487", new String[]{String.valueOf(aLineNumber), aLine,
                        aSource, ""}));
                return aLastNode;
            }

            // Reached only when neither the entry pattern nor the invoked pattern matched.
            PsiLog.getLogger("com.sydalia.insight.focal.DiscardedRecords").log(Level.FINE, "3010471",
                    null, new String[]{String.valueOf(aLineNumber), aLine, aSource, "No pattern matches the line"});
            PsiLog.logWarning(new PsiLogMsg("3010487", new String[]{String.valueOf(aLineNumber), aLine,
                    aSource, ""}));

            return aLastNode;
        }
    }

    /**
     * Resets every field that CalculateTree derives: netoTime back to the gross allDuration,
     * netStaleExecutions back to staleExecutions, the leaf and orphan flags on, and no sons.
     * CalculateTree subtracts from the current values and appends to sonsList, so running it twice
     * without this reset would subtract each child twice and list it twice.
     */
    void NodeSetDefualtValues(SmartlinkNode node )
    {
        node.isLeaf = true;
        node.isOrphan = true;
        node.netoTime = node.allDuration;
        node.netStaleExecutions = node.staleExecutions;
        node.sonsList.clear();
    }

    /**
     * A root is a node whose incoming color is exactly "S" or "D". Roots are skipped during parent
     * linking and are found by their root-id key elsewhere.
     */
    boolean isRoot(SmartlinkNode node)
    {
        return node.incoming.equals("S") || node.incoming.equals("D");

    }

    /**
     * Returns "" when the color has no SID or the lookup throws; loadStsNodes then keeps the
     * node's own instance id.
     */
    private String getSAPInstanceId(String current) {
        String instanceId = "";
        try{
            String spSid = extractSAPSidIdentifier(current);
            if (spSid != null && !spSid.equals("")) {
                instanceId = StcSingleton.getSAPInstanceBySID(envId, spSid);
            }
        } catch (Exception e) {
            PsiLog.logError(new PsiLogMsg("3010476"), e);
        }
        return instanceId;
    }

    /**
     * The root node is the entry whose key equals the root id. A tree without it throws
     * InsightException, which CalculateTrees counts as a tree not loaded.
     */
    void LoadTreeNodes(Map<String, Map<String, SmartlinkNode>> currentRoots, String aRootId, long aTimeslice, boolean isSts) throws InsightException {
        Map<String, SmartlinkNode> paths = currentRoots.get(aRootId);
        SmartlinkNode rootNode = paths.get(aRootId);
        if (rootNode == null) {
            throw new InsightException(new PsiLogMsg("3010480", aRootId));
        }

        String rootInstanceId = null;
        String rootDimId = null;
        Iterator<SmartlinkNode> iter = paths.values().iterator();

        try {
            rootInstanceId = rootNode.instanceId;
            // Web roots take their dim id from the decoded urlDimId; other roots take it from the
            // dim segment of their current color.
            if (!rootNode.apptierTechType.equals("WW"))
                rootDimId = GetDimId(rootNode.current);
            else //Web
                rootDimId = String.valueOf(Base64.decodeLong(rootNode.urlDimId));
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010476", rootNode.rootId, rootNode.fullColor), e);
        }

        // Injector errors are logged per tree and do not stop the other trees.
        if (isSts) {
            try {
                loadStsNodes(iter, rootDimId, rootInstanceId, aTimeslice, rootNode);
            } catch (PssInternalException e) {
                PsiLog.logError("3010517", aRootId, e);
            }
        } else {
            loadPwNodes(iter, rootDimId, rootInstanceId, rootNode);
        }
    }

    /**
     * Create a row from the sts node and add it to the injector
     * @param anIterator an iterator on the tree nodes
     * @param aRootDimId the dim id of the page this tree represent
     * @param aRootInstanceId the instance id of the tree
     * @param aTimeslice
     * @param aRootNode the root node of the tree
     */
    private void loadStsNodes(Iterator anIterator,
                              String aRootDimId,
                              String aRootInstanceId,
                              long aTimeslice,
                              SmartlinkNode aRootNode) throws PssInternalException {

        // One list is reused for every node and copied into a fresh array for each row, so
        // clearing it does not affect rows already handed to the injector.
        List<String> rows = new ArrayList<String>();
        // Time slices arrive in seconds and are converted to milliseconds for formatGMT; for
        // example, 1000 becomes 1000000.
        aTimeslice = aTimeslice * 1000;
        String gmtFormat = PsDateFormat.formatGMT(aTimeslice);

        while (anIterator.hasNext()) {

            SmartlinkNode node = (SmartlinkNode) anIterator.next();

            long nodeTimeslice = node.timeSlice * 1000;
            String nodesSliceGmtFormat = PsDateFormat.formatGMT(nodeTimeslice);

            boolean isWeb = node.apptierTechType.equals("WW");

            String nodeInstanceId = node.instanceId;
            // SP nodes may report a different instance, found through the SID in their color. An
            // empty or null result keeps node.instanceId.
            if (node.techType.equals("SP")) {
                String spInstanceId = getSAPInstanceId(node.current);
                if ( spInstanceId != null && !spInstanceId.equals("") ) {
                    nodeInstanceId = spInstanceId;
                }
            }

            // The order of the add calls below fixes the columns of the row. Web rows omit the url
            // dim id column but add fullUrlDimId, network time and error columns, so the two
            // layouts differ in width and order.
            rows.clear();
            rows.add(node.techType);
            //a node with time-slice 0 gets the given time-slice
            if (node.timeSlice == 0) {
                rows.add(gmtFormat);
            } else {
                rows.add(nodesSliceGmtFormat);
            }
            rows.add(sizeOfTimeslice);

            rows.add(envId);
            rows.add(aRootDimId);
            rows.add(aRootInstanceId);

            //fullColorHash hashKey of fullColor
            rows.add(node.fullColorHash);

            rows.add(nodeInstanceId);

            // Roots and unlinked nodes get "NUL" as their parent hash.
            if (node.father != null) {
                rows.add(node.father.fullColorHash);
            } else {
                rows.add("NUL");
            }

            try {
                rows.add(RemoveInstancesFromColor(node.fullColorWithoutIdentifiers));
            } catch (Exception e) {
                PsiLog.logError(new PsiLogMsg("3010476", node.rootId, node.fullColor), e);
            }

            // Network time is split out of net time only for web nodes with the feature on.
            // netoTime 10 and networkTime 3 give 7 and 3; netoTime 5 and networkTime 8 give 0 and
            // 5. The two parts never add up to more than the original net time.
            double calcNetoTime = node.netoTime;
            double calcNetworkTime = node.networkTime;
            if (networkTimeEnabled && isWeb) {
              //correcting network time values for final check
                if (node.netoTime - node.networkTime < 0) {
                    calcNetoTime = 0;
                    calcNetworkTime = node.netoTime;
                } else {
                    calcNetoTime = node.netoTime - node.networkTime;
                    calcNetworkTime = node.networkTime;
                }
            }
            rows.add(DoubleToString(calcNetoTime));

            rows.add(DoubleToString(node.allDuration));
            rows.add(String.valueOf(node.completedExecutions));

            // The node's own dim: the decoded urlDimId for web nodes, the color dim for other
            // techs.
            if (!isWeb) {
                try {
                    rows.add(GetDimId(node.current));
                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010476", node.rootId, node.fullColor), e);
                }
            } else { //Web
                rows.add(String.valueOf(Base64.decodeLong(node.urlDimId)));
            }

            // Non-web rows also carry the url dim id, or NULL_DIM_ID when it is null or empty.
            if (!isWeb) {
                if (node.urlDimId != null) {
                    if (!node.urlDimId.equals("")) {
                        rows.add(String.valueOf(Base64.decodeLong(node.urlDimId)));
                    } else {
                        rows.add(NULL_DIM_ID);
                    }
                } else {
                    rows.add(NULL_DIM_ID);
                }
            }

            try {
                rows.add(RemoveInstancesFromColor(node.fullColor));
            } catch (Exception e) {
                PsiLog.logError(new PsiLogMsg("3010476", node.rootId, node.fullColor), e);
            }

            // Tree-level columns come from the root node, so every row of a tree repeats the same
            // root id and identifiers.
            rows.add(aRootNode.fullRootId);

            if (isWeb) {
                rows.add(aRootNode.fullUrlDimId == null || aRootNode.fullUrlDimId.equals("") ?
                        NULL_DIM_ID :
                        Long.toString(Base64.decodeLong(aRootNode.fullUrlDimId)));
            }

            // Adds one column per supported identifier index, with NULL_DIM_ID when the root has
            // an empty identifier for that index.
            for (int index : SmartlinkNode.SUPPORTED_IDENTIFIERS) {
                String identifier = aRootNode.getIdentifier(index);
                rows.add(identifier.equals("") ? NULL_DIM_ID : Long.toString(Base64.decodeLong(identifier)));
            }

            rows.add(DoubleToString(node.staleDuration));
            rows.add(DoubleToString(node.longestDuration));
            rows.add(DoubleToString(node.completedDuration));
            rows.add(String.valueOf(node.staleExecutions));
            rows.add(String.valueOf(node.netStaleExecutions));
            rows.add(String.valueOf(node.activeExecutions));
            rows.add(String.valueOf(node.completedStaleExecutions));
            rows.add(String.valueOf(node.completedActiveExecutions));

            if (isWeb) {
                // Without network time the column is still present but null, so the web layout
                // keeps its width.
                if (networkTimeEnabled)
                    rows.add(DoubleToString(calcNetworkTime));
                else
                    rows.add(null);
                rows.add(String.valueOf(node.webErrors));
            }

            // The row is filed under the node's apptier tech type and "NODE", with the root's
            // current color and url dim id passed alongside.
            injector.addCorrelationRow(node.apptierTechType,
                                       "NODE",
                                       rows.toArray(new String[rows.size()]),
                                       aTimeslice,
                                       envId,
                                       aRootNode.current,
                                       aRootNode.urlDimId);
        }
    }

    /**
     * Builds the same node data as loadStsNodes for the load manager, but without the time-slice,
     * size and network-time columns, and with netoTime not split.
     */
    private void loadPwNodes(Iterator anIterator, String aRootDimId, String aRootInstanceId, SmartlinkNode aRootNode) {
            while (anIterator.hasNext()) {
                SmartlinkNode node = (SmartlinkNode) anIterator.next();
                boolean isWeb = node.apptierTechType.equals("WW");

                List row = new ArrayList();

                row.add(node.techType);
                row.add(envId);
                row.add(aRootDimId);
                row.add(aRootInstanceId);

                //fullColorHash hashKey of fullColor
                row.add(Base64.encodeLong(Hashing.hashKey(node.fullColor)));
                row.add(node.instanceId);
                // Hashes are recomputed from fullColor here instead of being read from
                // fullColorHash, so they reflect the color as it stands after any tree rewrite.
                row.add(node.father == null ? "NUL"  : Base64.encodeLong(Hashing.hashKey(node.father.fullColor)));

                try {
                    row.add(RemoveInstancesFromColor(node.fullColor));
                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010476", node.rootId, node.fullColor), e);
                }
                row.add(DoubleToString(node.netoTime));
                row.add(DoubleToString(node.allDuration));
                row.add(String.valueOf(node.completedExecutions));

                if(!isWeb) {
                    try {
                        row.add(GetDimId(node.current));
                    } catch (Exception e ) {
                        PsiLog.logError(new PsiLogMsg("3010476", node.rootId, node.fullColor), e);
                    }
                } else { //Web
                row.add(String.valueOf(Base64.decodeLong(node.urlDimId)));
                }

                if(!isWeb) {
                    if  (node.urlDimId != null) {
                        if (!node.urlDimId.equals("")) {
                            row.add(String.valueOf(Base64.decodeLong(node.urlDimId)));
                        } else {
                            row.add(String.valueOf(Base64.decodeLong("NUL////////")));
                        }
                    } else {
                        row.add(String.valueOf(Base64.decodeLong("NUL////////")));
                    }
                }

                // The load manager adds its timestamp at this point, between the dim columns and
                // the color without instances.
                loadManager.addTimestamp(row);

                try {
                    row.add(RemoveInstancesFromColor(node.fullColor));
                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010476", node.rootId, node.fullColor), e);
                }

                row.add(aRootNode.fullRootId);

                if(isWeb)
                {
                    row.add(Long.toString(Base64.decodeLong(aRootNode.fullUrlDimId == null || aRootNode.fullUrlDimId.equals("") ?
                            "NUL////////" :
                            aRootNode.fullUrlDimId)));
                }

                for (int index : SmartlinkNode.SUPPORTED_IDENTIFIERS) {
                    String identifier = aRootNode.getIdentifier(index);
                    row.add(Long.toString(Base64.decodeLong(identifier.equals("") ?
                            "NUL////////" :
                            identifier)));
                }

                // The second argument is 1 for these node rows and 2 for the response rows of
                // loadPwRoots.
                loadManager.AddRow(loadManager.StrToTechId(node.apptierTechType), 1, row);
            }

        }

    /**
     * timeSlice selects the stored tree and its response. aTimeslice is the run's time slice,
     * which STS rows use when the root's own slice is 0.
     */
    void LoadTreeResponse(long timeSlice, String rootId, long aTimeslice, boolean isSts)
    {
        String urlDimId;
        // Requires CalculateResponse to have stored this root's response under the same slice
        // first, as CalculateResponses does right before calling this method.
        Map RootsResponse = timeSlicesRootsResponse.get(timeSlice);
        Map response = (Map) RootsResponse.get(rootId);
        Iterator iter = response.values().iterator();
        Map<String, SmartlinkNode> paths = timeSlicesRoots.get(timeSlice).get(rootId);
        SmartlinkNode rootNode = paths.get(rootId);
        String rootInstanceId = null;
        String rootDimId = null;

        if (rootNode == null) {
            PsiLog.logError(new PsiLogMsg("3010476", rootId, rootId),
                    new Exception("RootNode does not exist when calculating response."));
            return;
        }

        // A missing or empty url dim id falls back to the marker string that NULL_DIM_ID is
        // decoded from, so later decoding always has input.
        if (rootNode.urlDimId != null)
            urlDimId = (rootNode.urlDimId.equals("")) ? "NUL////////" : rootNode.urlDimId;
        else
            urlDimId = "NUL////////";

        try {
            // Unlike LoadTreeNodes, the instance id is parsed from the root id itself. On failure
            // the error is logged, and rows are still written with null ids.
            rootInstanceId = GetInstanceId(rootId);
            if (!rootNode.apptierTechType.equals("WW"))
                rootDimId = GetDimId(rootNode.current);
            else
                rootDimId = String.valueOf(Base64.decodeLong(rootNode.urlDimId));
        } catch (Exception e) {
            PsiLog.logError(new PsiLogMsg("3010476", rootId, rootId), e);
        }

        if (isSts) {
            try {
                loadStsRoots(iter, rootDimId, rootInstanceId, urlDimId, aTimeslice, rootNode);
            } catch (PssInternalException e) {
                PsiLog.logError("3010517", rootId, e);
            }
        } else {
            loadPwRoots(iter, rootDimId, rootInstanceId, urlDimId, rootNode);
        }
    }

    /**
     * Create a row based on the given response node and add to the injector
     * @param anIterator an iterator on the response tree
     * @param aRootDimId
     * @param aRootInstanceId
     * @param aUrlDimId dim id of the node's url
     * @param aTimeslice timeslice of the report
     * @param aRootNode the root node of the response tree
     * @throws PssInternalException
     */
    private void loadStsRoots(Iterator anIterator, String aRootDimId, String aRootInstanceId, String aUrlDimId, long aTimeslice, SmartlinkNode aRootNode) throws PssInternalException {

        // One list is reused and cleared for each response entry; each row is copied into its own
        // array.
        List<String> rows = new ArrayList<String>();
        aTimeslice = aTimeslice * 1000;
        String gmtFormat = PsDateFormat.formatGMT(aTimeslice);
        // Every response row of a tree uses the root node's slice, or the run's slice when the
        // root's slice is 0.
        long rootNodeTimeSlice = aRootNode.timeSlice * 1000;
        String rootNodeGmtFormat = PsDateFormat.formatGMT(rootNodeTimeSlice);


        while (anIterator.hasNext()) {
            rows.clear();

            ResponseNode responseNode = (ResponseNode) anIterator.next();
            String techCode = responseNode.techId;
            boolean isWeb = aRootNode.apptierTechType.equals("WW");

            rows.add(techCode);
            //a root with time-slice 0 gets the given time-slice
            if (rootNodeTimeSlice == 0) {
                rows.add(gmtFormat);
            } else {
                rows.add(rootNodeGmtFormat);
            }

            rows.add(sizeOfTimeslice);
            rows.add(envId);
            rows.add(aRootDimId);
            rows.add(aRootInstanceId);
            // "T" marks the response entry that contains the tree's root node. Only that entry
            // carries execution counts, SLA values and the other root-only sums.
            rows.add(responseNode.isRoot ? "T" : "F");
            rows.add(DoubleToString(responseNode.responseTimeSum));

            if (responseNode.isRoot) {
                rows.add(Long.toString(responseNode.executionsSum));
            } else {
                rows.add("0");
            }

            rows.add(responseNode.apptierId);

            // Non-web rows add the decoded url dim id and a constant "F" column.
            if (!isWeb) {
                rows.add(String.valueOf(Base64.decodeLong(aUrlDimId)));
                rows.add("F");
            }

            // Web root entries carry the four completed SLA values; all other rows fill those four
            // columns with nulls.
            if (responseNode.isRoot && isWeb) {
                rows.add(String.valueOf(responseNode.completedSla[0]));
                rows.add(String.valueOf(responseNode.completedSla[1]));
                rows.add(String.valueOf(responseNode.completedSla[2]));
                rows.add(String.valueOf(responseNode.completedSla[3]));
            } else {
                rows.add(null);
                rows.add(null);
                rows.add(null);
                rows.add(null);
            }

            // Web rows add the front tech type, the root's fullRootId and one column per supported
            // identifier.
            if (isWeb) {
                rows.add(responseNode.frontTechType);
                rows.add(aRootNode.fullRootId);

                for (int index: SmartlinkNode.SUPPORTED_IDENTIFIERS) {
                    String identifier = aRootNode.getIdentifier(index);
                    rows.add(identifier.equals("") ?
                            NULL_DIM_ID :
                            Long.toString(Base64.decodeLong(identifier)));
                }
            }

            // Both branches add thirteen columns. A root entry gets five sums plus either eight
            // web values or eight zeros; any other entry gets thirteen zeros. Row width therefore
            // depends only on whether the tree is a web tree.
            if (responseNode.isRoot) {
                rows.add(Long.toString(responseNode.staleExecutionsSum));
                rows.add(Long.toString(responseNode.activeExecutionsSum));
                rows.add(DoubleToString(responseNode.completedResponseTimeSum));
                rows.add(DoubleToString(responseNode.longestDuration));
                rows.add(DoubleToString(responseNode.completedDurationInTimeslice));

                if (isWeb) {
                    rows.add(Long.toString(responseNode.activeSla[0]));
                    rows.add(Long.toString(responseNode.activeSla[1]));
                    rows.add(Long.toString(responseNode.activeSla[2]));
                    rows.add(Long.toString(responseNode.activeSla[3]));
                    rows.add(Long.toString(responseNode.completedStaleExecutionsSum));
                    rows.add(Long.toString(responseNode.completedActiveExecutionsSum));

                    rows.add(Long.toString(responseNode.activeExecutionsForAvgSum));
                    rows.add(Double.toString(responseNode.activeDurationForAvgSum));

                } else {
                    rows.add("0");
                    rows.add("0");
                    rows.add("0");
                    rows.add("0");
                    rows.add("0");
                    rows.add("0");
                    rows.add("0");
                    rows.add("0");
                }
            } else {
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
                rows.add("0");
            }

            if (isWeb) {
                rows.add(Long.toString(responseNode.webErrors));
            }

            // Rows are filed under the root's apptier tech type and "ROOT", not under the response
            // entry's tech.
            injector.addCorrelationRow(aRootNode.apptierTechType,
                                       "ROOT",
                                       rows.toArray(new String[rows.size()]),
                                       aTimeslice,
                                       envId,
                                       aRootNode.current,
                                       aRootNode.urlDimId);
        }
    }

    /**
     * Writes the response data for the load manager. Its column order differs from loadStsRoots:
     * instance id comes before dim id, and SLA gaps are empty strings instead of nulls. It carries
     * no root sums beyond the execution count and SLA.
     */
    private void loadPwRoots(Iterator anIterator, String aRootDimId, String aRootInstanceId, String aUrlDimId, SmartlinkNode aRootNode) {
            List rows = new ArrayList();
            boolean isWeb = aRootNode.apptierTechType.equals("WW");

            while (anIterator.hasNext()) {
                ResponseNode responseNode = (ResponseNode) anIterator.next();
                rows.clear();

                rows.add(responseNode.techId);
                rows.add(envId);
                rows.add(aRootInstanceId);
                rows.add(aRootDimId);
                rows.add(responseNode.isRoot ? "T" : "F");
                rows.add(DoubleToString(responseNode.responseTimeSum));
                if (responseNode.isRoot) {
                    rows.add(Long.valueOf(responseNode.executionsSum));
                } else {
                    rows.add("0");
                }
                rows.add(responseNode.apptierId);

                if (!isWeb) {
                    rows.add(String.valueOf(Base64.decodeLong(aUrlDimId)));
                }

                if (!isWeb) {
                    rows.add("F");
                }

                if (responseNode.isRoot && isWeb) {
                    rows.add(String.valueOf(responseNode.completedSla[0]));
                    rows.add(String.valueOf(responseNode.completedSla[1]));
                    rows.add(String.valueOf(responseNode.completedSla[2]));
                    rows.add(String.valueOf(responseNode.completedSla[3]));
                } else {
                    rows.add("");
                    rows.add("");
                    rows.add("");
                    rows.add("");
                }

                if (isWeb) {
                    rows.add(responseNode.frontTechType);
                }

                // The timestamp is added after the front tech type and before the web identifier
                // columns.
                loadManager.addTimestamp(rows);

                if (isWeb) {
                    rows.add(aRootNode.fullRootId);

                    for (int index : SmartlinkNode.SUPPORTED_IDENTIFIERS) {
                        String identifier = aRootNode.getIdentifier(index);
                        rows.add(Long.toString(Base64.decodeLong(identifier.equals("") ?
                                "NUL////////" :
                                identifier)));
                    }
                }

                loadManager.AddRow(loadManager.StrToTechId(aRootNode.apptierTechType), 2, rows);
            }
        }

    void CalculateTree(String rootId, Map currentRoots) throws InsightException
    {
        Map paths = (Map) currentRoots.get(rootId);
        CalculateTree(paths);
    }

    /**
     * All nodes of a tree share one root, so any node's full color yields the root id. An empty or
     * null map gives null.
     */
    String GetRootIdFromPaths(Map paths) throws Exception
    {
        if (paths == null || paths.size() == 0)
            return null;
        String key = ((SmartlinkNode)paths.values().iterator().next()).fullColor ;
        return StcUtils.GetRootId(key);
    }

    /**
     * Links each non-root node to the node whose full color equals its incoming color and derives
     * the net values. A root with allDuration 100 and sons of 30 and 50 ends with netoTime 20;
     * sons summing to 120 clamp it at 0. Nodes with no match stay orphans. NodeSetDefualtValues
     * must run first, as ReCalculateTree ensures.
     */
    void CalculateTree(Map<String, SmartlinkNode> paths)
    {
        String rootId = null;
        try {
        	rootId = GetRootIdFromPaths(paths);

            PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Begin calculating tree :" + rootId );

        Iterator<SmartlinkNode> IterNodes =  paths.values().iterator();
        while(IterNodes.hasNext())
    	{
        	SmartlinkNode node = IterNodes.next();
            if (isRoot(node))
                continue;
            SmartlinkNode fatherNode = paths.get(node.incoming);
            node.father = fatherNode;
            if (fatherNode != null)
            {
                //this is not an orphan
                node.isOrphan = false;
                //Neto update
                fatherNode.isLeaf = false;
                // Each son lowers its father's net time by the son's full gross duration, clamped
                // at zero.
                fatherNode.netoTime -= node.allDuration;
                if (fatherNode.netoTime < 0)
                    fatherNode.netoTime = 0;
                // Net stale executions are reduced by each son's stale executions, also clamped at
                // zero.
                fatherNode.netStaleExecutions -= node.staleExecutions;
                if (fatherNode.netStaleExecutions < 0)
                    fatherNode.netStaleExecutions = 0;
                //son update
                fatherNode.sonsList.add(node);
            }

            if(PsiLog.idDebug(PsiConstants.PSI_STC_FINE))
            {
                if(fatherNode != null)
                    PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Calculate node:" + node.toString() + " and father:" + fatherNode.toString());
                else
                    PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Calculate node:" + node.toString() + " and father: null");
            }
        }
        } catch (Exception e)
        {
            // An exception stops linking the remaining nodes of this tree and is logged with its
            // root id; links already made stay in place.
            PsiLog.logError(new PsiLogMsg("3010472", rootId), e);
        }

        // At this point the tree is built, neto time is calculated for all nodes
        // and the sons lists are valid
    }
    /**
     * Sometime it happens that roots are missing because they are WC, in such case we would
     * like to make the underliying WS to be the root
     * @param Roots
     * @throws Exception
     */
    boolean ProcessMissingRootNodeTree(Map Roots, String rootId) throws Exception
    {
        // A tree whose map has no entry keyed by its own root id has no root node. CutRoot then
        // replaces the tree with trees rooted at its direct WS children.
        Map paths = (Map) Roots.get(rootId);

        if (!paths.containsKey(rootId)) {
   			 	// Our search for root didn't succeeded
   	 		    // Perform cut of root and rebuilding of trees
   			 	CutRoot(rootId, paths, Roots);
   			 	return  true;
        }
        return false;
    }

    /**
     * Checks each orphan non-root node to decide what happens to the tree. An orphan of tech JE or
     * DN whose parent instance is on a web apptier loses only its own subtree, provided the tree
     * holds a non-root WS node with one fixed encoded urlDimId. Any other orphan removes the whole
     * tree from Roots, and the method returns true. Returns false when the tree is kept, possibly
     * trimmed.
     */
    boolean processMissingNodeInTree(Map<String,Map<String, SmartlinkNode>> Roots, String rootId) throws Exception
    {
        Map<String, SmartlinkNode> paths = Roots.get(rootId);
        List<SmartlinkNode> nodesToRemove = new ArrayList<SmartlinkNode>();
        SmartlinkNode wsAdditionalInvocationNode = null;
        boolean lookedForWSAdditionaInvocationlNode = false;
        for (SmartlinkNode node : paths.values()) {
            if (isRoot(node)) {
                continue;
            }
            if (!node.isOrphan) {
                continue;
            }
            String parentInstanceId = null;
            String parentApptierTechType = null;
            try {
                // The parent's instance is the last numeric instance in the incoming color, for
                // example "7" from "S-3:a-7:b".
                parentInstanceId = getLastInstanceIdFromColor(node.incoming);
                parentApptierTechType = (String) ApptierTechHashMap.get(InstanceApptierHashMap.get(parentInstanceId));
            } catch (Exception e) {
                parentApptierTechType = null;
                PsiLog.logSevere(new PsiLogMsg("3010469", rootId, node.incoming, node.current));
            }
            boolean removeWholeTree = true;
            if ((node.techType.equals("JE") || node.techType.equals("DN"))
                && (parentApptierTechType != null && parentApptierTechType.equals("WW"))) {
                removeWholeTree = false;
                // The WS search runs at most once per tree, and its result is reused for every
                // later orphan.
                if (!lookedForWSAdditionaInvocationlNode) {
                    for (SmartlinkNode theNode : paths.values()) {
                        if (!isRoot(theNode)) {
                            if (theNode.techType.equals("WS")){
                                if (theNode.urlDimId.equals("AAAAAFx+Wgk")) {
                                    wsAdditionalInvocationNode = theNode;
                                    break;
                                }
                            }
                        }
                    }
                    lookedForWSAdditionaInvocationlNode = true;
                }
                if (wsAdditionalInvocationNode == null) {
                    removeWholeTree = true;
                }
                if (!removeWholeTree) {
                    if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE))
                        PsiLog.logDebug(PsiConstants.PSI_STC_FINE, new PsiLogMsg("3010489", rootId, node.incoming, node.current));
                    // Subtree nodes are only collected here because paths.values() is still being
                    // iterated; removing them now would break the loop.
                    nodesToRemove.addAll(getSubtreeNodes(paths, node));
                }
            }
            if (removeWholeTree) {
                PsiLog.getLogger("com.sydalia.insight.focal.DiscardedRecords").log(Level.FINE, "3010483",
                        null, new String[]{rootId, node.incoming, node.current});
                PsiLog.logSevere(new PsiLogMsg("3010488", rootId, node.incoming, node.current));
                // Removing from Roots during this check works because CalculateTrees iterates a
                // copied entry list.
                Roots.remove(rootId);
                return true;
            }
        }
        if (nodesToRemove.size() > 0) {
            long treeSize = paths.size();
            for (SmartlinkNode smartlinkNode : nodesToRemove) {
                if (paths.containsKey(smartlinkNode.fullColor)) {
                    paths.remove(smartlinkNode.fullColor);
                }
            }
            // Removed nodes may have been sons of, or lowered the net time of, nodes that remain,
            // so the rest of the tree is reset and relinked.
            ReCalculateTree(paths);
            if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE))
                PsiLog.log(PsiConstants.PSI_STC_FINE, "Removing sub tree due to top-m filtering, rootId=" + rootId + ", " +
                        "Tree original size=" + treeSize + ", Tree new size=" + paths.size() + ".", "StcCorrelation", "processMissingNodeInTree");
        }
        return false;
    }

    /**
     * Drops a tree that lacks its root node and keeps only the subtrees under its direct WS
     * children (keys like "S-1:C-2:W"). Each subtree is rebuilt as a tree rooted at that WS node,
     * and nodes outside those subtrees are discarded. A rebuilt tree whose new root id already
     * exists is merged into the existing tree.
     */
    void CutRoot( String pathsKey, Map paths, Map Roots ) throws Exception
    {
        // Removing the tree first does not disturb the loop below, which iterates the removed
        // tree's own map, not Roots.
        Roots.remove(pathsKey);

        Set pathsSet = paths.entrySet();
        Iterator iter = pathsSet.iterator();

        while (iter.hasNext ())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String key = (String) me.getKey();
            SmartlinkNode node = (SmartlinkNode) me.getValue();
            Matcher m;
            m = parseRootSons.matcher(key);
            if ( m.matches() && node.techType.equals("WS"))
            {
                // Relies on the sonsList built by the CalculateTree pass that runs before the
                // filters.
                List subTree = getSubtreeNodes(paths, node);
                HashMap newPaths = CreateTreeFromSubTreeList(subTree);

                //Now we have newPaths that we can insert into the map
                String newRootId = null;
				try {
					// Every node of a rebuilt tree shares the new root, so the first key gives its
					// root id.
					newRootId = StcUtils.GetRootId((String) newPaths.keySet().iterator().next());
				} catch (Exception e) {
					e.printStackTrace();
				}
                if (Roots.containsKey(newRootId))
                    MergeTrees((HashMap)Roots.get(newRootId), newPaths);
                else
                    Roots.put(newRootId, newPaths);

            }
        }
    }

    /**
     * Re-roots the subtree by replacing the old "S-root" prefix of each incoming color with "S".
     * The WS node with incoming "S-1:C" gets "S" and becomes a root; its child with incoming
     * "S-1:C-2:W" gets "S-2:W", which matches the new root's full color. Nodes whose incoming
     * color does not start at an "S" root are left out.
     */
    HashMap CreateTreeFromSubTreeList(List subTree) throws Exception {
        HashMap paths = new HashMap();

        for (Object object : subTree) {
            SmartlinkNode node = (SmartlinkNode) object;
            // Adjust the tree information fullcolor, rootId we know that subtree match to rule.fullcolor=S-dim-inst:id...
            // but we might have orphan nodes under this "root" tree
            Matcher m = parseRootOnIncoming.matcher(node.incoming);

            if (m.matches()) {
            	//get whatever is after the root in the color
            	String colorAfterRoot = m.group(1);
            	//keep whatever follows the root in the new incoming
                 if (colorAfterRoot != null)
                    node.incoming = "S" + colorAfterRoot;
                 else
                	 //nothing follows the root, the incoming is only "S"
                    node.incoming = "S";

                node.fullColor = node.incoming + node.current;
                //identifiers are removed from incoming color as well as current color.
                node.fullColorWithoutIdentifiers =
                    StcUtils.REMOVE_IDENTIFIERS_PATTERN.matcher(node.fullColor).replaceAll("");

                // Only the new root, whose incoming color became just "S", gets a fresh rootId and
                // a fullRootId hashed with the current identifiersHash.
                if (colorAfterRoot == null) {
                    node.rootId = StcUtils.GetRootId(node.fullColor);
                    node.fullRootId = Long.toString(Hashing.hashKey(node.rootId + identifiersHash));
                }

                // Keys use the rewritten full color, which keeps them consistent with
                // CalculateTree's lookups by incoming color.
                paths.put(node.fullColor, node);
            }
        }
        // The tree is reset and relinked because sons and net times from the old tree no longer
        // apply.
        ReCalculateTree(paths);
        return paths;
    }

    /**
     * Depth-first, with each parent before its sons, following sonsList. The lists must come from
     * a CalculateTree run on the current tree.
     */
    List<SmartlinkNode> getSubtreeNodes(Map<String, SmartlinkNode> paths, SmartlinkNode node) {
        List<SmartlinkNode> subTree = new ArrayList<SmartlinkNode>();
        subTree.add(node);
        for (SmartlinkNode sonNode : (List<SmartlinkNode>) node.sonsList) {
            subTree.addAll(getSubtreeNodes(paths, sonNode));
        }
        return subTree;
    }

    /**
     * Adds the nodes of paths1 into paths by full color, merges duplicates with
     * SmartlinkNode.Merge, then relinks the combined tree.
     */
    void MergeTrees(HashMap paths, HashMap paths1) {
        Set paths1Set = paths1.entrySet();
        for (Object aPaths1Set : paths1Set) {
            Map.Entry me = (Map.Entry) aPaths1Set;
            String nodeKey = (String) me.getKey();
            SmartlinkNode node = (SmartlinkNode) me.getValue();
            if (!paths.containsKey(nodeKey)) {
                paths.put(nodeKey, node);
            } else {
                SmartlinkNode orgNode = (SmartlinkNode) paths.get(nodeKey);
                orgNode.Merge(node);
            }
        }
        ReCalculateTree(paths);
    }

    /**
     * Resets first, then relinks; CalculateTree needs the reset state.
     */
    void ReCalculateTree(Map<String, SmartlinkNode> paths)
    {
        SmartlinkNode node;
        for (Object o : paths.values()) {
            node = (SmartlinkNode) o;
            NodeSetDefualtValues(node);
        }
        CalculateTree(paths);
    }

    /**
     * Must run before any file is parsed; both run methods call it together with
     * LoadApptiersHashMap first.
     */
    void LoadInstancesHashMap()
    {
    	InstanceApptierHashMap = (HashMap)StcSingleton.getInstances(envId);
    }

    void LoadApptiersHashMap()
    {
    	ApptierTechHashMap = (HashMap)StcSingleton.getApptiers(envId);
    }

    /**
     * Sums one tree per "apptierId_techType" key. For example, two JE nodes of apptier 7 with net
     * times 20 and 30 give "7_JE" with responseTimeSum 50. Executions, SLA, stale and active
     * counts and errors come only from root nodes, whose entries are flagged isRoot. The result
     * replaces any earlier response for this root in its slice.
     */
    void CalculateResponse(Map currentRoots, String RootId)
    {
        Map paths = (Map)currentRoots.get(RootId);
        SmartlinkNode rootNode = (SmartlinkNode) paths.get(RootId);
        String apptierId;
        ResponseNode resNode;
        SmartlinkNode node;
        // The root's apptier tech sets the front tech of every entry: web trees derive it from the
        // root id, and other trees reuse the root's own tech type.
        String frontApptierTechType = rootNode.apptierTechType;
        HashMap response = new HashMap();
        Iterator it = paths.keySet().iterator();
        while(it.hasNext())
    	{
            node = (SmartlinkNode) paths.get(it.next());

			// An instance missing from the map gives a null apptier and a key such as "null_JE".
			apptierId = (String)InstanceApptierHashMap.get(node.instanceId);

			String responseKey = apptierId + "_" + node.techType;
			if (!response.containsKey(responseKey))
			{
			    resNode = new ResponseNode(node.techType, apptierId, envId, node.timeSlice);
			    response.put(responseKey, resNode);
			}
			resNode = (ResponseNode)response.get(responseKey);
			resNode.responseTimeSum += node.netoTime;  //sum of all neto
			if (frontApptierTechType.equals("WW"))
			{
			    try
			    {
			        resNode.frontTechType = GetWebRootTech(node.fullColor);
			    } catch (Exception e)
			    {
		            //Could not extract web container tech from root. Using WS instead.
		        	resNode.frontTechType = "WS";
			    }
			}
			else
			{
			    resNode.frontTechType = frontApptierTechType;
			}

			if (isRoot(node))
			{
			    resNode.isRoot = true;
			    resNode.completedResponseTimeSum += node.completedDuration;
			    resNode.longestDuration = Math.max(resNode.longestDuration,node.longestDuration);
			    resNode.executionsSum += node.completedExecutions;
			    resNode.activeExecutionsSum +=node.activeExecutions;
			    resNode.staleExecutionsSum +=node.staleExecutions;
			    resNode.completedDurationInTimeslice += node.completedDurationInTimeslice;
			    if (resNode.completedSla != null && node.completedSla != null)
			      resNode.addCompletedSla(node.completedSla);
			    if (node.activeSla != null)
			        resNode.addActiveSla(node.activeSla);
				resNode.completedActiveExecutionsSum +=node.completedActiveExecutions;
				resNode.completedStaleExecutionsSum +=node.completedStaleExecutions;
                resNode.activeExecutionsForAvgSum += node.activeExecutionsForAvg;
                resNode.activeDurationForAvgSum += node.activeDurationForAvg;
				resNode.webErrors += node.webErrors; // number of errors
			}

			// With network time on, each WC node moves part of its net time into an "apptierId_NT"
			// entry. Net 40 with network 15 moves 15; net 10 with network 25 moves only 10. This
			// step never makes a node's contribution to the WC entry negative.
			if (networkTimeEnabled && node.techType.equals("WC"))
			{
				String responseKeyNT = apptierId + "_" + "NT";
			    if (!response.containsKey(responseKeyNT))
	            {
	                ResponseNode resNTNode = new ResponseNode("NT", apptierId, envId, node.timeSlice);
	                response.put(responseKeyNT, resNTNode);
	            }
		        ResponseNode resNTNode = (ResponseNode)response.get(responseKeyNT);

		        if (node.netoTime - node.networkTime < 0)
		        {
			        resNTNode.responseTimeSum += node.netoTime;
			        resNode.responseTimeSum -= node.netoTime;
		        }
		        else
		        {
			        resNTNode.responseTimeSum += node.networkTime;
			        resNode.responseTimeSum -= node.networkTime;
		        }
		        resNTNode.frontTechType = resNode.frontTechType;
			}
    	}
		if (!timeSlicesRootsResponse.containsKey(rootNode.timeSlice))
		{
	        Map rootsResponse = new HashMap();
	        timeSlicesRootsResponse.put(rootNode.timeSlice,rootsResponse);
		}
        Map rootsResponse = timeSlicesRootsResponse.get(rootNode.timeSlice);
		// Stored under the root's own slice. LoadTreeResponse reads the response back with the
		// slice map key under which the tree was found.
		rootsResponse.put(RootId, response);

	}


    /**
     * Debug text listing each response entry of one tree by key.
     */
    String PrintResponse(Map currentRoots, String rootId)
    {
        Map paths = (Map)currentRoots.get(rootId);
        SmartlinkNode rootNode = (SmartlinkNode) paths.get(rootId);

        String s = new String("Response of " + rootId + "\n");

        HashMap response = (HashMap) timeSlicesRootsResponse.get(rootNode.timeSlice).get(rootId);

        Iterator it = response.keySet().iterator();
        while( it.hasNext() )
        {
            String respNodeName = (String) it.next();
            ResponseNode respNode = (ResponseNode) response.get(respNodeName);
            s += "\n";
            s += "key: " + respNodeName + "\n";
            s += respNode.toString();

        }

        return s;
    }

    /**
     * Walks every slice and every root, computing a tree's response and writing its rows before
     * moving to the next root. Trees removed by the filters in CalculateTrees are no longer in the
     * maps and produce nothing.
     */
    void CalculateResponses(long aTimeslice, boolean isSts)
    {
        Map currentRoots;
        Set RootsSet = timeSlicesRoots.entrySet();
        Iterator entryIt = RootsSet.iterator();
        Map.Entry entry;

        while (entryIt.hasNext ()) {
                entry = (Map.Entry) entryIt.next();
                Long timeSlice = (Long)entry.getKey();
                currentRoots = (Map)entry.getValue();
                Iterator it = currentRoots.keySet().iterator();
                while (it.hasNext())
                {
                        String rootId = (String)it.next();
                        CalculateResponse(currentRoots, rootId);
                        LoadTreeResponse(timeSlice, rootId, aTimeslice, isSts);
                }
        }
    }

    /**
     * Indents by depth with tabs and shows gross and net time for debug output.
     */
    String printNode(SmartlinkNode node, int depth)
    {
        String Tab = new String();
        for (int i=0;i< depth; i++)
            Tab = Tab + "\t";
        return (Tab + node.techType + " " + node.current + " "  + "Gross:" + String.valueOf(node.allDuration) + " " + "neto:" + String.valueOf(node.netoTime) + " " +
                node.incoming);

    }

    /**
     * Recursive debug dump of a node and its sons, one line each, with sons indented one level
     * deeper.
     */
    String PrintSubTree(SmartlinkNode node, int depth)
    {
        Iterator itr = node.sonsList.iterator();
        String strTree = printNode(node,depth);

        strTree = strTree + System.getProperty("line.separator");

        while (itr.hasNext())
        {
            SmartlinkNode sonNode = (SmartlinkNode) itr.next();
            strTree = strTree + PrintSubTree(sonNode, depth +1);
        }

        return strTree;
    }
    /**
     * Starts the dump at the tree's root node, found by its root-id key.
     */
    String PrintTree(Map Roots, String rootId)
    {
        Map paths = (Map)Roots.get(rootId);
        SmartlinkNode rootNode = (SmartlinkNode) paths.get(rootId);

        return(PrintSubTree(rootNode, 0));


    }

    /**
     * Runs in a fixed order. First it links every tree of every slice, then it applies the three
     * filters to the slice-0 trees, then it writes node rows for all slices. Linking must come
     * first because the filters read isOrphan and sonsList.
     */
    void CalculateTrees(long aTimeslice, boolean isSts)
    {
        Set<Map.Entry<Long, Map<String, Map<String, SmartlinkNode>>>> timeSliceRootsSet = timeSlicesRoots.entrySet();
        for (Map.Entry<Long, Map<String, Map<String, SmartlinkNode>>> entry : timeSliceRootsSet) {
            Map<String, Map<String, SmartlinkNode>> Roots = entry.getValue();
            Set<Map.Entry<String,Map<String,SmartlinkNode>>> RootsSet = Roots.entrySet();
            Iterator entryIt = RootsSet.iterator();
            Map.Entry me;
            while (entryIt.hasNext ()) {
                me = (Map.Entry) entryIt.next();
                String rootId = (String)me.getKey();
                try {
                    // A failure in one tree is logged, and the loop continues with the next tree.
                    CalculateTree(rootId, Roots);
                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010472"), e);
                }
            }
        }

        // The filters act only on the slice-0 trees.
        Map<String,Map<String,SmartlinkNode>> Roots =  timeSlicesRoots.get(0L);

        //Filter-convert-WS-subTree-to-tree filter - replacing WC as a root of a tree with WS as a root (WC node missing)
        if (Env.get("stc.trees-filters.filter-convert-ws-subtree-to-tree", true)) {
            // Each filter iterates a copy of the entries because it removes or adds trees in Roots
            // while looping.
            List<Map.Entry> EntryList = new ArrayList<Map.Entry>();
            EntryList.addAll(Roots.entrySet());
            int counter = 0;
            for (Object o : EntryList) {
                Map.Entry me = (Map.Entry) o;
                String rootId = (String) me.getKey();
                try {
                    if (ProcessMissingRootNodeTree(Roots, rootId))
                        counter++;
                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010472"), e);
                }
            }
            if (counter > 0)
                PsiLog.log(PsiConstants.PSI_STC_DBG, "Replaced missing WC node with WS node as root: " +
                    counter, "StcCorrelation.java", "CalculateTrees()");
        }

        //Filter-orphan-WS filter - removing trees with only one node which is a WS node and WC node is missing
        if (Env.get("stc.trees-filters.filter-orphan-ws", true)) {
            List<Map.Entry> EntryList = new LinkedList<Map.Entry>();
            EntryList.addAll(Roots.entrySet());
            int counter = 0;
            for (Object o : EntryList) {
                Map.Entry me = (Map.Entry) o;
                String rootId = (String) me.getKey();
                HashMap paths = (HashMap) me.getValue();
                // A tree with a single WS node is dropped only when that node's instance is in
                // WebInstancesWithWCWS.
                if (paths.size() == 1) {
                    SmartlinkNode node = ((SmartlinkNode) paths.values().iterator().next());
                    if ((node.techType.equals("WS")) && (WebInstancesWithWCWS.contains(node.instanceId))) {
                        Roots.remove(rootId);
                        counter++;
                    }
                }
            }
            if (counter > 0)
                PsiLog.log(PsiConstants.PSI_STC_DBG, "Deleted trees with only one WS node (WC node is missing): " +
                    counter, "StcCorrelation.java", "CalculateTrees()");
        }

        // Discard trees with orphan nodes, or only the orphan sub trees where they may be kept apart
        List<Map.Entry> EntryList = new ArrayList<Map.Entry>();
        // This orphan filter has no switch and always runs.
        EntryList.addAll(Roots.entrySet());
        int counter = 0;
        for (Object o : EntryList) {
            Map.Entry me = (Map.Entry) o;
            String rootId = (String) me.getKey();
            try{
                if (processMissingNodeInTree(Roots, rootId)) {
                    counter++;
                }
            } catch (Exception e) {
                PsiLog.logError(new PsiLogMsg("3010472"), e);
            }
        }
        if (counter > 0)
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Deleted trees with orphan node: " + counter, "StcCorrelation.java", "CalculateTrees()");

        // Node rows are written for the surviving trees of every slice. Failures are counted and
        // reported against the total number of trees.
        counter = 0;
        long allRootsSize = 0;
        Set<Map.Entry<Long,Map<String,Map<String,SmartlinkNode>>>> timeSlicesRootsSet = timeSlicesRoots.entrySet();
        for (Map.Entry<Long,Map<String,Map<String,SmartlinkNode>>> rootsMap : timeSlicesRootsSet) {
            Map<String, Map<String, SmartlinkNode>> currentRoots = rootsMap.getValue();
            Set<Map.Entry<String,Map<String,SmartlinkNode>>> RootsSet = currentRoots.entrySet();
            allRootsSize += RootsSet.size();
            for (Map.Entry<String,Map<String,SmartlinkNode>> entry : RootsSet) {
                String rootId = entry.getKey();
                try {
                    LoadTreeNodes(currentRoots, rootId, aTimeslice, isSts);
                    if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE))
                        PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Tree:" + PrintTree(currentRoots, rootId));
                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010472", rootId), e);
                    counter++;
                }
            }
        }

        if (counter > 0)
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Some trees not loaded! [" + counter + " out of " + allRootsSize  + "]", "StcCorrelation.java", "CalculateTrees()");
    }

    /**
     * For WS and WC nodes whose encoded color dim differs from urlDimId, writes urlDimId into the
     * current color. Other nodes, and nodes whose color cannot be parsed, are left unchanged.
     */
    void TreeFilterWWColorToDimId( String rootId, HashMap paths, HashMap Roots )
    {

        Collection sonsPaths = paths.values();
        Iterator iter = sonsPaths.iterator();

        while (iter.hasNext ())
        {
            SmartlinkNode node = (SmartlinkNode) iter.next();
            try
            {
                if ((!node.techType.equals("WS")) && (!node.techType.equals("WC")))
                    continue;
                String colorHash = GetColorHash(node.current);
                if (colorHash.equals(node.urlDimId))
                    continue;

                // Every occurrence of the extracted hash in current is replaced literally.
                node.current = node.current.replace(colorHash, node.urlDimId);
            }
            catch (Exception e)
            {

            }
        }
    }

    void ReplaceColorInSubtree(HashMap paths)
    {
    }
    /**
     * Check which files in input list exist and lsit of these files and remove exist files from input list
     *
     */
    ArrayList CheckExistInputFiles(ArrayList filesList )
    {
        // Moves every existing file from filesList into the returned list, so the caller's list
        // keeps only the files still missing.
        ArrayList  existFilesList = new ArrayList();

        for(int i = 0; i < filesList.size(); i++)
        {
            File file = (File) filesList.get(i);
            if (file.exists())
            {
                existFilesList.add(file);
                filesList.remove(i);
                // remove(i) shifts the next file into slot i, and stepping back makes the loop
                // check it. For [a, b] with a present, a is removed, i goes to -1 and then to 0,
                // which now holds b.
                i--;
            }
        }
        return existFilesList;
    }
    /**
     * Load-manager run for time slice TS, given in seconds. It loads the lookup maps, waits for
     * the expected input files while loading each one as it appears, then builds trees, computes
     * responses and saves.
     */
    public void runCorrelation(long TS)
    {
        PsiLog.log(PsiConstants.PSI_STC_DBG, "Begin processing SSA files", "StcCorrelation.java", "runCorrelation(" + TS + ")");
        LoadInstancesHashMap();
        LoadApptiersHashMap();
        InsightDeltaTimer timer = new InsightDeltaTimer(0L);
        ExpectedFilesManager expectedFiles = new ExpectedFilesManager(envId, TS);
        // Both waits are configured in seconds and converted to milliseconds; the retry wait
        // defaults to 120 seconds.
        long timeToWaitForFiles = Env.get("smartlink-time-to-wait-for-files-sec", EnvDefaults.STC_TIME_TO_WAIT_FOR_FILES_SEC) * 1000;
        long timeToWaitForRetry = Env.get("smartlink-time-to-wait-for-files-retry-sec", 120) * 1000;

        // The timer is anchored 15 minutes after TS, expressed in milliseconds.
        timer.reset((TS + 15*60) * 1000);//15 minutes
        timer.SetDelta(timeToWaitForFiles);
        // Each pass loads whatever expected files have arrived and stops as soon as none are left.
        // Otherwise it logs the missing names and sleeps at least the retry wait before checking
        // the timer.
        do {
            LoadExistFiles(expectedFiles);
            if (!expectedFiles.IsLeftExpectedFiles()) {
                break;
            }
            List<String> names = new ArrayList<String>();
            for (Object object : expectedFiles.remainFilesList) {
                names.add(((File) object).getName());
            }
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Still waiting for SSA files: " + names,
                    "StcCorrelation.java", "runCorrelation(" + TS + ")");
            timer.sleepMinDelta(timeToWaitForRetry);
        } while(timer.getNextTimingDelta() > 0 && expectedFiles.IsLeftExpectedFiles());
        // One more load after the loop, so files present when the wait ends are still used.
        if (expectedFiles.IsLeftExpectedFiles()) {
            LoadExistFiles(expectedFiles);
        }

        // The load manager must exist before CalculateTrees, because loadPwNodes writes through
        // it.
        loadManager = new StcLoadManager(envId, TS);
        if (!expectedFiles.remainFilesList.isEmpty()) {
            List<String> names = new ArrayList<String>();
            for (Object object : expectedFiles.remainFilesList) {
                names.add(((File) object).getName());
            }
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Missing SSA files! " + names,
                    "StcCorrelation.java", "runCorrelation(" + TS + ")");
        } else {
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Received all expected SSA files",
                    "StcCorrelation.java", "runCorrelation(" + TS + ")");
        }
        PsiLog.log(PsiConstants.PSI_STC_DBG, "Starting STC correlation",
                "StcCorrelation.java", "runCorrelation(" + TS + ")");

        // isSts false selects the load-manager writers. Save runs only after both trees and
        // responses are written.
        CalculateTrees(TS, false);
        CalculateResponses(TS, false);
        loadManager.Save();

        PsiLog.log(PsiConstants.PSI_STC_DBG, "Finished STC correlation",
                "StcCorrelation.java", "runCorrelation(" + TS + ")");
    }

    /**
     * Start running the sts correlation
     */
    public void runStsCorrelation(TimeSliceAndEnvironmentData aTimeSliceAndEnvironmentData) {
        // envId must be set before initSts, which looks up web instances for it.
        envId = aTimeSliceAndEnvironmentData.getEnvId();
        initSts();
        long timeslice = aTimeSliceAndEnvironmentData.getTimeSlice();

        if(PsiLog.idDebug(PsiConstants.PSI_STC_DBG))
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Starting STC correlation [timeslice=" + timeslice + "]",
                "StcCorrelation.java", "runStsCorrelation");
        long startTime = System.currentTimeMillis();

        LoadInstancesHashMap();
        LoadApptiersHashMap();

        //all the files in the set must have the same time-slice size
        Set<StsFile> files = aTimeSliceAndEnvironmentData.getInstancesFilesSet();
        // All file names are checked before any file is loaded. A name that does not fit
        // STC_FILENAME_PATTERN, or a size that differs from the first file's, ends the run with
        // nothing loaded or sent.
        for (StsFile fileObj : files) {
            String fileName = fileObj.getFileName();
            Matcher m = StcConstants.STC_FILENAME_PATTERN.matcher(fileName);

            if (!m.lookingAt()) {
                PsiLog.logSevere("3010521", fileName);
                return;
            }
            String size = m.group(4);
            // sizeOfTimeslice is set only while it is still null, so the first file's size becomes
            // the reference.
            if (sizeOfTimeslice == null) {
                sizeOfTimeslice = size;
            }

            if (!size.equals(sizeOfTimeslice)) {
                PsiLog.logSevere(new PsiLogMsg("3010520", envId, Long.toString(timeslice)));
                return;
            }
        }

        for (StsFile fileObj : files) {
            loadStsFile(fileObj.getFileName());
        }

        long treesTime = System.currentTimeMillis();
        // isSts true routes rows to the injector. Trees must be calculated before responses, which
        // read the linked trees.
        CalculateTrees(timeslice, true);
        if(PsiLog.idDebug(PsiConstants.PSI_STC_DBG))
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Finished calculating TREES [timeslice=" + timeslice + "], elapsed time = "
            + (System.currentTimeMillis() - treesTime) / 1000.0 + " seconds",
            "StcCorrelation.java", "runStsCorrelation");

        long responsesTime = System.currentTimeMillis();
        CalculateResponses(timeslice, true);
        if(PsiLog.idDebug(PsiConstants.PSI_STC_DBG))
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Finished calculating RESPONSES [timeslice=" + timeslice + "], elapsed " +
                "time = " + (System.currentTimeMillis() - responsesTime) / 1000.0 + " seconds",
                "StcCorrelation.java", "runStsCorrelation");

        try {
            // Rows are sent once, after all trees and responses of the slice were added; a failure
            // is logged.
            injector.sendData();
        } catch (PssInternalException e) {
            PsiLog.logError("3010517", e);
        }
        if(PsiLog.idDebug(PsiConstants.PSI_STC_DBG))
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Finished STC correlation [timeslice=" + timeslice + "], elapsed time = " +
                (System.currentTimeMillis() - startTime) / 1000.0 + " seconds",
                "StcCorrelation.java", "runStsCorrelation");
    }

    /**
     * Asks the manager repeatedly for expected files that now exist and loads them, until it
     * returns an empty list.
     */
    private void LoadExistFiles(ExpectedFilesManager expectedFiles) {
        for(;;) {
            List existFilesList = expectedFiles.getExistFilesAndRemove();
            int numFiles = existFilesList.size();
            if (numFiles == 0)
                break;
            for (Object object : existFilesList) {
                File fileToLoad = (File) object;
                loadFile(fileToLoad);
            }
            if (numFiles <= 0)
                break;
        }
    }

    /**
     * Converts seconds to whole milliseconds by truncating toward zero: 1.2345 gives "1234" and
     * -0.0015 gives "-1".
     */
    public static String convertToMillis(double aValue) {
        return Long.toString((long) (aValue * 1000));
    }

}
