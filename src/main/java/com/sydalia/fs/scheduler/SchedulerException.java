package com.sydalia.fs.scheduler;

public class SchedulerException extends Exception
{
}
