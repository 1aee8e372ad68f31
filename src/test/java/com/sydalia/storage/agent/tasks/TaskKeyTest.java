package com.sydalia.storage.agent.tasks;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import com.sydalia.storage.agent.tasks.id.AgentStatisticsTaskId;
import com.sydalia.storage.agent.tasks.id.InstancesTaskId;

public class TaskKeyTest {

    @Test
    public void keysOfDifferentTaskTypesSortSideBySide() {
        TreeSet<TaskKey> keys = new TreeSet<TaskKey>(Arrays.asList(new TaskKey(new AgentStatisticsTaskId()),
                new TaskKey(new InstancesTaskId())));
        assertEquals(2, keys.size());
    }
}
