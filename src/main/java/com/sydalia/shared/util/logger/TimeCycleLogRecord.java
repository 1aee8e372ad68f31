/*
 * PssLogRecord with a message cycle length that ResourceIDFilter passes to its duplicate tracking,
 * and a call time that the filter stores on each record it lets through.
 */
package com.sydalia.shared.util.logger;

public class TimeCycleLogRecord extends PssLogRecord
{
    /**
     * Backing field for the msgCycle accessors and constructor argument.
     */
    private long defTime;
    private long callTime;

    public long getCallTime()
    {
        return callTime;
    }

    public void setCallTime(long CallTime)
    {
        this.callTime = CallTime;
    }

    public long getMsgCycle()
    {
        return defTime;
    }

    public void setMsgCycle(long msgCycle)
    {
        this.defTime = msgCycle;
    }

	public TimeCycleLogRecord (com.javelin.util.logging.Level level, String message , long msgCycle)
    {
        super(level, message);
        this.defTime = msgCycle;
	}

	/**
	 * Mirrors the PssLogRecord LogResource constructor, copying the resource's id so the filter
	 * key uses it instead of "-1".
	 */
	public TimeCycleLogRecord (com.javelin.util.logging.Level level, LogResource messageConteiner , long msgCycle)
    {
        super(level, messageConteiner.getMessage());
        this.messageId = messageConteiner.getID();
        this.defTime = msgCycle;
	}

}
