package com.sydalia.storage.agent.priority.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.repository.objects.File;
import com.sydalia.storage.agent.repository.objects.File.MappingStatus;
import com.sydalia.storage.agent.repository.objects.InstanceId;

/**
 * The inputs of the priority manager's re-mapping decision for one file.
 */
public class ConditionBooleansTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long END = 1000000000L;
    private static final List<String> ALL = Collections.<String>emptyList();

    /** A file whose last mapping ran 10 minutes and ended at END. */
    private static File file(MappingStatus status) {
        File f = new File(new InstanceId("HOST\\ORA1", InstanceId.OR_INSTANCE_TYPE, "12"), "/u01/users01.dbf", 7, 1,
                null, OSAdaptor.StorageVendorsType.EMCSYMM, 1 << 20);
        f.setMappingStatus(status);
        f.setLastExecutionStart(END - 10 * MINUTE);
        f.setLastExecutionEnd(END);
        return f;
    }

    /** max wait 7 days, 3 times the last duration, min wait 60 minutes */
    private static ConditionBooleans at(long i3Time, File f, List<String> include, boolean mapAll) {
        return new ConditionBooleans(i3Time, f, include, "/u01/users01.dbf", 7 * 24 * 60L, 3L, 60L, mapAll, true);
    }

    @Test
    public void aMappedFileWaitsForTheMinimumTimeAndAMultipleOfItsLastRun() {
        File mapped = file(MappingStatus.Mapped);
        ConditionBooleans soon = at(END + 20 * MINUTE, mapped, ALL, false);
        assertFalse("the 60 minute minimum has not passed", soon.getIs_const_map_wait_time_limit());
        assertFalse("3 x 10 minutes have not passed", soon.getIs_const_map_wait_multiple_limit());
        assertFalse(soon.getIs_const_map_wait_max_time_limit());
        assertTrue("an empty include list includes every file", soon.getIsFileOnIncludeList());

        ConditionBooleans later = at(END + 61 * MINUTE, mapped, ALL, false);
        assertTrue(later.getIs_const_map_wait_time_limit());
        assertTrue(later.getIs_const_map_wait_multiple_limit());
        assertFalse(later.getIs_map_all_files());

        ConditionBooleans weekLater = at(END + 7 * 24 * 60 * MINUTE + 1, mapped, ALL, false);
        assertTrue(weekLater.getIs_const_map_wait_max_time_limit());
    }

    @Test
    public void statusAndSettingsDecideTheOtherConditions() {
        long weekLater = END + 7 * 24 * 60 * MINUTE + 1;

        ConditionBooleans failed = at(END + MINUTE, file(MappingStatus.Failed), ALL, false);
        assertTrue("a failed file is not held back by its last run", failed.getIs_const_map_wait_multiple_limit());

        File inProgress = file(MappingStatus.MapInProgress);
        inProgress.setOnStorage(false);
        ConditionBooleans busy = at(weekLater, inProgress, ALL, true);
        assertTrue(busy.getIsFileMapInProgress());
        assertFalse("a file being mapped never reaches the max wait", busy.getIs_const_map_wait_max_time_limit());
        assertFalse(busy.isFileOnStorage());
        assertTrue("map-all forces every file not yet mapped", busy.getIs_map_all_files());

        File offStorage = file(MappingStatus.RemapNeeded);
        offStorage.setOnStorage(false);
        offStorage.setUnidentifiedIO(500);
        ConditionBooleans stale = at(weekLater, offStorage, Arrays.asList("/u02/other.dbf"), false);
        assertTrue("past the max wait the file is tried again as on storage", stale.isFileOnStorage());
        assertTrue(stale.getIsFileHaveUnidentifiedIO());
        assertFalse(stale.getIsFileOnIncludeList());
        assertEquals(Boolean.TRUE, stale.getEnablePrioritization());
    }
}
