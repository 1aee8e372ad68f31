package com.sydalia.infra.update.core.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProgressServersInstallationsTest {

    private static DbServer server(int id, String name) throws Exception {
        DbServer server = new DbServer(id, false);
        server.setDummyObject(true);
        server.setName(name);
        return server;
    }

    @Test
    public void singleUpdateErrorNamesTheFailedServer() throws Exception {
        ProgressServersInstallations installations = new ProgressServersInstallations();
        DbServer failed = null;
        for (int id = 1; id <= 5; id++) {
            DbServer server = server(id, "server" + id);
            installations.addServer(server, 1, UpdateClassMode.RESTART_INSTALL);
            if (id == 3)
                failed = server;
        }
        installations.updateServerErrorGeneral(failed, new Exception("disk full"));

        try {
            installations.checkErrorForFailed(UpdateClassMode.RESTART_INSTALL, null);
            fail("no error for the failed server");
        } catch (PssInternalException e) {
            assertEquals("server3", e.getUiMessage().getParameters().getParameterValue("server", true));
        }
    }
}
