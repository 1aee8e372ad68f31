/*
 * Checked exception signalling a failed executeTask() run. toString() builds a multi-line text
 * from the description and, when present, the cause's message.
 */
package com.sydalia.storage.agent.tasks;

public class TaskRunningException extends Exception {
	
	Exception originalException=null;
	
	public TaskRunningException(String description){
		super(description);
		
	}
	public TaskRunningException(String description, Exception originalException){
		super(description, originalException);
	}	

	public String toString(){
		String text="TaskRunningException\n";
		text=text+"Description:"+getMessage()+"\n";
		Throwable cause=getCause();
		if (cause!=null){
			text=text+"Cause:"+cause.getMessage()+"\n";
			text=text+"Cause:"+cause.getStackTrace().toString()+"\n";
		}
		
		return text;
	}

}
