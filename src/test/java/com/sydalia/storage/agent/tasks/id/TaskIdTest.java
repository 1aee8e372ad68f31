package com.sydalia.storage.agent.tasks.id;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class TaskIdTest {

    @Test
    public void idsOfDifferentTypesSortSideBySide() {
        TreeSet<TaskId> ids = new TreeSet<TaskId>(Arrays.asList(new AgentStatisticsTaskId(),
                new InstancesTaskId(), new StatisticsFileCleaningTaskId()));
        assertEquals(3, ids.size());
        assertEquals("Agent Statistics", ids.first().getTaskIdString());
    }
}
