/*
 * Models one node of a tree built from color strings, holding its timings, counters, identifiers
 * and father and son links, and derives its keys by slicing those strings at the '-', ':', '~',
 * '|' and '^' delimiters. calculateColorFields reads the exit-point host and port out of current,
 * trims current, and rebuilds fullColor, its hash, rootId and the identifier-free forms. Timing
 * work depends on tree order: caculateParallelFactorAndNormalizedDuration reads the father's
 * factor, sons' normalized durations and breakdown arrays then flow up into each father, and
 * addNodeNetTimeToBreakDownData files a node's own net time by tech column and content type. The
 * context-hash methods also run root first, with each child hashing its dims and tier together
 * with its parent's accumulated string. Merge folds a node with the same color and tech into this
 * one, and NodeSetDefualtValues clears the per-pass state.
 */
package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.Base64;
import com.sydalia.insight.shared.Hashing;
import com.sydalia.insight.shared.stc.SmartlinkStsFilteringUtil;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.insight.stc.preCorrelation.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Equality and hashing use fullColor alone, while compareTo orders by topNGrade, so two nodes with
 * equal grades compare as 0 even when their colors differ.
 */
public class SmartLinkDetailedNode implements Comparable<SmartLinkDetailedNode> {

    public boolean savedForNextSlice;
    String hostHV;
    String portNumber;
    double duration;
    double updatedDuration;
    long executions;
    long notRespondingExecutions;
    double longestDuration;
    double shortestDuration;
    long webErrors;
    String incoming;
    String current;
    String fullColor;
    String fullColorHash;
    String fullColorWithoutIdentifiers;
    String rootId;
    String rootIdWithoutIdentifiers;
    String newCurrent;
    String fullRootId;
    boolean isInvoked;
    String techType;
    String environmentId;
    /**
     * When present, holds four counters: clone, Merge and toString read indexes 0 to 3 only, and
     * Merge adds them element by element.
     */
    long[] sla;

    String invokedActivityAddition;
    String urlDimId;
    String fullUrlDimId;
    String instanceId;
    boolean isOrphan;
    boolean isLeaf;
    boolean isRoot;
    double parallelFactor;
    double normalizedDuration;
    double netoTime; // for breakdown per node duration - normalized node duration - sum of son's normalized durations
    String apptierTechType;
    /**
     * Indexed by USER_IDENTIFIER, LOCATION_IDENTIFIER, PLATFORM_IDENTIFIER and
     * BROWSER_TYPE_IDENTIFIER; Merge blanks any slot on which two merged nodes disagree.
     */
    protected String[] identifiers; // contains identifiers values
    protected static final int USER_IDENTIFIER = 0;
    protected static final int LOCATION_IDENTIFIER = 1;
    protected static final int PLATFORM_IDENTIFIER = 2;
    protected static final int BROWSER_TYPE_IDENTIFIER = 3;
    /**
     * Lists the four index constants in slot order, 0 to 3.
     */
    public static final int[] SUPPORTED_IDENTIFIERS = new int[]{USER_IDENTIFIER, LOCATION_IDENTIFIER, PLATFORM_IDENTIFIER, BROWSER_TYPE_IDENTIFIER};

    /**
     * The father link and sonsList together form the tree;
     * caculateParallelFactorAndNormalizedDuration reads the father's parallelFactor, and the
     * net-time methods take sons one at a time.
     */
    SmartLinkDetailedNode father;
    List<SmartLinkDetailedNode> sonsList;
    String fullRow;
    int rowNum;
    int colorFlagLength;

    String pageTitleId;           // used in WC correlation
    String originalPageTitleId;   // used in WC correlation
    String multiplePageTitleId;   // used in WC correlation
    boolean isPageTitleOneOfMany;    // used in WC correlation

    /**
     * clone copies these ids into the new node's own list, and getAsStringForLog prints them.
     */
    List<Long> sequenceIds;
    long timeSlice;
    double squareSum;
    double aggregatedDuration;

    //used in WC correlation
    double firstByteTime;
    double renderingTime;
    double networkTime;
    String contentType;//String on client side
    long size;
    long abandonedPages;
    long clientCache;
    long clientCacheMisses;
    String browserTypeId;  //String on client side
    String platformId;     //String on client side
    String methodType;
    boolean isAjax;
    // Align Correlation + Context Hashing
    AddOnIdentifiersToColoring identifiersAdditionToColor = null;

    // In use by Context Hashing
    String contextStrHV; // String base64
    /**
     * Set by the context-hash methods: this node's hash, the parent's hash (0 at a root), and the
     * root's hash, which is handed down unchanged to every descendant.
     */
    long contextHV;
    long callerContextHV;
    long rootNodeContextHV;
    /**
     * Holds this node's encoded context hash followed by its parent's accumulated string, so it
     * grows with depth; the constructor and NodeSetDefualtValues start it empty.
     */
    StringBuilder accumulativeContextHashStrBuilder; // Sum of all context hashes underneath this node
    /**
     * Decimal context hashes joined by '|', with the root's hash first.
     */
    String invocationPath; // String of Context Hashes relating to the nodes in the root path

    int depth = 0; // Root node is depth 0, directly underneath root node is depth 1...

    /**
     * Decimal and Base64 forms of the two dim hashes, filled by setDimIdsHashValues and empty
     * until then.
     */
    String dim1HV = "";
    String dim2HV = "";
    String dim1HVText = "";
    String dim2HVText = "";

    //used in SmartLink
    String callerAppTierId;
    String callerInstanceId;
    String appTierId;

    // alert texts
    String url;
    String user;
    String location;

    //////SHARED qualifier grp-Filter for Dashboard and SLA Window//////
    long grpGroupId;
    long grpRuleId;
    long grpForVolume;
    long grpForSLA;
    double grpDollarValue;
    ///////////////////////////////////////////////////////
    ///////////////////TOP N SECTION///////////////////////
    private double[] techNetTimeSumBreakDown;
    /**
     * Eleven slots, indexed by contentType when it parses to an integer below 11;
     * NodeSetDefualtValues zeroes it in place rather than replacing it.
     */
    private double[] wsFileTypeNetTimeSumBreakDown = new double[11];
    /**
     * Set by calculateTopNGrade and read by compareTo; 0 until calculated.
     */
    double topNGrade;
    /**
     * Gates recalcRootNodeDuration; copied by clone but left alone by Merge.
     */
    private boolean shouldCalculateDurtaionBySMT;

    /**
     * Valid indexes for getNetTimeOfFileType run from 0 to this count minus one; anything higher
     * throws ArrayIndexOutOfBoundsException.
     */
    public int getSupportedFileTypesCount() {
        return wsFileTypeNetTimeSumBreakDown.length;
    }

    public double getNetTimeOfFileType(int index) {
        return wsFileTypeNetTimeSumBreakDown[index];
    }

    /**
     * Positions come from StcSingleton.getTechColumnPosition, as in addNodeNetTimeToBreakDownData;
     * an index outside BREAKDOWN_COLOUMNS_COUNT throws.
     */
    public double getBreakDownDataForTech(int position){
        return techNetTimeSumBreakDown[position];
    }

    /**
     * Adds a son's two breakdown arrays into this node's element by element, so calling it for
     * every son leaves this node with subtree totals. The son's arrays are used as they stand, so
     * its own net time and its own sons' totals are carried up only if they were filed first. Both
     * tech arrays are sized BREAKDOWN_COLOUMNS_COUNT, which keeps the loop in range.
     */
    public void addBreakDownDataOfNodeSubTree(SmartLinkDetailedNode sonNode) {
        for (int i = 0; i < sonNode.techNetTimeSumBreakDown.length; i++) {
            this.techNetTimeSumBreakDown[i] += sonNode.techNetTimeSumBreakDown[i];
        }
        //start
        long beforeWSFileTypeBreakdownSum = System.currentTimeMillis();
        //end

        for (int i = 0; i < this.wsFileTypeNetTimeSumBreakDown.length; i++) {
            this.wsFileTypeNetTimeSumBreakDown[i] += sonNode.wsFileTypeNetTimeSumBreakDown[i];
        }

        //monitoring
        StatisticsManager.getStatisticsManager().addComponentExecutionTime
                ("Correlation - file type breakdown sum", beforeWSFileTypeBreakdownSum, System.currentTimeMillis(), this.timeSlice);
    }

    /**
     * Scales this node's duration by the product of the parallel factors on its root path.
     * Example: father factor 0.5, duration 100 and updatedDuration 80 give an own factor of 0.8, a
     * parallelFactor of 0.4 and a normalizedDuration of 40. The father's parallelFactor is read as
     * it stands, so a father needs this call before its sons; a node without a father starts from
     * 1.
     */
    public void caculateParallelFactorAndNormalizedDuration() {
        double fatherPF = (this.father != null) ? this.father.parallelFactor : 1;
        if (this.duration > 0) {
            // The own factor is updatedDuration over duration, so a node whose updatedDuration
            // equals its duration passes on its father's factor unchanged.
            double myPF = (this.updatedDuration / this.duration);
            if (myPF == 0)
                myPF = 1; // otherwise, we will loose the entire parallel factor gain from this node

            this.parallelFactor = myPF * fatherPF;
        } else {
            // A zero or negative duration gives no own factor, so the father's factor is inherited
            // as is.
            this.parallelFactor = fatherPF;
        }

        // A factor of 0 or below is logged with the node and father values and is then forced to
        // 1.
        if (this.parallelFactor <=0) {
            String fatherTxt = (this.father != null)
                    ? "Father: PF=" + this.father.parallelFactor + ", color=" + this.father.fullColor
                    : "Father: none";
            String nodeTxt = "Node: PF=" + this.parallelFactor +
                    ", updatedDuration=" + this.updatedDuration + ", duration=" + this.duration + ", color=" + this.fullColor;
            PsiLog.logSevere(new PsiLogMsg("3010571", nodeTxt, fatherTxt));
            this.parallelFactor = 1; // prevent taking over the root node duration
        }

        // A factor above 1 is logged under the same message code but kept, so normalizedDuration
        // can exceed duration.
        if (this.parallelFactor > 1) {
            // add a log issue
            String fatherTxt = (this.father != null)
                    ? "Father: PF=" + this.father.parallelFactor + ", color=" + this.father.fullColor
                    : "Father: none";
            String nodeTxt = "Node: PF=" + this.parallelFactor +
                    ", updatedDuration=" + this.updatedDuration + ", duration=" + this.duration + ", color=" + this.fullColor;
            PsiLog.logSevere(new PsiLogMsg("3010571", nodeTxt, fatherTxt));
        }

        // Example: a duration of 100 with a parallelFactor of 0.4 gives 40, which the net-time
        // pass then reduces by each son's normalized duration.
        this.normalizedDuration = this.duration * this.parallelFactor;
        this.netoTime = this.normalizedDuration;                // set to normalized node duration here
        // Scaled in place, so a second call on the same node scales networkTime again.
        this.networkTime = this.networkTime * this.parallelFactor;
    }

    // for breakdown per node duration - normalized node duration - sum of son's normalized durations
    public void caculateNodeNetTimeValueAndAddSonsNetTimeValues(SmartLinkDetailedNode sonNode) {
        // Each son's normalized duration comes off this node's net time. Example: a netoTime of 40
        // with sons of 25 and 20 goes to 15, then to -5.
        netoTime = netoTime - sonNode.normalizedDuration;
        // Non-WS nodes clamp at 0 here, so in the example the second son leaves 0; a WS node keeps
        // -5, and addNodeNetTimeToBreakDownData later takes that deficit out of its network time.
        if (this.netoTime < 0 && !this.techType.equals("WS"))
            this.netoTime = 0;

        // The son's breakdown arrays and network time roll up into this node, so its totals cover
        // its subtree once every son has been passed in.
        addBreakDownDataOfNodeSubTree(sonNode);
        // The son's network time was already scaled by its own parallel factor, and this node's by
        // its own.
        this.networkTime = this.networkTime + sonNode.networkTime;
    }

    /**
     * For a root with WC tech and the flag set, replaces the measured duration with the sum of the
     * breakdown columns plus network time, so the arrays need to be filled first. isRoot
     * recomputes from incoming, so only incoming "S" qualifies.
     */
    public void recalcRootNodeDuration() {
        if (isRoot() && this.techType.equals("WC") && isShouldCalculateDurtaionBySMT()){
            this.netoTime = 0;

            float grossTime = 0;
            float grossTimeAvg = 0;
            // Column 0 is zeroed before summing, so it is left out of the gross time and stays 0
            // afterwards. Example: if the remaining columns sum to 50, networkTime is 10 and there
            // are 4 executions, gross is 60 and the average is 15.
            this.techNetTimeSumBreakDown[0] = 0;
            for (int index = 0; index < StcSingleton.BREAKDOWN_COLOUMNS_COUNT; index++) {
                grossTime += techNetTimeSumBreakDown[index];
            }
            grossTime+= this.networkTime;
            // Zero executions give an average of 0 rather than an infinite or NaN value.
            grossTimeAvg = (this.executions ==0)?0: grossTime / this.executions;

            // duration holds the total, while longest and shortest both get the per-execution
            // average.
            this.duration = grossTime;
            this.longestDuration = grossTimeAvg;
            this.shortestDuration = grossTimeAvg;

            //Set FBT = TOTAL , RT = 0
            this.firstByteTime = grossTime;
            this.renderingTime = 0;
        }
    }

    /**
     * Files this node's own net time into its tech column and, when contentType is numeric, into a
     * file-type slot. For WS nodes, network time is first taken out of net time. Example: netoTime
     * 10 with networkTime 30 gives -20, so networkTime drops to 10 and netoTime to 0; netoTime -5
     * with networkTime 30 leaves networkTime clamped to 0.
     */
    public void addNodeNetTimeToBreakDownData() {
        String theTechType = this.techType;
        if (this.techType.equals("WS")) {
            // the network time is taken out of the WS node's net time
            this.netoTime = netoTime - networkTime;
            if (this.netoTime < 0) {
                // the net time can't be negative, the remainder is taken from the network time
                networkTime = networkTime + this.netoTime;
                this.netoTime = 0;
                if (networkTime < 0) networkTime = 0;
            }
        }

        // An invoked node with no sons is filed under the "UM" column instead of its own tech when
        // StcSingleton enables that for its tech type; a node that is not invoked keeps its own
        // tech type.
        if (this.isInvoked) {
            boolean isTechUnmonitoredEnabled= StcSingleton.isTechUnMonitoredEnabled(this.techType);
            if (this.sonsList.size() == 0 && isTechUnmonitoredEnabled)
            {
                theTechType="UM";
            }
        }
        //NETO time below 0 will happen in corner cases, probably when execution doesn't have the correct duration
        techNetTimeSumBreakDown[StcSingleton.getTechColumnPosition(theTechType)] += netoTime;

        // A null or empty contentType skips the file-type breakdown.
        if (contentType != null) {
            if (contentType.length() > 0) {
                try {
                    // Non-numeric values throw NumberFormatException and a negative number throws
                    // ArrayIndexOutOfBoundsException; the catch below swallows both, so only
                    // values 0 to 10 land in a slot. Example: "3" adds to slot 3, and "12" is
                    // skipped by the bound check.
                    int intContentType = Integer.valueOf(contentType);
                    if (intContentType < wsFileTypeNetTimeSumBreakDown.length)
                        wsFileTypeNetTimeSumBreakDown[Integer.valueOf(contentType)] += netoTime;
                    /* contentType can include "/" or ";"
                        "contentType":"",
                        "contentType":"application/javascript;charset=UTF-8",
                        "contentType":"text/javascript;charset=UTF-8",
                    * */
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Returns everything after the first ':' or, when the color has none, after the first '~'.
     * Example: "a~b:c" gives "c" and "a~b" gives "b"; a color with neither throws Exception.
     */
    public static String GetCurrentColorHash(String Color) throws Exception {
        int indexOfStart = Color.indexOf(":");    // ':' is the delimiter between function Id and function's instance ID

        if (indexOfStart == -1) {
            indexOfStart = Color.indexOf("~");
        }
        if (indexOfStart == -1) {
            throw new Exception("Illegal coloring - failed to extract rootId using GetDimId(String Color): color = " + Color);
        } else {
            indexOfStart++;    // set index to point on first char after ':'
        }
        return Color.substring(indexOfStart);
    }

    /*
     * Extracts the UrlDimId from the current color.
     *
     * @param Color
     * @return - the UrlDimId.
     * @throws Exception
     */
    public static String GetDimIdFromCurrent(String Color) throws Exception {
        // Finds where the dim id starts: after the first ':' that follows "~-" when there is one,
        // otherwise after the first '~', otherwise after the first ':'. Example: in "x~-y:abc:def"
        // the "~-" is at 1 and the next ':' is at 4, so the id starts at 5.
        int indexOfStart = Color.indexOf("~-");
        if (indexOfStart > -1) {
            indexOfStart++;
            indexOfStart = Color.indexOf(":", indexOfStart);
        }
        // Also reached when "~-" exists but no ':' follows it, which falls back to the first '~'.
        if (indexOfStart == -1) {
            indexOfStart = Color.indexOf("~");
        }
        if (indexOfStart == -1)
            indexOfStart = Color.indexOf(":");

        if (indexOfStart == -1) {
            throw new Exception("Illegal coloring - failed to extract rootId using GetDimId(String Color): color = " + Color);
        } else {
            indexOfStart++;    // set index to point on first char after the delimiter
        }


        // The id ends at the next ':', else the next '|', else the end of the string; in the
        // example it ends at 8, giving "abc".
        int indexOfEnd = Color.indexOf(":", indexOfStart);
        if (indexOfEnd == -1) {
            // this can occur if the incoming edge with the identifiers hash is cut out of <Color>,
            // then the dim id ends at the next '|'
            indexOfEnd = Color.indexOf("|", indexOfStart);
        }
        String dimIdHash = "";
        if (indexOfEnd == -1) {
            dimIdHash = Color.substring(indexOfStart);
        } else {
            dimIdHash = Color.substring(indexOfStart, indexOfEnd);
        }
        // The Base64 text is decoded to a long and returned in decimal, the same form
        // setDimIdsHashValues stores in dim2HV.
        return String.valueOf(Base64.decodeLong(dimIdHash));
    }

    //------------------------------------------------------------------------------
    public static String GetDBConnectionStringHVFromCurrent(String Color) throws Exception {
        // Returns the decimal form of the Base64 text after the first ':'. Null comes back when
        // there is no ':' or when ':' is the last or second-to-last character. Example: "x:ab"
        // decodes "ab", while "x:a" and "x:" both give null.
        int indexOfStart = Color.indexOf(":");    // ':' is the delimiter between function Id and function's instance ID

        if (indexOfStart == -1 || indexOfStart == (Color.length() - 2)) {
            return null;
        }

        indexOfStart++;    // set index to point on first char after ':'

        String connectionStringHash = Color.substring(indexOfStart);
        // Only the empty case can occur here, since substring does not return null.
        if (connectionStringHash == null || connectionStringHash.equals("")) {
            return null;
        }

        return String.valueOf(Base64.decodeLong(connectionStringHash));
    }

    /**
     * In SMT, the host value is assigned when we have a current like this: |WC|~2+9:5a35c7172770789b^3f448b0afc270fb2^10006
     *
     * @param aNode - the node for which to get the exit point host value.
     * @return - the exit point host value.
     */
    public static String getExitPointHostHVFromCurrent(SmartLinkDetailedNode aNode) {
        // Applies only to invoked nodes whose tech type is not DB; others get null. The host text
        // lies between the first and second '^' of current. Example: "a^bc^d" gives "bc", decoded
        // from Base64 to a decimal string.
        if (!aNode.techType.equals("DB") && aNode.isInvoked) {
            // first "^" in node's current
            int indexOfStart = aNode.current.indexOf("^");
            if (indexOfStart == -1) {
                return null;
            }

            // second "^" in node's current
            indexOfStart++;
            int indexOfEnd = aNode.current.indexOf("^", indexOfStart);
            if (indexOfEnd == -1) {
                return null;
            } else if (indexOfStart == indexOfEnd || (indexOfStart + 1) == indexOfEnd) {
                return null;
            }

            // substring between those 2 indexes
            String hostHVBase64 = aNode.current.substring(indexOfStart, indexOfEnd);

            if (hostHVBase64 == null || hostHVBase64.equals("")) {
                return null;
            }

            return String.valueOf(Base64.decodeLong(hostHVBase64));
        } else {
            return null;
        }
    }

    /**
     * In SMT, the port number is assigned when we have a current like this: |WC|~2+9:5a35c7172770789b^3f448b0afc270fb2^10006
     *
     * @param aNode - the node for which to get the exit point port number.
     * @return - the exit point port number.
     */
    public static String getExitPointPortNumberFromCurrent(SmartLinkDetailedNode aNode) {
        // Uses the same DB and invoked rule as the host lookup and returns the raw text after the
        // second '^', without decoding. Example: "a^bc^de" gives "de".
        if (!aNode.techType.equals("DB") && aNode.isInvoked) {
            // first "^" in node's current
            int indexOfStart = aNode.current.indexOf("^");
            if (indexOfStart == -1) {
                return null;
            }

            // second "^" in node's current
            indexOfStart++;
            indexOfStart = aNode.current.indexOf("^", indexOfStart);
            if (indexOfStart == -1) {
                return null;
            }
            indexOfStart++;
            // A suffix of zero or one character is treated as absent, so "a^bc^d" gives null.
            if (indexOfStart >= aNode.current.length() - 1) {
                return null;
            }
            return aNode.current.substring(indexOfStart);
        } else {
            return null;
        }
    }

    /**
     * Fills dim1HV and dim2HV as decimal strings, plus their Base64 text forms, which the
     * context-hash methods concatenate. Needs techType, urlDimId and pageTitleId to be set; WC
     * reads pageTitleId, which the constructor starts as an empty string.
     */
    private void setDimIdsHashValues() throws Exception {
        // WC takes dim2 from urlDimId and dim1 from the page title id, or copies dim2 when that id
        // is empty.
        if (techType.equals("WC")) {
            dim2HV = String.valueOf(Base64.decodeLong(urlDimId));
            if (!pageTitleId.equals("")) {
                dim1HV = String.valueOf(Base64.decodeLong(pageTitleId));
            } else {
                dim1HV = dim2HV;
            }
        } else if (techType.equals("WS")) {
            // WS uses urlDimId for both dims.
            dim1HV = String.valueOf(Base64.decodeLong(urlDimId));
            dim2HV = dim1HV;
        } else {
            // Any other tech type takes dim2 from current through GetDimIdFromCurrent, which
            // throws on a color without its delimiters, and takes dim1 from urlDimId when that is
            // non-empty.
            dim2HV = GetDimIdFromCurrent(current);
            if (urlDimId != null && urlDimId.length() > 0) {
                dim1HV = String.valueOf(Base64.decodeLong(urlDimId));
            } else {
                dim1HV = dim2HV;
            }
        }
        // encode for text format
        dim1HVText = Base64.encodeLong(Long.valueOf(dim1HV));
        dim2HVText = Base64.encodeLong(Long.valueOf(dim2HV));
    }

    /**
     * Seeds the context-hash chain at a root, recognised here by incoming "S" or "D"; any other
     * incoming throws. The root's hash covers only the dim texts and appTierId, its invocationPath
     * is just its own hash, and its caller fields are 0 or "0". The builder is appended to rather
     * than replaced, so it needs to be empty, as the constructor and NodeSetDefualtValues leave
     * it.
     */
    public void calcRootNodeContextHashValues() throws Exception {
        if (incoming.equals("S") || incoming.equals("D")) {
            setDimIdsHashValues();
        } else {
            throw new Exception("calcRootNodeContextHashValues method must be called for root node only." +
                    " Current node color" + this.fullColor);
        }

        contextHV = Hashing.hashKey(dim1HVText + dim2HVText + this.appTierId);
        contextStrHV = Base64.encodeLong(contextHV);
        callerContextHV = 0; // root node has no caller
        rootNodeContextHV = contextHV;
        invocationPath = String.valueOf(contextHV);
        depth = 0; // if root node then depth zero
        accumulativeContextHashStrBuilder.append(contextStrHV);
        callerAppTierId = "0";
        callerInstanceId = "0";
    }

    /**
     * Extends the parent's chain to this non-root node, so the parent needs its own context values
     * first. The hash input includes the parent's accumulated string, so the same dims and tier
     * under different ancestors give different hashes. Example: a root with path "R" and depth 0
     * gives a child path "R|C" and depth 1.
     */
    public void calcNodeContextHashValues(SmartLinkDetailedNode parentNode) throws Exception {
        if (incoming.equals("S") || incoming.equals("D")) {
            throw new Exception("calcNodeContextHashValues method must not be called for root node." +
                    " This root node color" + this.fullColor);
        } else {
            setDimIdsHashValues();
        }

        contextHV = Hashing.hashKey(dim1HVText + dim2HVText + this.appTierId + parentNode.accumulativeContextHashStrBuilder.toString());
        contextStrHV = Base64.encodeLong(contextHV);
        callerContextHV = parentNode.contextHV;
        rootNodeContextHV = parentNode.rootNodeContextHV;
        invocationPath = parentNode.invocationPath + '|' + contextHV;
        depth = parentNode.depth + 1;
        // Own hash first, then the parent's string, so the text grows by one encoded hash per
        // level; like the root case, this appends and relies on an empty builder.
        accumulativeContextHashStrBuilder.append(contextStrHV).append(parentNode.accumulativeContextHashStrBuilder.toString());
        callerAppTierId = parentNode.appTierId;
        callerInstanceId = parentNode.instanceId;
    }

    /*
     * What do we do here?
     * 1) Create a an object of type AddOnIdentifiersToColoring, which
     * holds the following: identifiersHash, newRoot, newRootCurrent, identifiers url parameters, <originalIdentifiersHash, origColor, origProcessRootHV>
     * 2) Updates the current with the new rootNode in all it's occurrences in the current and incoming.
     * rootHV => identifiersHash
     * 3) Adds the pagetitleId to the identifiers dimension
     * 4) Adds the identifiers to the current, (sending identifiersHash to be calculated.)
     *
     * note: this method is used specifically by Align Correlation
     * @throws InsightException
     */
    public AddOnIdentifiersToColoring createIdenfitiersObjectAndRecolorRootNode() throws InsightException {
        // Only incoming exactly "S" is accepted; unlike the context-hash methods, "D" is rejected
        // here with InsightException.
        if (!this.incoming.equals("S")) {
            throw new InsightException(new PsiLogMsg("3010563", this.getFullColor(), this.getRootId()));
        }

        // The new object is stored on this node before any recoloring, and updateColoring stores
        // the same object again at its end.
        identifiersAdditionToColor = new AddOnIdentifiersToColoring(this);

        // Other tech types keep their coloring but still get the identifiers object returned.
        if (this.techType.equals("WC") || this.techType.equals("WS")) {
            updateColoring(identifiersAdditionToColor);
        }
        return identifiersAdditionToColor;
    }

    /**
     * Creates the lists, the tech breakdown array and the context-hash builder that later methods
     * append to; page title ids start empty so setDimIdsHashValues can test them directly.
     * techType, incoming and current stay null until set, and most methods dereference them.
     */
    public SmartLinkDetailedNode() {
        sequenceIds = new ArrayList<Long>();
        sonsList = new ArrayList<SmartLinkDetailedNode>();
        pageTitleId = "";
        multiplePageTitleId = "";
        originalPageTitleId = "";
        isPageTitleOneOfMany = false;
        techNetTimeSumBreakDown = new double[StcSingleton.BREAKDOWN_COLOUMNS_COUNT];
        accumulativeContextHashStrBuilder = new StringBuilder();
        isAjax = false;
    }

    /*
     * Resets the node Identifier data to be the same as before the node was merged (by page title).
     *
     * @param isMultiplePageTitles - indicates if the current align correlation with page title origin (original/ multiple)
     */
    public void resetIdentifiersForMerge(boolean isMultiplePageTitles) {
        // reset identifiers object
        if (isMultiplePageTitles) {
            // identifiersAdditionToColor is null on a fresh node, so this needs
            // createIdenfitiersObjectAndRecolorRootNode or updateColoring to have run first.
            identifiersAdditionToColor.titleId = getMultiplePageTitleId();
        } else {
            identifiersAdditionToColor.titleId = pageTitleId;
        }
        // The identifiers hash and root current go back to the original values kept in the same
        // object, and the browser type and platform ids are blanked.
        identifiersAdditionToColor.identifiersHash = identifiersAdditionToColor.originalIdentifiersHash;
        identifiersAdditionToColor.newRootCurrent = identifiersAdditionToColor.origRootCurrent;

        browserTypeId = "";
        platformId = "";
    }

    /**
     * Builds a new node field by field: sonsList is deep-cloned recursively, while father,
     * identifiers and identifiersAdditionToColor are shared references. Fields not assigned below,
     * such as parallelFactor, normalizedDuration, originalPageTitleId, appTierId, the breakdown
     * arrays and the context-hash values, keep the values the constructor and field initialisers
     * give.
     */
    @Override
    public SmartLinkDetailedNode clone() {
        SmartLinkDetailedNode newNode = new SmartLinkDetailedNode();

        newNode.duration = this.duration;
        newNode.updatedDuration = this.updatedDuration;
        newNode.executions = this.executions;
        newNode.notRespondingExecutions = this.notRespondingExecutions;
        newNode.longestDuration = this.longestDuration;
        newNode.shortestDuration = this.shortestDuration;
        newNode.networkTime = this.networkTime;
        newNode.webErrors = this.webErrors;
        newNode.incoming = this.incoming;
        newNode.current = this.current;
        newNode.fullColor = this.fullColor;
        newNode.fullColorHash = this.fullColorHash;
        newNode.fullColorWithoutIdentifiers = this.fullColorWithoutIdentifiers;
        newNode.rootId = this.rootId;
        newNode.rootIdWithoutIdentifiers = this.rootIdWithoutIdentifiers;
        newNode.fullRootId = this.fullRootId;
        newNode.isInvoked = this.isInvoked;
        newNode.techType = this.techType;
        newNode.environmentId = this.environmentId;
        // Copies indexes 0 to 3 into a new array, so the clone's SLA counters can change without
        // touching this node's.
        if (this.sla != null) {
            newNode.sla = new long[4];
            for (int i = 0; i < 4; i++) {
                newNode.sla[i] = this.sla[i];
            }
        }
        newNode.invokedActivityAddition = this.invokedActivityAddition;
        newNode.urlDimId = this.urlDimId;
        newNode.fullUrlDimId = this.fullUrlDimId;
        newNode.instanceId = this.instanceId;
        newNode.isOrphan = this.isOrphan;
        newNode.isLeaf = this.isLeaf;
        newNode.netoTime = this.netoTime;
        newNode.isRoot = this.isRoot;
        newNode.apptierTechType = this.apptierTechType;
        newNode.identifiers = this.identifiers;

        // Each cloned son copies its own father field too, so it still refers to the node its
        // original referred to.
        newNode.father = this.father;
        if (this.sonsList != null) {
            for (int i = 0; i < this.sonsList.size(); i++) {
                SmartLinkDetailedNode sonNode = this.sonsList.get(i);
                newNode.sonsList.add(sonNode.clone());
            }
        }

        newNode.fullRow = this.fullRow;
        newNode.rowNum = this.rowNum;
        newNode.colorFlagLength = this.colorFlagLength;
        newNode.pageTitleId = this.pageTitleId;
        newNode.multiplePageTitleId = this.multiplePageTitleId;
        newNode.timeSlice = this.timeSlice;
        newNode.squareSum = this.squareSum;
        newNode.aggregatedDuration = this.aggregatedDuration;
        // Sequence ids go into the clone's own list, so adding ids to either node leaves the other
        // unchanged.
        if (this.sequenceIds != null) {
            for (int i = 0; i < this.sequenceIds.size(); i++) {
                Long seq = this.sequenceIds.get(i);
                newNode.sequenceIds.add(seq);
            }
        }

        newNode.firstByteTime = this.firstByteTime;
        newNode.renderingTime = this.renderingTime;
        newNode.contentType = this.contentType;
        newNode.size = this.size;
        newNode.abandonedPages = this.abandonedPages;
        newNode.clientCache = this.clientCache;
        newNode.browserTypeId = this.browserTypeId;
        newNode.platformId = this.platformId;
        newNode.methodType = this.methodType;
        newNode.isAjax = this.isAjax;

        //////SHARED qualifier grp-Filter for Dashboard and SLA Window//////
        newNode.grpGroupId = this.grpGroupId;
        newNode.grpRuleId = this.grpRuleId;
        newNode.grpForVolume = this.grpForVolume;
        newNode.grpForSLA = this.grpForSLA;
        newNode.grpDollarValue = this.grpDollarValue;
        ///////////////////////////////////////////////////////

        newNode.identifiersAdditionToColor = this.identifiersAdditionToColor;

        newNode.shouldCalculateDurtaionBySMT = this.shouldCalculateDurtaionBySMT;
        return newNode;
    }

    /**
     * Will be use in the context of align correlation
     * Will effect: current, incoming, SLA data, Identifiers Hash Addition, Page Title addition
     * and the pattern in WC tech - fullcolor without identifiers
     *
     * @param identifiersInfo - an objects which holds all the needed new coloring information
     */
    public void updateColoring(AddOnIdentifiersToColoring identifiersInfo) {
        //0) Setting the new rootNode in the current - all instances of the original rootnode will be replaced. For root node current, first instance will be replaced.
        identifiersInfo.replaceNewRootHVColoringInCurrentAndIncoming(this);

        //1) Adding the pageTitle hash to the color (its considered and identifier)
        identifiersInfo.attachPageTitleIdToColor(this);

        //2) Adding the identifiers hash to the color and subsequently to the current
        identifiersInfo.insertNewIdentifiersHashToColor(this);

        //3) Updating all the related SLA and coloring information according to the color we have
        this.calculateColorFields();

        //4) Updating the node with the result of align correlation
        this.identifiersAdditionToColor = identifiersInfo;
    }

    /**
     * Replaces each identifiers hash, written between a pair of '|', with an empty pair. Example:
     * "a|h1|b|h2|c" gives "a||b||c". An odd number of '|' throws, which calculateColorFields
     * handles by keeping the full color. The parameter shadows the fullColor field, which stays
     * unchanged.
     */
    public String removeIdentifiersFromColor(String fullColor) throws Exception {
        String newColor = "";
        int index = fullColor.indexOf('|');
        while (index != -1) {   // while there are identifiers
            //index points to the first '|' after an entity name (without identifiers)
            newColor += fullColor.substring(0, index) + "||"; // put the part before the '|' and add "||" instead of identifiers
            fullColor = fullColor.substring(index + 1); // take out what we added to newColor
            //now we expect an identifiers hash
            index = fullColor.indexOf('|');
            if (index == -1) {
                throw new Exception("Illegal coloring - failed to remove identifiers from full color due to odd number of \"|\" " + fullColor);
            } else {
                fullColor = fullColor.substring(index + 1);  // get rid of identifiers hash - uninteresting from now
            }

            index = fullColor.indexOf('|');  // get location of the next '|'
        }
        newColor += fullColor; // whatever is left, not 'identifiers', add to new color

        return newColor;
    }

    /**
     * Drops the text between each '-' and the next ':', keeping the '-' and dropping the ':'.
     * Example: "a-1:b-2:c" gives "a-b-c". A '-' with no later ':' ends the loop, and the rest is
     * appended as is.
     */
    public String RemoveInstancesFromColor(String Color) throws Exception {
        String workOnColor = Color;
        StringBuilder newColorBuilder = new StringBuilder();

        int indexofDash = workOnColor.indexOf("-");
        int indexofColumn = workOnColor.indexOf(":", indexofDash);
        while (indexofDash != -1 && indexofColumn != -1) {
            newColorBuilder.append(workOnColor.substring(0, indexofDash + 1));
            workOnColor = workOnColor.substring(indexofColumn + 1);
            indexofDash = workOnColor.indexOf("-");
            indexofColumn = workOnColor.indexOf(":", indexofDash);
        }
        if (workOnColor.length() > 0) {
            newColorBuilder.append(workOnColor);
        }
        String newColor = newColorBuilder.toString();
        // a "~-" may be left over when names themselves contain '-'
        if (newColor.indexOf("~-") != -1) {
            newColor = newColor.replace("~-", "~");
        }
        return newColor;
    }

    /**
     * Returns the text between the last '-' and the next ':' after it. Example: "a-1:b-2:c" gives
     * "2"; a color with no '-', or no ':' after the last '-', throws.
     */
    public String getLastInstanceIdFromColor(String color) throws Exception {
        int indexofDash = color.lastIndexOf("-");
        int indexofColumn = color.indexOf(":", indexofDash);
        if (indexofDash != -1 && indexofColumn != -1) {
            return color.substring(indexofDash + 1, indexofColumn);
        } else {
            throw new Exception("Illegal coloring - failed to extract instanceId using getLastInstanceId(String color)");
        }
    }

    /**
     * Will check if we have patters such as: <techID>~-<SAPSID>:<instanceID>
     *
     * @param current
     * @return Sap Sid Identifier
     * @throws Exception
     */
    public String extractSAPSidIdentifier(String current) throws Exception {
        // Returns the text between the last "~-" and the next ':', or null when either is missing.
        // Example: "x~-ABC:1" gives "ABC".
        int indexofDash = current.lastIndexOf("~-");
        int indexofColumn = current.indexOf(":", indexofDash);
        if (indexofDash != -1 && indexofColumn != -1) {
            return current.substring(indexofDash + 2, indexofColumn);
        } else {
            return null;
        }
    }

    /**
     * Uses the first '-' and the first ':' of the string independently. Example: "a-7:b" gives
     * "7"; if the first ':' comes before the first '-', substring throws
     * StringIndexOutOfBoundsException rather than the Exception below.
     */
    public String GetInstanceId(String current) throws Exception {
        int indexofDash = current.indexOf("-");
        int indexofColumn = current.indexOf(":");
        if (indexofDash != -1 && indexofColumn != -1) {
            return current.substring(indexofDash + 1, indexofColumn);
        } else {
            throw new Exception("Illegal coloring - failed to extract instanceId using GetInstanceId(String current) [" + current + "]");
        }
    }

    /**
     * Resets the per-pass state before a node goes into a new tree: leaf and orphan flags are set,
     * parallelFactor goes to 1, net and normalized time to 0, sons are cleared, both breakdown
     * arrays are zeroed and the context-hash builder is emptied. Needs techType to be set; only WC
     * nodes get size reset, and durations, counters and colors are kept.
     */
    public void NodeSetDefualtValues() {
        this.isLeaf = true;
        this.isOrphan = true;
        this.netoTime = 0;
        this.parallelFactor = 1;
        this.normalizedDuration = 0;
        if (this.techType.equals("WC")) {
            this.size = 0;
        }
        this.sonsList.clear();
        // The tech array is replaced while the file-type array is zeroed in place; both end up all
        // zero.
        this.techNetTimeSumBreakDown = new double[StcSingleton.BREAKDOWN_COLOUMNS_COUNT];
        Arrays.fill(this.wsFileTypeNetTimeSumBreakDown, 0);
        accumulativeContextHashStrBuilder = new StringBuilder();
    }

    /**
     * Returns fullColor up to, but not including, the second '-' or the first '~' after the first
     * '-', whichever comes first. Example: "a-b-c" and "a-b~c-d" both give "a-b", and "a-b" gives
     * the whole string. With no '-' at all, the search starts at index 0.
     */
    public String GetRootId(String fullColor) {
        int index = fullColor.indexOf('-') + 1;
        String temp = fullColor.substring(index);
        int rootEndIndex = temp.indexOf('-');
        if (rootEndIndex == -1) {
            rootEndIndex = temp.indexOf('~');
            if (rootEndIndex == -1) return fullColor;
        } else {
            int exitPointIdx = temp.indexOf('~');
            // A '~' before the next '-' ends the root there.
            if (exitPointIdx != -1 && rootEndIndex > exitPointIdx) {
                rootEndIndex = exitPointIdx;
            }
        }
        index = index + rootEndIndex;
        return fullColor.substring(0, index);
    }

    /**
     * Rebuilds the color-derived fields from incoming and current. For invoked non-DB nodes whose
     * current has a '^', host and port are read first and current is then cut at the first '^';
     * the two lookups find nothing after that cut, so this order matters. Example: a current of
     * "a|h|x^bc^de" becomes "a|h|x".
     */
    public void calculateColorFields() {
        // the following code takes the exit point host and port from the current coloring
        // and cuts them out of the current
        if (isInvoked) {
            if (current.indexOf("^") > -1 && !techType.equals("DB")) {
                hostHV = SmartLinkDetailedNode.getExitPointHostHVFromCurrent(this);    	// currently not DIM ID but hash
                portNumber = SmartLinkDetailedNode.getExitPointPortNumberFromCurrent(this);
                String newCurrField = current.substring(0, current.indexOf("^"));
                current = newCurrField;
            }
        }
        //generate the fullColor for the new resulting current

        fullColor = incoming + current;
        // fullColorHash is the Base64 text of the hash of incoming plus current.
        fullColorHash = Base64.encodeLong(Hashing.hashKey(fullColor));

        rootId = GetRootId(fullColor);
        // An odd number of '|' makes removeIdentifiersFromColor throw, and the full color is then
        // kept as the identifier-free form.
        try {
            fullColorWithoutIdentifiers = removeIdentifiersFromColor(fullColor);
        } catch (Exception e) {
            fullColorWithoutIdentifiers = fullColor;
        }
        rootIdWithoutIdentifiers = GetRootId(fullColorWithoutIdentifiers);

        String identifiersHash = "";
        // identifiersHash is the text between the first and second '|' of current, so "a|h|x"
        // gives "h"; with fewer than two '|' it stays empty.
        int indexOfPipe = current.indexOf("|");
        if (indexOfPipe >= 0) {
            if (current.indexOf("|", indexOfPipe + 1) >= 0) {
                identifiersHash = current.substring(indexOfPipe + 1, current.indexOf("|", indexOfPipe + 1));
            }
        }
        // fullUrlDimId is Base64 text while fullRootId is a decimal string, though both hash an id
        // together with the identifiers hash.
        fullUrlDimId = Base64.encodeLong(Hashing.hashKey(urlDimId + identifiersHash));
        fullRootId = Long.toString(Hashing.hashKey(rootId + identifiersHash));
    }

    public void setTimeSlice(long timeSlice) {
        this.timeSlice = timeSlice;
    }

    public void setAggregatedDuration(double aggregatedDuration) {
        this.aggregatedDuration = aggregatedDuration;
    }

    public long getTimeSlice() {
        return this.timeSlice;
    }

    public double getSquareSum() {
        return this.squareSum;
    }

    public void setSquareSum(double aSquareSum) {
        this.squareSum = aSquareSum;
    }

    public double getAggregatedDuration() {
        return this.aggregatedDuration;
    }

    public String getPageTitleId() {
        return pageTitleId;
    }

    public void setPageTitleId(String titleId) {
        this.pageTitleId = titleId;
    }

    public String getOrigPageTitleId() {
        return this.originalPageTitleId;
    }

    /**
     * Sets the original and the working page title id together.
     */
    public void setOrigPageTitleId(String titleId) {
        this.originalPageTitleId = titleId;
        this.pageTitleId = titleId;
    }

    public List<Long> getSequenceIdsList() {
        return this.sequenceIds;
    }

    /**
     * Replaces the list itself, so the passed list is then shared with the caller.
     */
    public void setSequenceIdsList(List<Long> ids) {
        this.sequenceIds = ids;
    }

    public int getColorFlagLength() {
        return this.colorFlagLength;
    }

    public void setColorFlagLength(int aColorFlagLength) {
        this.colorFlagLength = aColorFlagLength;
    }

    public void setUpdatedDuration(double aDuration) {
        this.updatedDuration = aDuration;
    }

    public double getUpdatedDuration() {
        return this.updatedDuration;
    }

    public double getDuration() {
        return this.duration;
    }

    public void setDuration(double aDuration) {
        this.duration = aDuration;
    }

    public double getLongestDuration() {
        return this.longestDuration;
    }

    public void setLongestDuration(double aDuration) {
        this.longestDuration = aDuration;
    }

    public double getShortestDuration() {
        return this.shortestDuration;
    }

    public void setShortestDuration(double aDuration) {
        this.shortestDuration = aDuration;
    }

    public long getExecutions() {
        return this.executions;
    }

    public void setExecutions(long aNumberOfExecutions) {
        this.executions = aNumberOfExecutions;
    }

    public String getIncomingColor() {
        return this.incoming;
    }

    public void setIncomingColor(String anIncomingColor) {
        this.incoming = anIncomingColor;
    }

    public String getCurrentColor() {
        return this.current;
    }

    public void setCurrentColor(String aCurrentColor) {
        this.current = aCurrentColor;
    }

    public String getFullColor() {
        return this.fullColor;
    }

    public void setFullColor(String aFullColor) {
        this.fullColor = aFullColor;
    }

    public String getFullColorHash() {
        return this.fullColorHash;
    }

    public void setFullColorHash(String aFullColorHash) {
        this.fullColorHash = aFullColorHash;
    }

    public String getFullColorWithoutIdentifiers() {
        return this.fullColorWithoutIdentifiers;
    }

    public void setFullColorWithoutIdentifiers(String aFullColorWithoutIdentifiers) {
        this.fullColorWithoutIdentifiers = aFullColorWithoutIdentifiers;
    }

    public String getRootId() {
        return this.rootId;
    }

    public void setRootId(String aRootId) {
        this.rootId = aRootId;
    }

    public String getFullRootId() {
        return this.fullRootId;
    }

    public void setFullRootId(String aFullRootId) {
        this.fullRootId = aFullRootId;
    }

    public boolean isInvoked() {
        return this.isInvoked;
    }

    public void setIsInvoked(boolean anIsInvokedFlag) {
        this.isInvoked = anIsInvokedFlag;
    }

    public String getTechType() {
        return this.techType;
    }

    public void setTechType(String aTechType) {
        this.techType = aTechType;
    }

    public long[] getSla() {
        return this.sla;
    }

    public void setSla(long[] anSlaArray) {
        this.sla = anSlaArray;
    }

    public String getInvokedActivityAddition() {
        return this.invokedActivityAddition;
    }

    public void setInvokedActivityAddition(String anInvokedActivityAddition) {
        this.invokedActivityAddition = anInvokedActivityAddition;
    }

    public String getUrlDimId() {
        return this.urlDimId;
    }

    public void setUrlDimId(String aUrlDimId) {
        this.urlDimId = aUrlDimId;
    }

    public String getFullUrlDimId() {
        return this.fullUrlDimId;
    }

    public void setFullUrlDimId(String aFullUrlDimId) {
        this.fullUrlDimId = aFullUrlDimId;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public void setInstanceId(String anInstanceId) {
        this.instanceId = anInstanceId;
    }

    public boolean isOrphan() {
        return this.isOrphan;
    }

    public void setIsOrphan(boolean anIsOrphanFlag) {
        this.isOrphan = anIsOrphanFlag;
    }

    public boolean isLeaf() {
        return this.isLeaf;
    }

    public void setIsLeaf(boolean anIsLeafFlag) {
        this.isLeaf = anIsLeafFlag;
    }

    public double getNetoTime() {
        return this.netoTime;
    }

    public void setNetoTime(double aNetoTime) {
        this.netoTime = aNetoTime;
    }

    public String getApptierTechType() {
        return this.apptierTechType;
    }

    public void setApptierTechType(String anApptierTechType) {
        this.apptierTechType = anApptierTechType;
    }

    public SmartLinkDetailedNode getFather() {
        return this.father;
    }

    public void setFather(SmartLinkDetailedNode aFather) {
        this.father = aFather;
    }

    public List<SmartLinkDetailedNode> getSonsList() {
        return this.sonsList;
    }

    /**
     * Accepts a raw List, so the element type is not checked here.
     */
    public void setSonsList(List aSonsList) {
        this.sonsList = aSonsList;
    }

    public String getFullRow() {
        return this.fullRow;
    }

    public void setFullRow(String aFullRow) {
        this.fullRow = aFullRow;
    }

    public int getRowNum() {
        return this.rowNum;
    }

    public void setRowNum(int aRowNum) {
        this.rowNum = aRowNum;
    }

    public void setIdentifiers(String[] anIdentifiersArray) {
        this.identifiers = anIdentifiersArray;
    }

    /**
     * Returns "" when identifiers is null or the index is past its end; a negative index throws.
     */
    public String getIdentifier(int anIdentifierIndex) {
        if (this.identifiers != null && anIdentifierIndex < identifiers.length) {
            return this.identifiers[anIdentifierIndex];
        }
        return "";
    }

    public void setWebErrors(long aWebError) {
        this.webErrors = aWebError;
    }

    public long getWebErrors() {
        return this.webErrors;
    }

    public void setNetworkTime(double aNetworkTime) {
        this.networkTime = aNetworkTime;
    }

    public double getNetworkTime() {
        return this.networkTime;
    }

    /**
     * Folds another node into this one only when fullColor and techType both match, and otherwise
     * returns false with nothing changed. Counts and durations add up, longest takes the max,
     * shortest takes the min, and SLA counters add element by element or are copied when this node
     * has none. Example: executions 3 and 2 become 5, and shortest values of 10 and 4 become 4.
     */
    boolean Merge(SmartLinkDetailedNode node) {
        if (fullColor.equals(node.fullColor) && techType.equals(node.techType)) {
            executions = executions + node.executions;
            notRespondingExecutions = notRespondingExecutions + node.notRespondingExecutions;
            duration = duration + node.duration;
            updatedDuration = updatedDuration + node.updatedDuration;
            longestDuration = Math.max(longestDuration, node.longestDuration);
            shortestDuration = Math.min(shortestDuration, node.shortestDuration);
            // netoTime is reset to the merged duration, discarding any earlier net-time result.
            netoTime = duration;
            // Web errors and network time are summed only for WC and WS; other tech types keep
            // their own values.
            if (this.techType.equals("WC") || this.techType.equals("WS")) {
                webErrors = webErrors + node.webErrors;
                networkTime = networkTime + node.networkTime;
            }
            if (node.sla != null) {
                if (sla == null) {
                    sla = new long[4];
                    for (int i = 0; i < 4; i++) {
                        sla[i] = node.sla[i];
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        sla[i] = sla[i] + node.sla[i];
                    }
                }
            }
            squareSum = squareSum + node.squareSum;
            aggregatedDuration = aggregatedDuration + node.aggregatedDuration;
            firstByteTime = firstByteTime + node.firstByteTime;
            renderingTime = renderingTime + node.renderingTime;

            size = size + node.size;
            abandonedPages = abandonedPages + node.abandonedPages;
            clientCache = clientCache + node.clientCache;

            // identifiers that differ between the merged nodes are cleared
            if (identifiers != null && node.identifiers != null) {
                // A slot that matches in both nodes survives; one that differs or is null on
                // either side becomes "". The loop runs over this node's length and reads the
                // other node at the same index.
                for (int i = 0; i < identifiers.length; i++) {
                    if ((identifiers[i] != null) && (node.identifiers[i] != null) && (identifiers[i].equals(node.identifiers[i]))) {
                        continue;
                    } else {
                        identifiers[i] = "";
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Prints sonsList through each son's toString, so the output covers the whole subtree, and the
     * sla branch reads four entries.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        builder.append("SmartlinkNode:").append(lineSeparator).
                append(" environment=").append(this.environmentId).append(lineSeparator).
                append(" duration=").append(this.duration).append(lineSeparator).
                append(" updatedDuration=").append(this.updatedDuration).append(lineSeparator).
                append(" executions=").append(this.executions).append(lineSeparator).
                append(" longest duration=").append(this.longestDuration).append(lineSeparator).
                append(" shortest duration=").append(this.shortestDuration).append(lineSeparator).
                append(" incoming=").append(this.incoming).append(lineSeparator).
                append(" current=").append(this.current).append(lineSeparator).
                append(" fullColorWithoutIdentifiers=").append(this.fullColorWithoutIdentifiers).append(lineSeparator).
                append(" fullColor=").append(this.fullColor).append(lineSeparator).
                append(" rootId=").append(this.rootId).append(lineSeparator).
                append(" rootIdWithoutIdentifiers=").append(this.rootIdWithoutIdentifiers).append(lineSeparator).
                append(" fullRootId=").append(this.fullRootId).append(lineSeparator).
                append(" isInvoked=").append(this.isInvoked).append(lineSeparator).
                append(" techType=").append(this.techType).append(lineSeparator).
                append(" identifiers=").append(Arrays.toString(this.identifiers)).append(lineSeparator);
        if (this.techType.equals("WC") || this.techType.equals("WS")) {
            builder.append(" webErrors=").append(this.webErrors).append(lineSeparator).
                    append(" networkTime=").append(this.networkTime).append(lineSeparator);
        }
        if (this.sla == null) {
            builder.append(" sla=null").append(lineSeparator);
        } else {
            builder.append(" sla=").
                    append(this.sla[0]).append("^").
                    append(this.sla[1]).append("^").
                    append(this.sla[2]).append("^").
                    append(this.sla[3]).
                    append(lineSeparator);
        }
        builder.append(" invokedActivityAddition=").append(this.invokedActivityAddition).append(lineSeparator).
                append(" urlDimId=").append(this.urlDimId).append(lineSeparator).
                append(" fullUrlDimId=").append(this.fullUrlDimId).append(lineSeparator).
                append(" isOrphan=").append(this.isOrphan).append(lineSeparator).
                append(" isLeaf=").append(this.isLeaf).append(lineSeparator).
                append(" netoTime=").append(this.netoTime).append(lineSeparator).
                append(" sonsList=").append(this.sonsList).append(lineSeparator).
                append(" pageTitleId=").append(this.pageTitleId).append(lineSeparator).
                append(" isPageTitleOneOfMany=").append(this.isPageTitleOneOfMany).append(lineSeparator).
                append(" sequenceIds=").append(this.sequenceIds).append(lineSeparator).
                append(" timeSlice=").append(this.timeSlice).append(lineSeparator).
                append(" squareSum=").append(this.squareSum).append(lineSeparator).
                append(" aggregatedDuration=").append(this.aggregatedDuration).append(lineSeparator);
        return builder.toString();
    }

    /**
     * '~' in the color is swapped for '^' in the logged text only; the field is not changed.
     */
    public String getAsStringForLog() {
        String tempFullColor = this.fullColor.replace("~", "^");
        return this.techType + " [envId=" + this.environmentId + ", root=" + this.rootId + ", fullColor=" + tempFullColor
                + ", timeSlice=" + this.timeSlice + ", sequences=" + this.sequenceIds
                + ", duration=" + this.duration + ", urlDimID=" + this.urlDimId + "]";
    }

    public String getMultiplePageTitleId() {
        return multiplePageTitleId;
    }

    public void setMultiplePageTitleId(String multiplePageTitleId) {
        this.multiplePageTitleId = multiplePageTitleId;
    }

    public double getFirstByteTime() {
        return firstByteTime;
    }

    public void setFirstByteTime(double firstByteTime) {
        this.firstByteTime = firstByteTime;
    }

    public double getRenderingTime() {
        return renderingTime;
    }

    public void setRenderingTime(double renderingTime) {
        this.renderingTime = renderingTime;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getAbandonedPages() {
        return abandonedPages;
    }

    public void setAbandonedPages(long abandonedPages) {
        this.abandonedPages = abandonedPages;
    }

    public long getClientCache() {
        return this.clientCache;
    }

    public void setClientCache(long clientCache) {
        this.clientCache = clientCache;
    }

    public String getBrowserTypeId() {
        return this.browserTypeId;
    }

    public void setBrowserTypeId(String browserTypeId) {
        this.browserTypeId = browserTypeId;
    }

    public String getPlatformId() {
        return this.platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getMethodType() {
        return this.methodType;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public AddOnIdentifiersToColoring getIdentifiersAdditionToColor() {
        return identifiersAdditionToColor;
    }

    public long getNotRespondingExecutions() {
        return this.notRespondingExecutions;
    }

    public void setNotRespondingExecutions(long notRespondingExecutions) {
        this.notRespondingExecutions = notRespondingExecutions;
    }

    public String getDim1HV() {
        return this.dim1HV;
    }

    public String getDim2HV() {
        return this.dim2HV;
    }

    public String getDim1HVText() {
        return this.dim1HVText;
    }

    public String getDim2HVText() {
        return this.dim2HVText;
    }

    public long getContextHV() {
        return this.contextHV;
    }

    public long getCallerContextHV() {
        return this.callerContextHV;
    }

    public long getRootNodeContextHV() {
        return this.rootNodeContextHV;
    }

    /**
     * Builds a new string from the builder on each call.
     */
    public String getAccumulativeContextHashStr() {
        return this.accumulativeContextHashStrBuilder.toString();
    }

    public String getInvocationPath() {
        return this.invocationPath;
    }

    public int getDepth() {
        return this.depth;
    }

    public String getContextStrHV() {
        return this.contextStrHV;
    }

    public String getCallerAppTierId() {
        return callerAppTierId;
    }

    public void setAlertTexts(String aUrl, String aUser, String aLocation) {
        this.url = aUrl;
        this.user = aUser;
        this.location = aLocation;
    }

    /**
     * Identity rests on fullColor alone, so two nodes with the same color but different tech types
     * are equal here even though Merge refuses them; two nodes with null colors are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SmartLinkDetailedNode)) return false;

        SmartLinkDetailedNode that = (SmartLinkDetailedNode) o;

        return fullColor != null ? fullColor.equals(that.fullColor) : that.fullColor == null;
    }

    /**
     * Matches equals by hashing fullColor, or returning 0 when it is null.
     */
    @Override
    public int hashCode() {
        return fullColor != null ? fullColor.hashCode() : 0;
    }

    /**
     * Recomputes isRoot from incoming on each call, so a value set through setRoot lasts only
     * until the next call; only "S" counts here, while the context-hash methods also accept "D".
     */
    public boolean isRoot() {
        this.isRoot = this.incoming.equals("S");
        return this.isRoot;
    }

    public void setRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    public boolean isAjax() {
        return isAjax;
    }

    public void setAjax(boolean isAjax) {
        this.isAjax = isAjax;
    }

    public long getGrpGroupId() {
        return grpGroupId;
    }

    public void setGrpGroupId(long grpGroupId) {
        this.grpGroupId = grpGroupId;
    }

    public long getGrpRuleId() {
        return grpRuleId;
    }

    public void setGrpRuleId(long grpRuleId) {
        this.grpRuleId = grpRuleId;
    }

    public long getGrpVolume() {
        return grpForVolume;
    }

    public void setGrpForVolume(long grpForVolume) {
        this.grpForVolume = grpForVolume;
    }

    public long getGrpForSLA() {
        return grpForSLA;
    }

    public void setGrpSLA(long grpSLA) {
        this.grpForSLA = grpSLA;
    }

    public double getGrpDollarValue() {
        return grpDollarValue;
    }

    public void setGrpDollarValue(double grpDollarValue) {
        this.grpDollarValue = grpDollarValue;
    }

    public String getAppTierId() {
        return appTierId;
    }

    public void setAppTierId(String appTierId) {
        this.appTierId = appTierId;
    }

    public String getNewCurrent() {
        return newCurrent;
    }

    public void setNewCurrent(String newCurrent) {
        this.newCurrent = newCurrent;
    }

    /**
     * Reads the executions-versus-time weight from Env, falling back to the default, and stores
     * the grade that compareTo orders by.
     */
    public void calculateTopNGrade() {
        int executionsVsAvgTimeWeight = Env.get("stc.executions-vs-time-for-topn-grade", EnvDefaults.STS_TOPN_EXEC_VS_TIME_WEIGHT);
        this.topNGrade = SmartlinkStsFilteringUtil.calcFilteringGrade(this.executions, this.duration, -1.0, -1.0, executionsVsAvgTimeWeight, 0);
    }

    /**
     * Sorts higher topNGrade first: a lower grade returns 1, a higher one -1, and equal grades 0.
     */
    @Override
    public int compareTo(SmartLinkDetailedNode otherNode) {
        // higher grade comes first
        if (this.topNGrade == otherNode.topNGrade) {
            return 0;
        } else {
            return (this.topNGrade < otherNode.topNGrade) ? 1 : -1;
        }
    }

    public double getTopNGrade() {
        return topNGrade;
    }

    public boolean isShouldCalculateDurtaionBySMT() {
        return shouldCalculateDurtaionBySMT;
    }

    public void setShouldCalculateDurtaionBySMT(boolean shouldCalculateDurtaionBySMT) {
        this.shouldCalculateDurtaionBySMT = shouldCalculateDurtaionBySMT;
    }
}
