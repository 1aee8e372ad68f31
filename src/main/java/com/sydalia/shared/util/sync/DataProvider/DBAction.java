/*
 * Pairs an integer action code with the row data it applies to. The data is null when the
 * single-argument constructor is used.
 */
package com.sydalia.shared.util.sync.DataProvider;

public class DBAction {
    public DataInterface data;
    public int action;

    public DBAction() {
        
    }
    
    public DBAction(int _action, DataInterface _data) {
        action = _action;
        data =_data;
    }
    
    public DBAction(int _action) {
        this(_action,null);
    }
    
    public int getAction() {return action;}
    
    public DataInterface getdata() {return data;}
}
