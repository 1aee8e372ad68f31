package com.sydalia.storage.agent.tasks.objects;

/**
 * Payload with no data; its hooks are empty and its text form is an empty string.
 */
public class DummyTaskObject extends BasicTaskObject {
	public void startExecution()
	{
		// Hook for actions before execution begins
	}
	
	public void finishExecution()
	{
		// Hook for actions after execution ended
	}

	@Override
	public String toString() {
		return "";
	}
}
