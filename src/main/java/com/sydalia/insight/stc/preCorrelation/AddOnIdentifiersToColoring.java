package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.shared.Base64;
import com.sydalia.insight.shared.Hashing;

/**
 * Builds the replacement title id, identifiers hash and root current for one WC or WS node, then
 * writes them into that node's colors; for other tech types or a null node every field stays "".
 */
public class AddOnIdentifiersToColoring {

    protected static final String TITLE_DELIMITER = "_TL_";
    String titleId = "";
    String identifiersHash = "";
    String originalIdentifiersHash = "";
    String newRootCurrent = "";
    String origRootCurrent = "";
    String origURLId = "";

    public AddOnIdentifiersToColoring(SmartLinkDetailedNode node) {
        // techType is compared without a null check, so a non-null node must carry a non-null
        // techType.
        if ( node != null && (node.techType.equals("WC") || node.techType.equals("WS"))) {
            this.titleId = node.pageTitleId;
            // Kept so callers can compare the value before and after the platform and browser
            // identifiers are mixed in.
            this.originalIdentifiersHash = getIdentifiersHash(node.fullColor);
            this.origRootCurrent = node.current;
            this.newRootCurrent = node.newCurrent == null ? "" : node.newCurrent;
            // Must run after newRootCurrent is set only for readability; the calculation reads
            // node.newCurrent directly, not this field.
            this.identifiersHash = calculateNewIdentifiersHashForRoot(node);
            this.origURLId = node.urlDimId;
        }
    }

    /**
     * Calculate a new identifiers hash for the root from the platform and browser type
     * identifiers and the current (or new root) identifiers hash.
     *
     * @param node - node to calculate the hash for
     * @return new identifiers hash prefixed with "ALL_", or the current identifiers hash
     */
    public String calculateNewIdentifiersHashForRoot(SmartLinkDetailedNode node) {
        String newHash = "";

        // fullColor must be non-null here; getIdentifiersHash dereferences it.
        String currentIdentifiersHash = getIdentifiersHash(node.fullColor);

        String newRootIdentifiersHash = "";
        if (node.newCurrent != null && !node.newCurrent.equals("")){
            newRootIdentifiersHash = getIdentifiersHash(node.newCurrent);
        }

        String platformIdentifier = "";
        String browserTypeIdentifier = "";

        if ( node.identifiers != null ) {
            // Identifiers shorter than 3 or 4 entries, or with null slots, simply contribute
            // nothing.
            if ( node.identifiers.length > 2 && node.identifiers[2] != null) {
                platformIdentifier = node.identifiers[2];
            }
            if ( node.identifiers.length > 3 && node.identifiers[3] != null) {
                browserTypeIdentifier = node.identifiers[3];
            }
        }

        StringBuilder builder = new StringBuilder("");

        if (platformIdentifier != null && !platformIdentifier.equals("")) {
            builder.append(platformIdentifier);
        }
        if (browserTypeIdentifier != null && !browserTypeIdentifier.equals("")) {
            builder.append(browserTypeIdentifier);
        }

        if (newRootIdentifiersHash != null && !newRootIdentifiersHash.equals("")) {
            builder.append(newRootIdentifiersHash);
        }
        // The new root's hash takes the place of the current hash; the two are never both
        // appended.
        if (newRootIdentifiersHash  == null || newRootIdentifiersHash.equals("")) {
            if ((currentIdentifiersHash != null) && (!currentIdentifiersHash.equals(""))) {
                builder.append(currentIdentifiersHash);
            }
        }
        String calcHashOn = builder.toString();

        // Hash only when the combined string differs from the current identifiers hash
        if ((! calcHashOn.equals("")) && (! calcHashOn.equals(currentIdentifiersHash))) {
            newHash =  Base64.encodeLong(Hashing.hashKey(calcHashOn));
        }

        if (! newHash.equals("")) {   // we have a new hash to set.
            // The "ALL_" prefix marks a computed hash, so it never equals a raw hash taken from a
            // color.
            newHash =  "ALL_" + newHash ;
            return newHash;
        }
        return currentIdentifiersHash;
    }

    protected String getIdentifiersHash(String color){
        String identifiersHash = "";
        // A color containing "||" has an empty hash slot and yields "". With exactly one '|' the
        // second indexOf returns -1 and substring throws StringIndexOutOfBoundsException, so a
        // hash must be closed by a second '|'.
        if (color.indexOf("||") < 0) { // hash has single "|" before and after it
            int index = color.indexOf('|');
            if (index != -1) {
                identifiersHash = color.substring(index + 1, color.length());
                identifiersHash = identifiersHash.substring(0,identifiersHash.indexOf('|'));
            }
        }
        return identifiersHash;
    }

    private String replaceIdenifiersHashInColor(String identifiersHash, String currentIdentifiersHash, String color) {
        if (color.indexOf("|") == -1) { // no identifiers hash
            return color;
        }
        // The color is not touched when the new hash equals the current one.
        if (currentIdentifiersHash.equals(identifiersHash)) {
            return color;
        }
        String newColor = "";
        String changedColorField = color;

        if (changedColorField.indexOf("||") > -1) {
            // An empty "||" slot is filled in place; every "||" in the color is replaced, not only
            // the first.
            newColor = changedColorField.replaceAll("\\|\\|", '|' + identifiersHash + '|');
        } else {
            // String.replace swaps every literal occurrence, so a current hash that also appears
            // elsewhere in the color is replaced there too. An empty current hash would insert the
            // new one between every character.
            newColor = changedColorField.replace(currentIdentifiersHash, identifiersHash);
        }
        return newColor;
    }


    /**
     * Insert new identifiers hash into the node's incoming and current colors
     *
     * @param node - Smart link detailed node to change its color
     */
    public void insertNewIdentifiersHashToColor(SmartLinkDetailedNode node) {
        String newIdentifiersHash = this.identifiersHash;
        // An empty hash is not rejected here; it is caught below only when it matches the current
        // hash.
        if (newIdentifiersHash == null) {
            return ;
        }
        String currentIdentifiersHash = getIdentifiersHash(node.fullColor);

        if (currentIdentifiersHash.equals(newIdentifiersHash)) {
            return ;
        }

        // An incoming color of length 1 or less is a placeholder and is left as is.
        if (node.incoming.length() > 1) {
            node.incoming = replaceIdenifiersHashInColor(newIdentifiersHash, currentIdentifiersHash, node.incoming);
        }
        node.current = replaceIdenifiersHashInColor(newIdentifiersHash, currentIdentifiersHash, node.current);
    }


    /**
     * Insert page title id after the first ':' in the color
     *
     * @return changed color
     */
    public String getNewColorWithPageTitleId(String newTitleId, String color){

        // A single-character color is a placeholder and gets no title.
        if (color == null || color.length() == 1 || newTitleId == null || newTitleId.equals("")) {
            return color;
        }
        String newTitleIdWithDelimiter = newTitleId + TITLE_DELIMITER;

        StringBuilder strBuilder = new StringBuilder(color);
        // Without a ':' indexOf returns -1, so the title is inserted at the very start. Example:
        // "a:b|h|" with id "7" gives "a:7_TL_b|h|".
        strBuilder.insert(strBuilder.indexOf(":") + 1 , newTitleIdWithDelimiter);
        color = strBuilder.toString();
        return color;
    }

    /**
     *
     * Attach pageTitleId into the incoming field (or the current field if incoming length is 1).
     *
     * @param node - smartLinkDetailedNode to attach pageTitleId to
     */
    public void attachPageTitleIdToColor(SmartLinkDetailedNode node) {
        String newTitleId = this.titleId;

        if (newTitleId == null || newTitleId.equals("")) {
            return ;
        }
        // we have newTitleId, it replaces the old title id if the color has one
        String changedColorField = (node.incoming.length() == 1 )? node.current : node.incoming;
        String  newTitleIdWithDelimiter = newTitleId + TITLE_DELIMITER   ;
        String  currentTitleWithDelimiter = node.pageTitleId + TITLE_DELIMITER  ;

        // node.pageTitleId must be non-null. An old title present in the color is swapped rather
        // than doubled.
        if (!node.pageTitleId.equals("") && changedColorField.indexOf(currentTitleWithDelimiter) >= 0) {
            // change currentTitleIdFromColor with NEW newTitleId
            changedColorField = changedColorField.replace (currentTitleWithDelimiter , newTitleIdWithDelimiter);
        } else {
            // this node has no _TL_
            changedColorField = getNewColorWithPageTitleId(newTitleId, changedColorField);
        }
        if (node.incoming.length() == 1 )  {
            node.current = changedColorField;
        } else {
            node.incoming = changedColorField;
        }
        // Recorded so that a later call finds and replaces this title instead of inserting
        // another.
        node.pageTitleId = newTitleId ;
        return ;

    }

    /***
     *
     * Get hash root color from  color structure(between  : and |).
     *
     * @param color - full color a:b|v|f
     * @return hash value (b)
     */
    private String getHashRootColor(String color){
        int startIndex;
        startIndex = color.indexOf("_TL_");
        if (startIndex > -1){
            // Adding 3, and then 1 more below, skips the 4-character "_TL_" so the value starts
            // right after the title delimiter. Example: "a:7_TL_b|h|" yields "b".
            startIndex = startIndex + 3;
        } else {
            startIndex = color.indexOf(":");
        }
        if (startIndex == -1){
            return null;
        }
        startIndex = startIndex + 1;
        // The end is the first '|' in the whole string; if that lies before the start, substring
        // throws.
        int endIndex = color.indexOf("|");
        if (endIndex == -1) {
            return null;
        }
        return color.substring(startIndex, endIndex);
    }


    /**
     * Replace the root hash value in the node's incoming and current colors with the one
     * from newRootCurrent, and update the node's urlDimId accordingly.
     *
     * @param node - node to change
     */
    public void replaceNewRootHVColoringInCurrentAndIncoming(SmartLinkDetailedNode node){

        if ((newRootCurrent == null) || (newRootCurrent.equals(""))){
            return;
        }
        // node.rootId must be non-null.
        String origRootHV = getHashRootColor(node.rootId);
        String newRootHV = getHashRootColor(newRootCurrent);

        if(origRootHV == null || origRootHV.equals("") || newRootHV == null || newRootHV.equals("")){
            return;
        }

        if (PsiLog.getDebugIssue() == PsiConstants.PSI_STC_FINE) {
            PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Node orig rootHV=" +
                    origRootHV + ", node newRootHV" + newRootHV);

        }
        if (origRootHV.equals(newRootHV)){
            return;
        }

        // The replacement is applied to incoming even when current later turns out unchanged and
        // the method returns early.
        node.incoming = node.incoming.replace(origRootHV, newRootHV)  ;
        String origCurrent = node.current ;
        node.current =  node.current.replace(origRootHV, newRootHV) ;
        // urlDimId is changed only when current actually held the original root value.
        if (origCurrent.equals(node.current)){
            return;
        }

        if (origRootHV.equals(newRootHV)){
            return;
        }

        if (PsiLog.getDebugIssue() == PsiConstants.PSI_STC_FINE) {
            PsiLog.logDebug(PsiConstants.PSI_STC_FINE,"newRootCurrent=  " + newRootCurrent +
                ", origRootCurrent=" +  origRootCurrent );
        }
        // Returning to the original root restores the saved url id; any other root uses its hash
        // value as the url id.
        if (newRootCurrent.equals(origRootCurrent)){
            if (PsiLog.getDebugIssue() == PsiConstants.PSI_STC_FINE) {
                PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Current urlDimId=" +
                    node.urlDimId + ", is replaced with new urlDimId" + origURLId);
            }
            node.urlDimId = origURLId;
        } else {
            if (PsiLog.getDebugIssue() == PsiConstants.PSI_STC_FINE) {
                PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Current urlDimId=" +
                    node.urlDimId + ", is replaced with new urlDimId" + newRootHV);
            }
            node.urlDimId = newRootHV;
        }

    }

    /**
     *
     * Replace hash values located in color structure( between : and | place), in case
     * there is difference between hash values in newRootCurrent and curColor structure.
     *
     * @param color - color to change
     * @param newRootCurrent - color holding the new root hash value
     * @param node - node whose rootId holds the original root hash value
     * @return changed color
     */
    private String replaceRootHashValuesInColor(String color, String newRootCurrent, SmartLinkDetailedNode node){
        if (newRootCurrent == null || newRootCurrent.equals("") ||
                color == null || color.equals("")){
            return color;
        }
        String origRootHV = getHashRootColor(node.rootId);
        String newHV = getHashRootColor(newRootCurrent);
        if (origRootHV == null || origRootHV.equals("") || newHV == null || newHV.equals("")) {
            return color;
        }
        // Every occurrence of the original value is replaced. An empty origRootHV is rejected
        // above, since replacing "" would insert newHV between every character.
        color = color.replace(origRootHV, newHV );

        return color;
    }



    /**
     * Get new color  changed by Title Id, Identifiers Hash and newCurrent hash value , for the given node
     *
     * @param node smart link detailed node to set new coloring to
     * @return String newColor string for the given node
     * @throws Exception if cant set new Color
     */
    public String getNewColorWithNewIdentifiers(
        SmartLinkDetailedNode node) throws Exception {
        String rootColor = node.rootId;

        // A one-character root color is a placeholder and is returned unchanged.
        if ((rootColor == null || rootColor.length() == 1) ||
                (titleId == null && identifiersHash == null)) {
            return rootColor;

        }
       if (titleId != null && titleId.equals("") &&
            identifiersHash != null && identifiersHash.equals("") &&
            newRootCurrent != null && newRootCurrent.equals("")){
            return rootColor;
        }

        String changedRootColorField = rootColor;
        // These fields are dereferenced without null checks, so here titleId, identifiersHash and
        // newRootCurrent must be non-null.
        if (!newRootCurrent.equals("")){
            changedRootColorField = replaceRootHashValuesInColor(changedRootColorField, newRootCurrent, node);
        }


        if (!titleId.equals("")) {
            changedRootColorField = getNewColorWithPageTitleId(titleId, changedRootColorField);
        }
        if (!identifiersHash.equals("")) {
            String currentIdentifiersHash = getIdentifiersHash(node.fullColor);
            changedRootColorField = replaceIdenifiersHashInColor(identifiersHash, currentIdentifiersHash, changedRootColorField);
        }

        return changedRootColorField;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getIdentifiersHash() {
        return identifiersHash;
    }

    public String getOriginalIdentifiersHash() {
        return originalIdentifiersHash;
    }

    public String getNewRootCurrent() {
        return newRootCurrent;
    }

    public void setNewRootCurrent(String aNewRootCurrent) {
        this.newRootCurrent = aNewRootCurrent;
    }

    public String getOriginalRootCurrent() {
        return origRootCurrent;
    }

    public void setOriginalRootCurrent(String anOriginalRootCurrent) {
        this.origRootCurrent = anOriginalRootCurrent;
    }
}
