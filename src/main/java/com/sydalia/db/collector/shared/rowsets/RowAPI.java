package com.sydalia.db.collector.shared.rowsets;

import com.sydalia.db.collector.shared.DBCollectorException;

import java.sql.ResultSet;
import java.util.Map;

/**
 * Common contract of the sample data: rows and their containers are built from the database,
 * from key/value maps, and written to and read from the one-sample bracket text format of
 * Rowsets.
 */
public interface RowAPI {

	public void buildFromResultSet(ResultSet resultSet) throws DBCollectorException;

	public Map<String, String> getKeyValueMap();

	public void buildFromKeyValueMap(Map<String, String> keyValueMap) throws DBCollectorException;

	public String toOneSampleString();

	public void buildFromOneSampleString(String string) throws DBCollectorException;
}
