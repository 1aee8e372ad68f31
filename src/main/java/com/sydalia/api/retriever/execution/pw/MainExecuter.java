/*
 * Supplies the pool name "main" to PWExecuter through its getPoolName override.
 */
package com.sydalia.api.retriever.execution.pw;

public class MainExecuter extends PWExecuter {
    /**
     * @see com.sydalia.api.retriever.execution.pw.PWExecuter#getPoolName()
     */
    @Override
    protected String getPoolName() {
        return "main";
    }
}
