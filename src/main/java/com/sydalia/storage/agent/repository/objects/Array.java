/*
 * Holds one storage array's identity and vendor type, both fixed at construction, as a
 * serializable repository object; toString joins the two into a short label for display.
 */
package com.sydalia.storage.agent.repository.objects;

import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.tasks.objects.BasicTaskObject;

public class Array extends BasicObject {
	
	private static final long serialVersionUID = 1L;
	
	private ArrayId arrayId;
	private OSAdaptor.StorageVendorsType type;
	
	private BasicTaskObject taskObject;
	
	public Array(ArrayId arrayId, OSAdaptor.StorageVendorsType type) {
		this.arrayId = arrayId;
		this.type = type;
	}
	
	public ArrayId getArrayId(){
		return arrayId;
	}
	
	public OSAdaptor.StorageVendorsType getType(){
		return type;
	}
	
	public BasicTaskObject getTaskObject(){
		return taskObject;		
	}
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		// The id prints through ArrayId.toString, which adds its own prefix, so an id "A1" of type
		// T reads "Array ArrayId A1 (Type T)".
		sb.append("Array ").append(arrayId);
		sb.append(" (Type ").append(getType()).append(")");
		
		return sb.toString();
	}
}
