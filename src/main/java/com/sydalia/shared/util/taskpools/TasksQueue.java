package com.sydalia.shared.util.taskpools;

import java.util.LinkedList;

/**
 * The FIFO queue of the tasks waiting in a task pool (tasks are added last and taken first).
 * Not synchronized: the pool accesses it under its own lock.
 */
public class TasksQueue extends LinkedList<Runnable>
{
    private static final long serialVersionUID = 1L;
}
