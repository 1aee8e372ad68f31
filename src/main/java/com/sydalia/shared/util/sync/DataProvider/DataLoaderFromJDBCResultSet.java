/*
 * Turns the current row of a JDBC ResultSet into a clone of the factory prototype, setting one
 * field per column under its column name.
 */
package com.sydalia.shared.util.sync.DataProvider;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class DataLoaderFromJDBCResultSet extends DataLoader {

    public DataLoaderFromJDBCResultSet(DataInterface _factory) {super(_factory);}
    
    public DataLoaderFromJDBCResultSet() {}
    
    @Override
    public DataInterface toData(Object _source) throws SQLException {
        DataInterface ret = null;
        
        ResultSet rs = (ResultSet)_source;
        ResultSetMetaData rsmd = rs.getMetaData();                
        ret = ((DataInterface)factory.clone());
        // JDBC columns are 1-based, so a three-column row visits indexes 1, 2 and 3.
        for(int idx = 1; idx <= rsmd.getColumnCount(); idx ++){
            Object columnVal;
            // DATE columns are read as timestamps so that any time-of-day part is kept.
            if (rsmd.getColumnType(idx) == Types.DATE) {
                columnVal = rs.getTimestamp(idx);
            }
            else {
                columnVal = rs.getObject(idx);
            }
            ret.setFieldValue(rsmd.getColumnName(idx),columnVal);
        }
        return ret;
    }
}
