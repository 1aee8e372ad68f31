/*
 * Error message for a public IVP script that exits non-zero; in the infra report it contributes
 * the script's captured output verbatim.
 */
package com.sydalia.storage.agent.ivp;

// A text error message/report.
// Created on Execution of IVPScript (That return non Zero value)
public class IVPScriptErrorMessage extends IVPErrorMessage {

    public IVPScriptErrorMessage(String name,
                                 Comparable subKey,
                                 String ivpDescription,
                                 Object dataObject) {
        this(new IVPMessageKey(name, subKey), ivpDescription, dataObject);
    }

    public IVPScriptErrorMessage(IVPMessageKey key,
                                 String ivpDescription,
                                 Object dataObject) {
        // The parent's remaining fields are filled with fixed "none" and null values, and the
        // object type is fixed to "DEFAULT_OBJECT_TYPE".
        super(key, ivpDescription, "none", "none", null, null,
              "DEFAULT_OBJECT_TYPE", dataObject);
    }

    /**
     * Returns the data object's text unchanged, so the script's stdout appears as is under +FAIL.
     */
    public String inIVPInfraFormat() {
        return dataObject.toString();
    }
}
