/*
 * Converts SQL text to the driver's native form through one static connection taken from the pool
 * under the name "pw". The method is synchronized, so only one caller at a time creates or uses
 * that shared connection.
 */
package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.shared.connectionpool.ConnectionManager;

import java.sql.Connection;

public final class DBLayer {

    private static ConnectionManager cm = null;
    private static Connection conn = null;
    
    public static synchronized String getNativeSQL(String sql) throws Exception {
        
        // Retries every 20 seconds until a connection is obtained, so a caller blocks for as long
        // as the pool keeps failing.
        while (conn == null) {
            try {
                cm = ConnectionManager.getInstance();
                conn = cm.getConnection("pw");
            } catch (Exception e) {
            	PsiLog.logError("3010102 Can't create a connection to the PW.",e);
            	Thread.sleep(20000);
            }
          
        }
        
        String nativeSQL = sql;
        nativeSQL = conn.nativeSQL(sql);
        return nativeSQL;
    }    
    
    
    public static void main(String[] args) {
		try {
		for (int i=0; i < 1000; i++)
			System.out.println(getNativeSQL("select ? from AAA" + i + " where d=" +  (i*100) + " and a=?"));
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
        
    }


}
