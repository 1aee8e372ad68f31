/*
 * Fixed outcome of a write: a success flag and a byte count, both set in the constructor, with no
 * setters.
 */
package com.sydalia.storage.agent.adaptors.responses;

public class WriterResponse extends AdaptorResponse
{
	private Boolean success  = false;

	private long    numOfByts = 0;

	public WriterResponse (Boolean success, long numOfByts)
	{
		this.success = success;
		this.numOfByts = numOfByts;
	}

	/**
	 * Returns the Boolean object as given. If it was constructed with null, unboxing the result,
	 * for example in an if, throws NullPointerException.
	 */
	public Boolean isSuccess ()
	{
		return success;
	}

	public long getNumOfByts ()
	{
		return numOfByts;
	}

	@Override
	public String toString ()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("WriterResponse[");
		buffer.append("numOfByts = ")
			.append(numOfByts)
			.append(" success = ")
			.append(success);
		buffer.append("]");
		return buffer.toString();
	}
}
