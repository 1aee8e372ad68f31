package nuf.sapui.processchains.model;

import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The data model of the process chains screen: one list per kind of row, and the metadata of the
 * response (error or warning). It is sent serialized from the SAP BI adapter to the UI server.
 */
public class sapui_processchains__dataModel implements IDataModel, Serializable {

	private static final long serialVersionUID = 323684954776706260L;

	private ArrayList<sapui_processchains_ccms_alert_folders> ccms_alert_folders;
	private ArrayList<sapui_processchains_ccms_alerts> ccms_alerts;
	private ArrayList<sapui_processchains_details_chain_all> details_chain_all;
	private ArrayList<sapui_processchains_details_chain_single> details_chain_single;
	private ArrayList<sapui_processchains_details_loading_breakdown> details_loading_breakdown;
	private ArrayList<sapui_processchains_details_loading_db_application> details_loading_db_application;
	private ArrayList<sapui_processchains_details_loading_db_items> details_loading_db_items;
	private ArrayList<sapui_processchains_details_loading_single> details_loading_single;
	private ArrayList<sapui_processchains_details_loading_tables> details_loading_tables;
	private ArrayList<sapui_processchains_details_process_single> details_process_single;
	private ArrayList<sapui_processchains_instance_details> instance_details;
	private ArrayList<sapui_processchains_process_chains_executions> process_chains_executions;
	private ArrayList<sapui_processchains_process_chains_list> process_chains_list;
	private ArrayList<sapui_processchains_process_log> process_log;
	private ArrayList<sapui_processchains_root_cause_analysis> root_cause_analysis;
	private ArrayList<sapui_processchains_sap_groups> sap_groups;
	private ArrayList<sapui_processchains_slider> slider;
	private ArrayList<sapui_processchains_top_processes_for_process_chain> top_processes_for_process_chain;
	private ArrayList<sapui_processchains_top_processes_for_process_chain_names> top_processes_for_process_chain_names;
	private ModelMetaData modelMetaData;
	private String missingFieldInResponse;

	public ArrayList<sapui_processchains_ccms_alert_folders> getCcms_alert_folders() {
		return ccms_alert_folders;
	}

	public void setCcms_alert_folders(ArrayList<sapui_processchains_ccms_alert_folders> ccms_alert_folders) {
		this.ccms_alert_folders = ccms_alert_folders;
	}

	public ArrayList<sapui_processchains_ccms_alerts> getCcms_alerts() {
		return ccms_alerts;
	}

	public void setCcms_alerts(ArrayList<sapui_processchains_ccms_alerts> ccms_alerts) {
		this.ccms_alerts = ccms_alerts;
	}

	public ArrayList<sapui_processchains_details_chain_all> getDetails_chain_all() {
		return details_chain_all;
	}

	public void setDetails_chain_all(ArrayList<sapui_processchains_details_chain_all> details_chain_all) {
		this.details_chain_all = details_chain_all;
	}

	public ArrayList<sapui_processchains_details_chain_single> getDetails_chain_single() {
		return details_chain_single;
	}

	public void setDetails_chain_single(ArrayList<sapui_processchains_details_chain_single> details_chain_single) {
		this.details_chain_single = details_chain_single;
	}

	public ArrayList<sapui_processchains_details_loading_breakdown> getDetails_loading_breakdown() {
		return details_loading_breakdown;
	}

	public void setDetails_loading_breakdown(ArrayList<sapui_processchains_details_loading_breakdown> details_loading_breakdown) {
		this.details_loading_breakdown = details_loading_breakdown;
	}

	public ArrayList<sapui_processchains_details_loading_db_application> getDetails_loading_db_application() {
		return details_loading_db_application;
	}

	public void setDetails_loading_db_application(ArrayList<sapui_processchains_details_loading_db_application> details_loading_db_application) {
		this.details_loading_db_application = details_loading_db_application;
	}

	public ArrayList<sapui_processchains_details_loading_db_items> getDetails_loading_db_items() {
		return details_loading_db_items;
	}

	public void setDetails_loading_db_items(ArrayList<sapui_processchains_details_loading_db_items> details_loading_db_items) {
		this.details_loading_db_items = details_loading_db_items;
	}

	public ArrayList<sapui_processchains_details_loading_single> getDetails_loading_single() {
		return details_loading_single;
	}

	public void setDetails_loading_single(ArrayList<sapui_processchains_details_loading_single> details_loading_single) {
		this.details_loading_single = details_loading_single;
	}

	public ArrayList<sapui_processchains_details_loading_tables> getDetails_loading_tables() {
		return details_loading_tables;
	}

	public void setDetails_loading_tables(ArrayList<sapui_processchains_details_loading_tables> details_loading_tables) {
		this.details_loading_tables = details_loading_tables;
	}

	public ArrayList<sapui_processchains_details_process_single> getDetails_process_single() {
		return details_process_single;
	}

	public void setDetails_process_single(ArrayList<sapui_processchains_details_process_single> details_process_single) {
		this.details_process_single = details_process_single;
	}

	public ArrayList<sapui_processchains_instance_details> getInstance_details() {
		return instance_details;
	}

	public void setInstance_details(ArrayList<sapui_processchains_instance_details> instance_details) {
		this.instance_details = instance_details;
	}

	public ArrayList<sapui_processchains_process_chains_executions> getProcess_chains_executions() {
		return process_chains_executions;
	}

	public void setProcess_chains_executions(ArrayList<sapui_processchains_process_chains_executions> process_chains_executions) {
		this.process_chains_executions = process_chains_executions;
	}

	public ArrayList<sapui_processchains_process_chains_list> getProcess_chains_list() {
		return process_chains_list;
	}

	public void setProcess_chains_list(ArrayList<sapui_processchains_process_chains_list> process_chains_list) {
		this.process_chains_list = process_chains_list;
	}

	public ArrayList<sapui_processchains_process_log> getProcess_log() {
		return process_log;
	}

	public void setProcess_log(ArrayList<sapui_processchains_process_log> process_log) {
		this.process_log = process_log;
	}

	public ArrayList<sapui_processchains_root_cause_analysis> getRoot_cause_analysis() {
		return root_cause_analysis;
	}

	public void setRoot_cause_analysis(ArrayList<sapui_processchains_root_cause_analysis> root_cause_analysis) {
		this.root_cause_analysis = root_cause_analysis;
	}

	public ArrayList<sapui_processchains_sap_groups> getSap_groups() {
		return sap_groups;
	}

	public void setSap_groups(ArrayList<sapui_processchains_sap_groups> sap_groups) {
		this.sap_groups = sap_groups;
	}

	public ArrayList<sapui_processchains_slider> getSlider() {
		return slider;
	}

	public void setSlider(ArrayList<sapui_processchains_slider> slider) {
		this.slider = slider;
	}

	public ArrayList<sapui_processchains_top_processes_for_process_chain> getTop_processes_for_process_chain() {
		return top_processes_for_process_chain;
	}

	public void setTop_processes_for_process_chain(ArrayList<sapui_processchains_top_processes_for_process_chain> top_processes_for_process_chain) {
		this.top_processes_for_process_chain = top_processes_for_process_chain;
	}

	public ArrayList<sapui_processchains_top_processes_for_process_chain_names> getTop_processes_for_process_chain_names() {
		return top_processes_for_process_chain_names;
	}

	public void setTop_processes_for_process_chain_names(ArrayList<sapui_processchains_top_processes_for_process_chain_names> top_processes_for_process_chain_names) {
		this.top_processes_for_process_chain_names = top_processes_for_process_chain_names;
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
