package nuf.sapui.processchains.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of the "ccms_alerts" list of the process chains model: a CCMS alert of an MTE.
 */
public class sapui_processchains_ccms_alerts implements Serializable {

	private static final long serialVersionUID = 4016062999534960953L;

	private String alertText;
	private String context;
	private String objectName;
	private String shortName;
	private Double status;
	private Date timestamp;

	public String getAlertText() {
		return alertText;
	}

	public void setAlertText(String alertText) {
		this.alertText = alertText;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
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

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
