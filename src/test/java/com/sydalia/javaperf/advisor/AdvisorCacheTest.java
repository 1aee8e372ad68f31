package com.sydalia.javaperf.advisor;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdvisorCacheTest {

    @BeforeClass
    public static void setHome() {
        // the home the programs are started with, unless an earlier test of this JVM set one
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
    }

    @Test
    public void recordingProgressDoesNotHoldTheLockWhileWaitingForTheConfigurator() throws Exception {
        AdvisorCache.createAdvisorProgress("progress-1-2-3");
        Thread recorder = new Thread(() -> AdvisorCache.addAdvisorProgress("progress-1-2-3", "advisor.progress", Locale.FRENCH));
        Thread clearer = new Thread(AdvisorCache::clearAdvisorConfigurator);
        // this thread stands for one inside getAdvisorConfigurator, which is about to clear the configurator
        synchronized (AdvisorCache.class) {
            recorder.start();
            while (recorder.getState() != Thread.State.BLOCKED)
                Thread.sleep(10);
            clearer.start();
            clearer.join(2000);
            assertFalse("clearAdvisorConfigurator waits for the lock the recording thread holds", clearer.isAlive());
        }
        recorder.join(10000);
        clearer.join(2000);
    }
}
