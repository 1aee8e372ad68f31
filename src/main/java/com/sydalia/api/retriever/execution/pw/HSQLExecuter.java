/*
 * Supplies the pool name "hsql" to PWExecuter through its getPoolName override.
 */
package com.sydalia.api.retriever.execution.pw;

public class HSQLExecuter extends PWExecuter {

    /**
     * @see com.sydalia.api.retriever.execution.pw.PWExecuter#getPoolName()
     */
    @Override
    protected String getPoolName() {
        return "hsql";
    }
}
