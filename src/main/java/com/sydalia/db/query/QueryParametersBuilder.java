package com.sydalia.db.query;

/**
 * This interface defines the building blocks for any Paramter Builder. This type of builder cane be added to any
 * Query Request Processor and will be executed as part of the query build process
 */
public interface QueryParametersBuilder {

    /**
     * <code>buildParameters</code> creates a set of parameters that can be plugged into a query
     *
     * @param reqProcessor a <code>QueryRequestProcessor</code> value
     */
    void buildParameters(QueryRequestProcessor reqProcessor);

    /**
     * <code>completeParametersSetting</code> allows a parameter builder to complete setting the parameter within the
     * context of the whole processing flow. For example certain parameters might be needed by other builders. Allowing
     * the builders to complete their tasks after the full request was process provides this capability.
     *
     * @param reqProcessor a <code>QueryRequestProcessor</code> value
     */
    void completeParametersSetting(QueryRequestProcessor reqProcessor);
}
