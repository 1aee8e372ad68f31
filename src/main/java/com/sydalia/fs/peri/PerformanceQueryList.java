package com.sydalia.fs.peri;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The baseline and summary counts are expected to match the metadata array lengths handed to
 * PerformanceData.
 */
public interface PerformanceQueryList {
    // Possible summaryQueriesJoinType return values

    static final String FULL = "full";

    static final String LEFT = "left";

    static final String RIGHT = "right";

    // Executes the queries and returns their result sets
    ResultSet[] executeQueries() throws SQLException;

    void setBindVariables(Object[] v) throws SQLException;

    // return the number of baseline queries in this list
    int numberOfBaselineQueries();

    // Returns the number of summary queries in this list
    int numberOfSummaryQueries();

    // Close all open objects
    void close() throws SQLException;

    // Returns the join type of each summary query
    String[] summaryQueriesJoinType();
}
