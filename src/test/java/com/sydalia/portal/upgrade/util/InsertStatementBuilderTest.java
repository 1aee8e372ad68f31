package com.sydalia.portal.upgrade.util;

import static org.junit.Assert.assertEquals;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class InsertStatementBuilderTest {

    @Test
    public void buildsParameterisedInsertForTheUpgradedRow() {
        InsertStatementBuilder builder = new InsertStatementBuilder("Users_Roles", Arrays.asList(
                new InsertStatementColumn("userId", 0, Types.BIGINT, 5L),
                new InsertStatementColumn("roleId", 1, Types.BIGINT, 9L)));
        assertEquals("INSERT INTO Users_Roles ( userId  , roleId  ) VALUES ( ?  , ?  ) ", builder.getInsertStatement());

        InsertStatementBuilder single = new InsertStatementBuilder("Counter",
                Collections.singletonList(new InsertStatementColumn("name", 0, Types.VARCHAR, "x")));
        assertEquals("INSERT INTO Counter ( name  ) VALUES ( ?  ) ", single.getInsertStatement());
    }
}
