package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.shared.retriever.MetaDataBuilder;

import java.util.List;

/**
 * This class represent the query called to PW
 */
public class PwQuery {

    /** ID of the query as arrived from GUI.*/
    public String queryId;

    /** Query generated to PW. */
    public String sqlQuery;

    /**retrival meta information about the query.*/
    public MetaDataBuilder metaData;

    /**User query object.*/
    public DataQuery guiQuery; // web query

    /**the bind variables in order to be used in the query.*/
    public List bindVarList = null;

    /**
     * C'Cor.
     *
     * @param queryId - String
     * @param sqlQuery - String
     * @param bindVarList - List
     * @param metaData - MetaDataBuilder
     * @param guiQuery - DataQuery
     */
    public PwQuery(String queryId, String sqlQuery, List bindVarList, MetaDataBuilder metaData, DataQuery guiQuery) {
        this.queryId = queryId;
        this.sqlQuery = sqlQuery;
        this.bindVarList = bindVarList;
        this.metaData = metaData;
        this.guiQuery = guiQuery;
    }
}
