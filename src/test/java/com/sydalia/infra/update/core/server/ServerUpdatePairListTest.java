package com.sydalia.infra.update.core.server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sydalia.infra.db.DbServer;

public class ServerUpdatePairListTest {

    @Test
    public void containsPairOfServerWithoutUpdate() throws Exception {
        ServerUpdatePairList list = new ServerUpdatePairList();
        list.add(new ServerUpdatePair(new DbServer(7, false), ServerStatus.APPLY_REQUIRED, null, 0));

        assertTrue(list.containsByServerAndUpdate(
                new ServerUpdatePair(new DbServer(7, false), ServerStatus.APPLY_REQUIRED, null, 0)));
    }
}
