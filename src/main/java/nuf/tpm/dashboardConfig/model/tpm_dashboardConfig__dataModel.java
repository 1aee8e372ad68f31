package nuf.tpm.dashboardConfig.model;

import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The data model of the Insight dashboard configuration screens: one list per kind of row, the ids
 * of a saved item, and the metadata of the response (error). It is sent serialized from the
 * Insight FocalPoint to the UI server.
 */
public class tpm_dashboardConfig__dataModel implements IDataModel, Serializable {

	private static final long serialVersionUID = 2838398469065795725L;

	private ArrayList<tpm_dashboardConfig_availableApplications> availableApplications;
	private ArrayList<tpm_dashboardConfig_availableBizTransactions> availableBizTransactions;
	private ArrayList<tpm_dashboardConfig_availableTransactions> availableTransactions;
	private ArrayList<tpm_dashboardConfig_defaultHealth> defaultHealth;
	private ArrayList<tpm_dashboardConfig_selectedApplications> selectedApplications;
	private ArrayList<tpm_dashboardConfig_selectedBizTransactions> selectedBizTransactions;
	private ArrayList<tpm_dashboardConfig_selectedTransactions> selectedTransactions;
	private ArrayList<tpm_dashboardConfig_treeItems> treeItems;
	private tpm_dashboardConfig_rowsetMetadata_saveApplicationGroup rowsetMetadata__saveApplicationGroup;
	private tpm_dashboardConfig_rowsetMetadata_saveBizTransaction rowsetMetadata__saveBizTransaction;
	private ModelMetaData modelMetaData;
	private String missingFieldInResponse;

	public ArrayList<tpm_dashboardConfig_availableApplications> getAvailableApplications() {
		return availableApplications;
	}

	public void setAvailableApplications(ArrayList<tpm_dashboardConfig_availableApplications> availableApplications) {
		this.availableApplications = availableApplications;
	}

	public ArrayList<tpm_dashboardConfig_availableBizTransactions> getAvailableBizTransactions() {
		return availableBizTransactions;
	}

	public void setAvailableBizTransactions(ArrayList<tpm_dashboardConfig_availableBizTransactions> availableBizTransactions) {
		this.availableBizTransactions = availableBizTransactions;
	}

	public ArrayList<tpm_dashboardConfig_availableTransactions> getAvailableTransactions() {
		return availableTransactions;
	}

	public void setAvailableTransactions(ArrayList<tpm_dashboardConfig_availableTransactions> availableTransactions) {
		this.availableTransactions = availableTransactions;
	}

	public ArrayList<tpm_dashboardConfig_defaultHealth> getDefaultHealth() {
		return defaultHealth;
	}

	public void setDefaultHealth(ArrayList<tpm_dashboardConfig_defaultHealth> defaultHealth) {
		this.defaultHealth = defaultHealth;
	}

	public ArrayList<tpm_dashboardConfig_selectedApplications> getSelectedApplications() {
		return selectedApplications;
	}

	public void setSelectedApplications(ArrayList<tpm_dashboardConfig_selectedApplications> selectedApplications) {
		this.selectedApplications = selectedApplications;
	}

	public ArrayList<tpm_dashboardConfig_selectedBizTransactions> getSelectedBizTransactions() {
		return selectedBizTransactions;
	}

	public void setSelectedBizTransactions(ArrayList<tpm_dashboardConfig_selectedBizTransactions> selectedBizTransactions) {
		this.selectedBizTransactions = selectedBizTransactions;
	}

	public ArrayList<tpm_dashboardConfig_selectedTransactions> getSelectedTransactions() {
		return selectedTransactions;
	}

	public void setSelectedTransactions(ArrayList<tpm_dashboardConfig_selectedTransactions> selectedTransactions) {
		this.selectedTransactions = selectedTransactions;
	}

	public ArrayList<tpm_dashboardConfig_treeItems> getTreeItems() {
		return treeItems;
	}

	public void setTreeItems(ArrayList<tpm_dashboardConfig_treeItems> treeItems) {
		this.treeItems = treeItems;
	}

	public tpm_dashboardConfig_rowsetMetadata_saveApplicationGroup getRowsetMetadata__saveApplicationGroup() {
		return rowsetMetadata__saveApplicationGroup;
	}

	public void setRowsetMetadata__saveApplicationGroup(tpm_dashboardConfig_rowsetMetadata_saveApplicationGroup rowsetMetadata__saveApplicationGroup) {
		this.rowsetMetadata__saveApplicationGroup = rowsetMetadata__saveApplicationGroup;
	}

	public tpm_dashboardConfig_rowsetMetadata_saveBizTransaction getRowsetMetadata__saveBizTransaction() {
		return rowsetMetadata__saveBizTransaction;
	}

	public void setRowsetMetadata__saveBizTransaction(tpm_dashboardConfig_rowsetMetadata_saveBizTransaction rowsetMetadata__saveBizTransaction) {
		this.rowsetMetadata__saveBizTransaction = rowsetMetadata__saveBizTransaction;
	}

	public ModelMetaData getModelMetaData() {
		return modelMetaData;
	}

	public void setModelMetaData(ModelMetaData modelMetaData) {
		this.modelMetaData = modelMetaData;
	}

	public String getMissingFieldInResponse() {
		return missingFieldInResponse;
	}

	public void setMissingFieldInResponse(String missingFieldInResponse) {
		this.missingFieldInResponse = missingFieldInResponse;
	}
}
