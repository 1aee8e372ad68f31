/*
 * Identifies one configuration task per array. Equality compares ArrayIds, while hashing and
 * ordering inherited from TaskId use the "ArrayConfigurationTask for" string.
 */
package com.sydalia.storage.agent.tasks.id;

import com.sydalia.storage.agent.repository.objects.ArrayId;

public class ArrayConfigurationTaskId extends TaskId {

	private ArrayId arrayId;
	
	public ArrayConfigurationTaskId(ArrayId arrayId){
		this.arrayId = arrayId;
	}
	
	public ArrayId getArrayId() {
		return arrayId;
	}
		
	public boolean equals(Object other){
		return arrayId.equals(((ArrayConfigurationTaskId)other).getArrayId());
	}
	
	public String getTaskIdString() {
		return "ArrayConfigurationTask for "+ arrayId.toString();
	}

}
