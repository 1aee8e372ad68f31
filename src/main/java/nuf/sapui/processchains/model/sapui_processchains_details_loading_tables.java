package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "details_loading_tables" list of the process chains model: an InfoProvider of a loading process.
 */
public class sapui_processchains_details_loading_tables implements Serializable {

	private static final long serialVersionUID = 1124957387565003630L;

	private String numberOfRecords;
	private String tableName;
	private String type;

	public String getNumberOfRecords() {
		return numberOfRecords;
	}

	public void setNumberOfRecords(String numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
