package nuf.sapui.processchains.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of the "slider" list of the process chains model: a bar of the time slider.
 */
public class sapui_processchains_slider implements Serializable {

	private static final long serialVersionUID = 2660016534340306513L;

	private Double barColor;
	private Date barStartTime;

	public Double getBarColor() {
		return barColor;
	}

	public void setBarColor(Double barColor) {
		this.barColor = barColor;
	}

	public Date getBarStartTime() {
		return barStartTime;
	}

	public void setBarStartTime(Date barStartTime) {
		this.barStartTime = barStartTime;
	}
}
