package nuf.sapui.processchains.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of the "top_processes_for_process_chain" list of the process chains model: the work time of the top five processes at one time.
 */
public class sapui_processchains_top_processes_for_process_chain implements Serializable {

	private static final long serialVersionUID = 2992486599093875329L;

	private Date timestamp;
	private Double workTime1;
	private Double workTime2;
	private Double workTime3;
	private Double workTime4;
	private Double workTime5;

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public Double getWorkTime1() {
		return workTime1;
	}

	public void setWorkTime1(Double workTime1) {
		this.workTime1 = workTime1;
	}

	public Double getWorkTime2() {
		return workTime2;
	}

	public void setWorkTime2(Double workTime2) {
		this.workTime2 = workTime2;
	}

	public Double getWorkTime3() {
		return workTime3;
	}

	public void setWorkTime3(Double workTime3) {
		this.workTime3 = workTime3;
	}

	public Double getWorkTime4() {
		return workTime4;
	}

	public void setWorkTime4(Double workTime4) {
		this.workTime4 = workTime4;
	}

	public Double getWorkTime5() {
		return workTime5;
	}

	public void setWorkTime5(Double workTime5) {
		this.workTime5 = workTime5;
	}
}
