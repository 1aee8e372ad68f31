/*
 * Holds one method's row of instrumentation details (name, status, invocation type, pattern,
 * comments) and lets pending changes be overlaid on it. The constructor fills every field,
 * updateFromPendingData may then rewrite type and pattern from a PendingChanges set for the owning
 * class, and the getters expose the result.
 */
package com.sydalia.javaperf.ui.ixp;

import java.util.Iterator;
import java.util.List;

public class MethodDetailsElem extends AbstractClassMethodDetailsElem {
    static final String COMMENTS_PREFIX = "Set by ";
    static final String PATTERN_AND_COMMENTS_SEPARATOR = "; ";
    private String methodName;
    private short status;
    private String type;
    private String pattern;
    private String comments;

    public MethodDetailsElem(String nmethodName, short nstatus, String ntype, String npattern, String ncomments) {
        methodName = nmethodName;
        status = nstatus;
        // A null type or the literal text "null" both become an empty string, so the type is never
        // null straight after construction; setType does no such normalizing.
        if ((ntype == null) || ntype.equals("null")) type = "";
        else type = ntype;
        pattern = npattern;
        comments = ncomments;
    }

    public String getMethodName() {
        return methodName;
    }

    public short getMethodStatus() {
        return status;
    }

    public String getMethodType() {
        return type;
    }

    public String getMethodPattern() {
        return pattern;
    }

    public String getMethodComments() {
        return comments;
    }

    /**
     * With pattern "get*" and comments "x" the result is "Set by get*; x"; a null or empty pattern
     * gives just the comments, and null comments append the text null, as StringBuffer does for a
     * null String.
     */
    public String getMethodPatternAndComments() {
        StringBuffer resultSbf = new StringBuffer();
        if ((pattern != null) && (pattern.length() > 0)) {
            resultSbf.append(COMMENTS_PREFIX).append(pattern).append(PATTERN_AND_COMMENTS_SEPARATOR);
        }
        resultSbf.append(comments);
        return resultSbf.toString();
    }

    /**
     * Null pattern or comments show up as the text null between the "|" separators.
     */
    public String toString() {
        String returnStr = "";
        returnStr = methodName +
                "|" +
                status +
                "|" +
                type +
                "|" +
                pattern +
                "|" +
                comments;
        return returnStr;
    }

    /**
     * Get status
     */
    public short getStatus() {
        return status;
    }

    /**
     * Set status
     */
    public void setStatus(short status) {
        this.status = status;
    }

    /**
     * Get type
     */
    public String getType() {
        return type;
    }

    /**
     * Set type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get pattern
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Set pattern
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Applies ignore additions, then custom additions, then custom deletions, and the flags record
     * which fields an earlier stage already decided so a later stage leaves them alone.
     */
    public void updateFromPendingData(String className, PendingChanges pendingChanges) {
        boolean patternSet = false;
        boolean typeSet = false;
        String methodPatternStr = null;

        // first check for any pending ignore
        int pendingChangeType = pendingChanges.findPendingTypeForMethodInAddedToIgnore(className, methodName);
        // A type-only ignore clears the type and locks it, so custom additions below can still set
        // the pattern but not the type.
        if (pendingChangeType == PendingChanges.PENDING_TYPE) {
            type = "";
            typeSet = true;
        } else if (PendingChanges.isPatternChange(pendingChangeType)) {
            pattern = "";
            type = "";
            return; // don't bother checking patterns found already in custom
        }

        // now check for any pending custom config pattern changes
        List pendingChangesAddedToCustomConfig = pendingChanges.getPendingChangesForMethodInAddedToCustom(className, methodName);
        Iterator pendingChangesIterator = pendingChangesAddedToCustomConfig.iterator();
        // The first pattern-change entry supplies the pattern and the first entry of any kind
        // supplies the type, which need not be the same entry; the loop ends once both are
        // decided.
        while (pendingChangesIterator.hasNext() && (!patternSet || !typeSet)) {
            PendingChange pendingChange = (PendingChange) pendingChangesIterator.next();
            int currentPendingChangeType = pendingChange.getPendingType();

            if (!patternSet && PendingChanges.isPatternChange(currentPendingChangeType)) {
                methodPatternStr = InstrumentationUIUtility.getPatternStrForMethod(pendingChange.getPendingPatternDef(), methodName);
                pattern = methodPatternStr;
                patternSet = true;
            }
            if (!typeSet) {
                type = pendingChange.getPendingPatternDef().getInvocationType();
                typeSet = true;
            }
        }
        if (patternSet && typeSet) return; // no need to check delete from pending

        // now check in pending delete of type or pattern
        pendingChangeType = pendingChanges.findPendingTypeForMethodInDeletedFromCustom(className, methodName);
        if (pendingChangeType == PendingChanges.PENDING_TYPE) {
            // Deletions only clear fields that no earlier stage decided, and they never restore a
            // value.
            if (!typeSet) type = "";
        } else if (PendingChanges.isPatternChange(pendingChangeType)) {
            if (!patternSet) pattern = "";
            if (!typeSet) type = "";
        }
    }
}
