package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "ccms_alert_folders" list of the process chains model: a CCMS monitor tree node (monitor or MTE folder).
 */
public class sapui_processchains_ccms_alert_folders implements Serializable {

	private static final long serialVersionUID = 717014664455932362L;

	private String id;
	private Boolean monitor;
	private String monitorName;
	private String monitorSet;
	private String mtmcname;
	private String mtuid;
	private String parent;
	private String shortName;
	private Double status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Boolean getMonitor() {
		return monitor;
	}

	public void setMonitor(Boolean monitor) {
		this.monitor = monitor;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}

	public String getMonitorSet() {
		return monitorSet;
	}

	public void setMonitorSet(String monitorSet) {
		this.monitorSet = monitorSet;
	}

	public String getMtmcname() {
		return mtmcname;
	}

	public void setMtmcname(String mtmcname) {
		this.mtmcname = mtmcname;
	}

	public String getMtuid() {
		return mtuid;
	}

	public void setMtuid(String mtuid) {
		this.mtuid = mtuid;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public Double getStatus() {
		return status;
	}

	public void setStatus(Double status) {
		this.status = status;
	}
}
