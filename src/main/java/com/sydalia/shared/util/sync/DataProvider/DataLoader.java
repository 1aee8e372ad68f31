/*
 * Base for converting one source row into a DataInterface built from the factory prototype. The
 * prototype defaults to a SimpleData.
 */
package com.sydalia.shared.util.sync.DataProvider;

import java.sql.SQLException;

public abstract class DataLoader {
    DataInterface factory;

    public DataLoader(DataInterface _factory) {factory = _factory;}
    
    public DataLoader() {
        this(new SimpleData());
    }
    public abstract DataInterface toData(Object row) throws SQLException;
         
}
