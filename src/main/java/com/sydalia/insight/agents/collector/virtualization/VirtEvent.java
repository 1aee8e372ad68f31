package com.sydalia.insight.agents.collector.virtualization;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Class VirtEvent.
 */
public class VirtEvent {
	/** The Virtual Center Instance ID. */
	protected long VCInstId;

	/** The Event name. */
	protected String eventName;

	/** The Event string representation. */
	protected String eventData;

	/**
	 * Flag. If set, indicates that Event relevant for VM.
	 */
	protected boolean isRelevantForVM;

	/**
	 * VM name. The name of the VM that suitabe to the Event.
	 */
	protected String VM;

	/**
	 * VM Id. Id of the VM that suitabe to the Event.
	 */
	protected long VMInstId;
	
	/**
	 * Flag. If set, indicates that Event relevant for Source Machine.
	 */
	protected boolean isRelevantForSourceMachine;

	/**
	 * Source Machine name. The name of the Machine that suitabe to the source Event.
	 */
	protected String sourceMachine;

	/**
	 * Source Machine Id. Id of the Machine that suitable to the source Event.
	 */
	protected long sourceMachineInstId;

	/**
	 * Flag. If set, indicates that Event relevant for Destination Machine.
	 */
	protected boolean isRelevantForDestMachine;

	/**
	 * Destination Machine name. The name of the Machine that suitabe to the destination Event.
	 */
	protected String destMachine;

	/**
	 * Destination Machine Id. Id of the Machine that suitable to the destination Event.
	 */
	protected long destMachineInstId;

	/** The Special action make when detect Event */
	protected String specialAction;

	/** The Event timestamp. */
	protected Calendar createdTime;

	/** The Formatter to format date. */
	protected DateFormat formatter;

	/**
	 * Instantiates a new vC event.
	 * 
	 * @param VCInstId the VC instance Id
	 * @param ename the Event name
	 * @param edata the Event data
	 * @param relevantForVM flag if the Event is relevant for VM
	 * @param relevantForSourceMachine flag if the Event is relevant for source machine
	 * @param relevantForDestMachine flag if the Event is relevant for destination machine
	 * @param specialAction The Special action make when detect Event
	 */
	public VirtEvent(long VCInstId, String ename, String edata, boolean relevantForVM, boolean relevantForSourceMachine, boolean relevantForDestMachine, String specialAction) {
		this.VCInstId = VCInstId;
		eventName = ename;
		eventData = edata;
	    isRelevantForVM = relevantForVM;
	    isRelevantForSourceMachine = relevantForSourceMachine;
	    isRelevantForDestMachine = relevantForDestMachine;
	    this.specialAction = specialAction;
		
		// Each instance owns its own formatter, since SimpleDateFormat is not safe to share across
		// threads.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		// Dates are written in GMT whatever the host time zone, so records from different machines
		// compare directly.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Instantiates a new vC event with new parameters.
	 * 
	 * @param inputEvent the VC Event object
	 */
	public VirtEvent(VirtEvent inputEvent) {
		VCInstId = inputEvent.VCInstId;
		eventName = inputEvent.eventName;
		eventData = inputEvent.eventData;

	    isRelevantForVM = inputEvent.isRelevantForVM;
	    VM = inputEvent.VM;
	    VMInstId = inputEvent.VMInstId;
		   
	    isRelevantForSourceMachine = inputEvent.isRelevantForSourceMachine;
	    sourceMachine = inputEvent.sourceMachine;
	    sourceMachineInstId = inputEvent.sourceMachineInstId;

	    isRelevantForDestMachine = inputEvent.isRelevantForDestMachine;
	    destMachine = inputEvent.destMachine;
	    destMachineInstId = inputEvent.destMachineInstId;
	    
	    specialAction = inputEvent.specialAction;

		// The Calendar is shared with the source event, not copied; changing it through one event
		// changes both.
		createdTime = inputEvent.createdTime;

		// A fresh formatter rather than the source's, keeping formatters unshared.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Only the name and data appear; ids and times are left out.
		return "EID" + "=" + eventName + " " + "ED" + "=" + eventData;
	}

	/**
	 * Event data as string  
	 */
	public char[] createRecord() {
		// Requires createdTime to be set; the first constructor leaves it null, so call
		// setCreatedTime before this.
		StringBuilder stringBuilder = new StringBuilder();
		// One "KEY=value" line per field, epoch milliseconds first and then the same instant
		// formatted in GMT.
		stringBuilder.append("MILISEC").append("=")
			.append(createdTime.getTime().getTime()).append("\n");
		stringBuilder.append("D").append("=")
			.append(formatter.format(createdTime.getTime())).append("\n");
		stringBuilder.append("IID").append("=").append(VCInstId).append("\n");
		// Id fields never set print as 0.
		stringBuilder.append("VID").append("=").append(VMInstId).append("\n");
		stringBuilder.append("SID").append("=").append(sourceMachineInstId).append("\n");
		stringBuilder.append("DID").append("=").append(destMachineInstId).append("\n");
		stringBuilder.append("ED").append("=").append(eventData).append("\n");
		stringBuilder.append("EN").append("=").append(eventName).append("\n");
		// The E field is always 0 here.
		stringBuilder.append("E").append("=").append("0").append("\n");

 		return stringBuilder.toString().toCharArray();
	}
	
	/**
	 * Event data as an STS record, one column value per line  
	 */
	public String createRecordSTS() {
		// Values must stay in the order of getTableColumnsSTS, one value per line, or they land in
		// the wrong columns.
		StringBuilder stringBuilder = new StringBuilder();
		// The 30 second bucket start, unlike the exact event time written further down.
		stringBuilder.append(formatter.format(getSTSTS())).append("\n");
		// Constant value for VMEV_MINUTES_COUNT_SUM; a 30 second bucket is half a minute.
		stringBuilder.append("0.5").append("\n");
		// Matches VMEV_PWII_INSTANCE_ID, so the source machine id fills that column.
		stringBuilder.append(sourceMachineInstId).append("\n");
		stringBuilder.append(VMInstId).append("\n");
		// The destination machine id fills VMEV_NEW_PARENT_INSTANCE_ID.
		stringBuilder.append(destMachineInstId).append("\n");
		stringBuilder.append(eventName).append("\n");
		// A line break inside event data would shift every later value by one column.
		stringBuilder.append(eventData).append("\n");
		stringBuilder.append(formatter.format(createdTime.getTime())).append("\n");
		// Each record counts as one event in VMEV_EVENT_COUNT_SUM.
		stringBuilder.append("1.0").append("\n");
		

 		return stringBuilder.toString();
	}
	
	public static String getTableSTS() {
		return "PW_VMEV_VM_EVENT_S";
	}
	
	public static String[] getTableColumnsSTS() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("VMEV_TIMESTAMP").append("\n");
		stringBuilder.append("VMEV_MINUTES_COUNT_SUM").append("\n");
		stringBuilder.append("VMEV_PWII_INSTANCE_ID").append("\n");
		stringBuilder.append("VMEV_VM_INSTANCE_ID").append("\n");
		stringBuilder.append("VMEV_NEW_PARENT_INSTANCE_ID").append("\n");
		stringBuilder.append("VMEV_EVENT_ID").append("\n");
		stringBuilder.append("VMEV_EVENT_DATA").append("\n");
		stringBuilder.append("VMEV_EVENT_TIMESTAMP").append("\n");
		stringBuilder.append("VMEV_EVENT_COUNT_SUM").append("\n");

		// Built as lines and split so the order mirrors createRecordSTS line for line; nine names,
		// nine values.
		return stringBuilder.toString().split("\n");
	}
	
	/**
	 * Event timestamp rounded down to a 30 second boundary.
	 */
	public long getSTSTS() {
		// Example: 1000045000 ms gives remainder 25000 and bucket start 1000020000. Negative times
		// round toward zero instead.
		return (createdTime.getTime().getTime() - (createdTime.getTime().getTime() % 30000L));
	}
	
	/**
	 * Gets the event name.
	 * 
	 * @return Event name
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * Sets the event name.
	 * 
	 * @param eventName the Event name
	 */
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * Gets the event data.
	 * 
	 * @return Event data
	 */
	public String getEventData() {
		return eventData;
	}

	/**
	 * Sets the event data.
	 * 
	 * @param eventData the Event data
	 */
	public void setEventData(String eventData) {
		this.eventData = eventData;
	}

	
	
    /**
     * Checks if is Event relevant for VM.
     * 
     * @return true, if Event relevant for VM
     */
    public boolean isRelevantForVM() {
        return isRelevantForVM;
    }

    /**
     * Sets the Event relevant for VM.
     * 
     * @param isRelevantForVM the boolean indicates that Event relevant for VM.
     */
    public void setRelevantForVM(boolean isRelevantForVM) {
        this.isRelevantForVM = isRelevantForVM;
    }
    
    /**
     * Checks if is Event relevant for Source machine.
     * 
     * @return true, if Event relevant for Source machine
     */
    public boolean isRelevantForSourceMachine() {
        return isRelevantForSourceMachine;
    }

    /**
     * Sets the Event relevant for Source machine.
     * 
     * @param isRelevantForSourceMachine the boolean indicates that Event relevant for Source machine.
     */
    public void setRelevantForSourceMachine(boolean isRelevantForSourceMachine) {
        this.isRelevantForSourceMachine = isRelevantForSourceMachine;
    }
    
    /**
     * Checks if is Event relevant for Destination machine.
     * 
     * @return true, if Event relevant for Destination machine
     */
    public boolean isRelevantForDestMachine() {
        return isRelevantForDestMachine;
    }

    /**
     * Sets the Event relevant for Destination machine.
     * 
     * @param isRelevantForDestMachine the boolean indicates that Event relevant for Destination machine.
     */
    public void setRelevantForDestMachine(boolean isRelevantForDestMachine) {
        this.isRelevantForDestMachine = isRelevantForDestMachine;
    }
    
    /**
     * Return the name of the VM that suitabe to the Event.
     * 
     * @return String the name of the VM.
     */
    public String getVM() {
        return VM;
    }

    /**
     * Sets the name of the VM that suitabe to the Event.
     * 
     * @param vm the name of the VM.
     */
    public void setVM(String vm) {
        VM = vm;
    }
    
    /**
     * Return the name of the Source machine that suitabe to the Event.
     * 
     * @return String the name of the Source machine.
     */
    public String getSourceMachine() {
        return sourceMachine;
    }

    /**
     * Sets the name of the Source machine that suitabe to the Event.
     * 
     * @param sourceMachine the name of the Source machine.
     */
    public void setSourceMachine(String sourceMachine) {
        this.sourceMachine = sourceMachine;
    }
    
    /**
     * Return the name of the Destination machine that suitabe to the Event.
     * 
     * @return String the name of the Destination machine.
     */
    public String getDestMachine() {
        return destMachine;
    }

    /**
     * Sets the name of the Destination machine that suitabe to the Event.
     * 
     * @param destMachine the name of the Destination machine.
     */
    public void setDestMachine(String destMachine) {
        this.destMachine = destMachine;
    }
    
	/**
	 * Gets the Created Time.
	 * 
	 * @return the createdTime
	 */
	public Calendar getCreatedTime() {
		return createdTime;
	}

	/**
	 * Sets the Created Time.
	 * 
	 * @param createdTime the createdTime to set
	 */
	public void setCreatedTime(Calendar createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * Return the Id of the VM that suitable to the Event.
	 * 
	 * @return long the VM Id.
	 */
    public long getVMInstId() {
		return VMInstId;
	}

	/**
     * Sets the Id of the VM that suitabe to the Event.
	 * @param instId the VM Id.
	 */
	public void setVMInstId(long instId) {
		this.VMInstId = instId;
	}
    
	/**
	 * Return the Id of the Source Machine that suitable to the Source Event.
	 * 
	 * @return long the Source Machine Id.
	 */
    public long getSourceMachineInstId() {
		return sourceMachineInstId;
	}

	/**
     * Sets the Id of the Source Machine that suitabe to the Source Event.
	 * @param sourceMachineInstId the Source Machine Id.
	 */
	public void setSourceMachineInstId(long sourceMachineInstId) {
		this.sourceMachineInstId = sourceMachineInstId;
	}

	/**
	 * Return the Id of the Destination Machine that suitable to the Destination Event.
	 * 
	 * @return long the Destination Machine Id.
	 */
    public long getDestMachineInstId() {
		return destMachineInstId;
	}

	/**
     * Sets the Id of the Destination Machine that suitabe to the Destination Event.
	 * @param destMachineInstId the Destination Machine Id.
	 */
	public void setDestMachineInstId(long destMachineInstId) {
		this.destMachineInstId = destMachineInstId;
	}

	/**
	 * Return the Id of the VC.
	 * 
	 * @return long the VC Id.
	 */
    public long getVCInstId() {
		return VCInstId;
	}

	/**
     * Sets the Id of the VC.
	 * @param instId the VC Id.
	 */
	public void setVCInstId(long instId) {
		this.VCInstId = instId;
	}

	/**
	 * Gets the special action.
	 * 
	 * @return the special action
	 */
	public String getSpecialAction() {
		return specialAction;
	}

	/**
	 * Sets the special action.
	 * 
	 * @param specialAction the new special action
	 */
	public void setSpecialAction(String specialAction) {
		this.specialAction = specialAction;
	}

}
