package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "root_cause_analysis" list of the process chains model: the result of one root cause analysis test.
 */
public class sapui_processchains_root_cause_analysis implements Serializable {

	private static final long serialVersionUID = 1192703958279637721L;

	private String infoPackageName;
	private String result;
	private String testType;

	public String getInfoPackageName() {
		return infoPackageName;
	}

	public void setInfoPackageName(String infoPackageName) {
		this.infoPackageName = infoPackageName;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}
}
