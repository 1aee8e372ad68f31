package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "process_log" list of the process chains model: a message line of a process log.
 */
public class sapui_processchains_process_log implements Serializable {

	private static final long serialVersionUID = 1773988955323751823L;

	private Boolean isBold;
	private String messageText;
	private String timestamp;

	public Boolean getIsBold() {
		return isBold;
	}

	public void setIsBold(Boolean isBold) {
		this.isBold = isBold;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
