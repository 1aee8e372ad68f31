package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "details_loading_db_items" list of the process chains model: the DB time of one group of programs of a loading process.
 */
public class sapui_processchains_details_loading_db_items implements Serializable {

	private static final long serialVersionUID = 2052370824510620611L;

	private Double duration;
	private String name;
	private String urlContext;

	public Double getDuration() {
		return duration;
	}

	public void setDuration(Double duration) {
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrlContext() {
		return urlContext;
	}

	public void setUrlContext(String urlContext) {
		this.urlContext = urlContext;
	}
}
