package com.sydalia.insight.dashboard;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

public class UsersResponseBreakdownManagerTest {

    @Test
    public void transactionGroupingQueriesTheTransactionGroupTable() {
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        new UsersResponseBreakdownManager().setSpecificParams(3, parameters);

        assertTrue(parameters.get("GRP_TBL").contains("PW_WWTG_TRANSACTION_GRP"));
        assertEquals("'WC'", parameters.get("front_tech"));
    }
}
