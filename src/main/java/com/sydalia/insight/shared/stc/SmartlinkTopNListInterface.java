package com.sydalia.insight.shared.stc;

/**
 * Interface definition for <code>SmartlinkTopN</code> records.
 * <p>
 * 
 */
public interface SmartlinkTopNListInterface {
}
