package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "details_loading_db_application" list of the process chains model: the application and DB time of a loading process.
 */
public class sapui_processchains_details_loading_db_application implements Serializable {

	private static final long serialVersionUID = 1940860571745118696L;

	private Double applicationTime;
	private Double dbTime;
	private String urlContext;

	public Double getApplicationTime() {
		return applicationTime;
	}

	public void setApplicationTime(Double applicationTime) {
		this.applicationTime = applicationTime;
	}

	public Double getDbTime() {
		return dbTime;
	}

	public void setDbTime(Double dbTime) {
		this.dbTime = dbTime;
	}

	public String getUrlContext() {
		return urlContext;
	}

	public void setUrlContext(String urlContext) {
		this.urlContext = urlContext;
	}
}
