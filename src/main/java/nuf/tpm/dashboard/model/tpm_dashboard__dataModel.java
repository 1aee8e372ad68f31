package nuf.tpm.dashboard.model;

import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The data model of the Insight dashboard screen: one list per kind of row, and the metadata of
 * the response (error). It is sent serialized from the Insight FocalPoint to the UI server.
 */
public class tpm_dashboard__dataModel implements IDataModel, Serializable {

	private static final long serialVersionUID = 3871269461436336789L;

	private ArrayList<tpm_dashboard_applications> applications;
	private ArrayList<tpm_dashboard_biztransactions> biztransactions;
	private ArrayList<tpm_dashboard_biztransactionsResponseBreakdown> biztransactionsResponseBreakdown;
	private ArrayList<tpm_dashboard_locations> locations;
	private ArrayList<tpm_dashboard_locationsResponseBreakdown> locationsResponseBreakdown;
	private ArrayList<tpm_dashboard_nodes> nodes;
	private ArrayList<tpm_dashboard_trends> trends;
	private ArrayList<tpm_dashboard_users> users;
	private ArrayList<tpm_dashboard_usersResponseBreakdown> usersResponseBreakdown;
	private ModelMetaData modelMetaData;
	private String missingFieldInResponse;

	public ArrayList<tpm_dashboard_applications> getApplications() {
		return applications;
	}

	public void setApplications(ArrayList<tpm_dashboard_applications> applications) {
		this.applications = applications;
	}

	public ArrayList<tpm_dashboard_biztransactions> getBiztransactions() {
		return biztransactions;
	}

	public void setBiztransactions(ArrayList<tpm_dashboard_biztransactions> biztransactions) {
		this.biztransactions = biztransactions;
	}

	public ArrayList<tpm_dashboard_biztransactionsResponseBreakdown> getBiztransactionsResponseBreakdown() {
		return biztransactionsResponseBreakdown;
	}

	public void setBiztransactionsResponseBreakdown(ArrayList<tpm_dashboard_biztransactionsResponseBreakdown> biztransactionsResponseBreakdown) {
		this.biztransactionsResponseBreakdown = biztransactionsResponseBreakdown;
	}

	public ArrayList<tpm_dashboard_locations> getLocations() {
		return locations;
	}

	public void setLocations(ArrayList<tpm_dashboard_locations> locations) {
		this.locations = locations;
	}

	public ArrayList<tpm_dashboard_locationsResponseBreakdown> getLocationsResponseBreakdown() {
		return locationsResponseBreakdown;
	}

	public void setLocationsResponseBreakdown(ArrayList<tpm_dashboard_locationsResponseBreakdown> locationsResponseBreakdown) {
		this.locationsResponseBreakdown = locationsResponseBreakdown;
	}

	public ArrayList<tpm_dashboard_nodes> getNodes() {
		return nodes;
	}

	public void setNodes(ArrayList<tpm_dashboard_nodes> nodes) {
		this.nodes = nodes;
	}

	public ArrayList<tpm_dashboard_trends> getTrends() {
		return trends;
	}

	public void setTrends(ArrayList<tpm_dashboard_trends> trends) {
		this.trends = trends;
	}

	public ArrayList<tpm_dashboard_users> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<tpm_dashboard_users> users) {
		this.users = users;
	}

	public ArrayList<tpm_dashboard_usersResponseBreakdown> getUsersResponseBreakdown() {
		return usersResponseBreakdown;
	}

	public void setUsersResponseBreakdown(ArrayList<tpm_dashboard_usersResponseBreakdown> usersResponseBreakdown) {
		this.usersResponseBreakdown = usersResponseBreakdown;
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
