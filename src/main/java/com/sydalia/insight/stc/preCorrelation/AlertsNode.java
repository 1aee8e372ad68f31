/*
 * Sums webcall timings per activity root and user into a fresh SmartLinkDetailedNode, so its
 * source node is never changed. The constructor seeds the totals from one node, and merge adds
 * another AlertsNode's duration, execution count and per-technology breakdown. getValues then
 * turns the totals into per-execution averages. equals and hashCode use only the activity root id
 * and the node's user, so two instances count as the same alert group whatever their totals.
 */
package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.insight.stc.StcUtils;

/**
 * This class holds the aggregated data of Webcalls split by user for Alerts.
 *
 */
public class AlertsNode {
    private String activityRootId;
    private SmartLinkDetailedNode node;

    public AlertsNode(final String anActivityRootId, final SmartLinkDetailedNode aNode) {
        this.activityRootId = anActivityRootId;

        // A new node is built rather than keeping aNode, so the += in merge never touches the
        // caller's node.
        node = new SmartLinkDetailedNode();
        node.duration += aNode.duration;
        node.executions += aNode.executions;

        node.addBreakDownDataOfNodeSubTree(aNode);

        node.setAlertTexts(aNode.url, aNode.user, aNode.location);
    }

    /**
     * Merged 2 nodes into one (this).
     */
    public void merge(final AlertsNode aNode) {
        node.duration += aNode.node.duration;
        node.executions += aNode.node.executions;

        node.addBreakDownDataOfNodeSubTree(aNode.node);
    }

    public String[] getValues() {
        // Every timing figure is divided by node.executions, e.g. a duration of 300 over 3
        // executions gives 100. Each technology column is found by name through
        // StcSingleton.getTechColumnPosition.
        return new String[]{node.url,
                node.user,
                StcUtils.toString(node.duration / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("WC")) / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("WS")) / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("JE")) / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("DN")) / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("SP")) / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("TU")) / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("DB")) / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("DQL Execution")) / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("UM")) / node.executions),
                StcUtils.toString(node.getBreakDownDataForTech(StcSingleton.getTechColumnPosition("EXIT_POINT")) / node.executions),
        };
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlertsNode)) {
            return false;
        }

        final AlertsNode that = (AlertsNode) o;

        // A null id equals only another null id. Durations and executions are ignored, which fits
        // merging equal groups.
        if (activityRootId != null ? !activityRootId.equals(that.activityRootId) : that.activityRootId != null) {
            return false;
        }
        if (node.user != null ? !node.user.equals(that.node.user) : that.node.user != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        result = (activityRootId != null ? activityRootId.hashCode() : 0);
        // Multiplying by 31 folds both fields into one hash and matches the two fields compared in
        // equals.
        result = 31 * result + (node.user != null ? node.user.hashCode() : 0);
        return result;
    }


}
