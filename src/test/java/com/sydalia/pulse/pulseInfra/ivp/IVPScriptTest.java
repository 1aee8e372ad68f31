package com.sydalia.pulse.pulseInfra.ivp;

import static org.junit.Assert.*;

import org.junit.Test;

public class IVPScriptTest {

    @Test(timeout = 10000)
    public void scriptThatWritesMuchToStderrFinishes() {
        IVPScript script = new IVPScript(new IVPMessageKey("stderr"), "stderr", false, "sh",
                new String[] {"sh", "-c", "head -c 200000 /dev/zero >&2; echo done"});
        IVPMessage message = script.execute();
        assertTrue(String.valueOf(message.getDataObject()).contains("done"));
    }
}
