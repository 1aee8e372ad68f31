/*
 * Extends the JVM description with an int status whose value is matched against StatusColor
 * indices to report up, down or unknown and to give a display name. The hostName and jvmId fields
 * it sets are inherited from JVM.
 */
package com.sydalia.javaperf.db.access;

import com.sydalia.javaperf.db.cache.StatusColor;

import java.io.Serializable;

public class JvmStatus extends JVM implements Serializable{
	private static final long serialVersionUID = 7207103767341581947L;

	int status;
	
	public JvmStatus(){
		//bean
	}
	/**
	 * @param hostName
	 * @param jvmId
	 * @param status
	 */
	public JvmStatus(String hostName, String jvmId, int status) {
		super();
		this.jvmId = jvmId;
		this.hostName = hostName;
		this.status = status;
	}
	
	/**
	 * Gets the status.
	 * @return int
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * Sets the status.
	 * @param status The status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	public boolean equals( Object aThat ) {
		if ( !(aThat instanceof JvmStatus) ) return false;
		// Equality needs both the JVM part, as judged by JVM.equals, and an identical status.
		if ( !super.equals(aThat) ) return false;
		JvmStatus that = (JvmStatus)aThat;
		return 
		((this.status == that.status))
		;
	}
	
	public boolean isUp(){
		return StatusColor.GREEN.getIndex() == this.status;
			
	}
	public boolean isDown(){
		return StatusColor.RED.getIndex() == this.status;
	}
	public boolean isUnknown(){
		return StatusColor.UNKNOWN.getIndex() == this.status;
	}
	
	public String getUIName(){
		// The display name comes from the StatusColor found for the status index; the same lookup
		// also supplies the status text in toString.
		return StatusColor.findByIndex(this.status).getUIName();
	}
	
	public String toString ()
	{
		return "<JvmStatus" + " hostName=" + "\""+hostName+"\"" + " jvmID="+"\""+ jvmId+"\"" + " status="+"\"" + StatusColor.findByIndex(status) + "\"" + " ui status=" + "\""+ getUIName()+ "\"" +" /> ";
	}

}
