package com.sydalia.storage.agent.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.storage.agent.util.FileLocker.LOCK_ENTITIES;

public class FileLockerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void locksAndReleasesTheEntityRegionOfTheSharedFile() throws Exception {
        File shared = tmp.newFile("agent.lock");
        FileLocker locker = new FileLocker(shared.getPath());

        assertTrue(locker.lockFile(LOCK_ENTITIES.ENTITY_STORAGE));
        assertFalse("a nested lock by the holding thread is not taken again", locker.lockFile(LOCK_ENTITIES.ENTITY_STORAGE));
        assertTrue(locker.releaseFileLock(LOCK_ENTITIES.ENTITY_STORAGE));
        assertFalse("nothing left to release", locker.releaseFileLock(LOCK_ENTITIES.ENTITY_STORAGE));

        assertTrue("the region can be locked again after release", locker.lockFile(LOCK_ENTITIES.ENTITY_STORAGE));
        assertTrue(locker.releaseFileLock(LOCK_ENTITIES.ENTITY_STORAGE));
        locker.channel.close();
    }

    @Test
    public void entitiesWithoutARegionNeedNoLock() throws Exception {
        FileLocker locker = new FileLocker(tmp.newFile("agent2.lock").getPath());
        assertFalse(locker.lockFile(LOCK_ENTITIES.E_SERVICE));
        assertFalse(locker.releaseFileLock(LOCK_ENTITIES.E_SERVICE));
        locker.channel.close();
    }

    @Test
    public void anotherThreadWaitsUntilTheRegionIsReleased() throws Exception {
        final File shared = tmp.newFile("agent3.lock");
        final FileLocker first = new FileLocker(shared.getPath());
        assertTrue(first.lockFile(LOCK_ENTITIES.ENTITY_CRON));
        final boolean[] got = new boolean[1];
        Thread other = new Thread() {
            public void run() {
                try {
                    FileLocker second = new FileLocker(shared.getPath());
                    got[0] = second.lockFile(LOCK_ENTITIES.ENTITY_CRON);
                    second.releaseFileLock(LOCK_ENTITIES.ENTITY_CRON);
                    second.channel.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        other.start();
        other.join(200);
        assertTrue("blocked while the first locker holds the region", other.isAlive());
        assertTrue(first.releaseFileLock(LOCK_ENTITIES.ENTITY_CRON));
        other.join(2000);
        assertFalse(other.isAlive());
        assertTrue(got[0]);
        first.channel.close();
    }

    @Test
    public void aFailedRegionLockLeavesTheEntityFree() throws Exception {
        File shared = tmp.newFile("agent4.lock");
        FileLocker broken = new FileLocker(shared.getPath());
        broken.channel.close();
        try {
            broken.lockFile(LOCK_ENTITIES.ENTITY_STORAGE_FILE);
            fail("a closed channel cannot lock");
        } catch (IOException expected) {
        }
        FileLocker locker = new FileLocker(shared.getPath());
        assertTrue(locker.lockFile(LOCK_ENTITIES.ENTITY_STORAGE_FILE));
        assertTrue(locker.releaseFileLock(LOCK_ENTITIES.ENTITY_STORAGE_FILE));
        locker.channel.close();
    }
}
