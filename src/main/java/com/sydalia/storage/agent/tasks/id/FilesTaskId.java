package com.sydalia.storage.agent.tasks.id;

import com.sydalia.storage.agent.repository.objects.InstanceId;

public class FilesTaskId extends TaskId {

	private InstanceId instanceId;

	public FilesTaskId(InstanceId instanceId) {
		this.instanceId=instanceId;
	}

	public InstanceId getInstanceId() {
		return instanceId;
	}

	/**
	 * Equality rests on the instance alone, while the id string also carries the type; another id
	 * type throws ClassCastException.
	 */
	public boolean equals(Object other){
		return instanceId.equals(((FilesTaskId)other).getInstanceId());
	}
	
	public String getTaskIdString() {
		// the instance type is appended so that instances sharing a name
		// still get distinct task ids in log messages.
		return "FilesTask-"+instanceId.getInstanceName()+"("+instanceId.getInstanceType()+")";
	}


}
