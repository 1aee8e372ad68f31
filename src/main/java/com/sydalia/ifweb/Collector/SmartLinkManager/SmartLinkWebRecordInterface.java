/*
 * Records that smartlink can color: they expose a record type, accept incoming and current
 * activity colors, write their output into a builder, and carry an aged flag.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.insight.shared.stc.SmartlinkSummaryWebRecord;

// interface for records that support smartlink

public interface SmartLinkWebRecordInterface extends SmartlinkSummaryWebRecord {
	 int getRecordType();
	 void setSmarLinkIncomingColoring(String sIncomingActivator);
     void setSmartLinkCurrentActivityColoring(String sCurrentColor);
     void getRecordStringForOutput(StringBuilder o_sb);
     
     boolean isStcRecordAged();
     void setStcRecordAged(boolean isStcRecordAged);
}
