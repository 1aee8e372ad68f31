package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "instance_details" list of the process chains model: a monitored SAP BI instance.
 */
public class sapui_processchains_instance_details implements Serializable {

	private static final long serialVersionUID = 4232147504579747374L;

	private String apptierId;
	private String apptierName;
	private String envId;
	private String envName;
	private String id;
	private String instanceIdProxy;
	private String name;
	private String proxy;
	private String proxyGuiPort;
	private String proxyGuiProtocol;
	private String proxyGuiServer;
	private String sapLogonGroup;
	private String sapParamBiUser;
	private String sapParamClient;
	private String sapParamPassword;
	private String sapParamSystemNumber;
	private String sapSid;
	private String server;

	public String getApptierId() {
		return apptierId;
	}

	public void setApptierId(String apptierId) {
		this.apptierId = apptierId;
	}

	public String getApptierName() {
		return apptierName;
	}

	public void setApptierName(String apptierName) {
		this.apptierName = apptierName;
	}

	public String getEnvId() {
		return envId;
	}

	public void setEnvId(String envId) {
		this.envId = envId;
	}

	public String getEnvName() {
		return envName;
	}

	public void setEnvName(String envName) {
		this.envName = envName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInstanceIdProxy() {
		return instanceIdProxy;
	}

	public void setInstanceIdProxy(String instanceIdProxy) {
		this.instanceIdProxy = instanceIdProxy;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getProxyGuiPort() {
		return proxyGuiPort;
	}

	public void setProxyGuiPort(String proxyGuiPort) {
		this.proxyGuiPort = proxyGuiPort;
	}

	public String getProxyGuiProtocol() {
		return proxyGuiProtocol;
	}

	public void setProxyGuiProtocol(String proxyGuiProtocol) {
		this.proxyGuiProtocol = proxyGuiProtocol;
	}

	public String getProxyGuiServer() {
		return proxyGuiServer;
	}

	public void setProxyGuiServer(String proxyGuiServer) {
		this.proxyGuiServer = proxyGuiServer;
	}

	public String getSapLogonGroup() {
		return sapLogonGroup;
	}

	public void setSapLogonGroup(String sapLogonGroup) {
		this.sapLogonGroup = sapLogonGroup;
	}

	public String getSapParamBiUser() {
		return sapParamBiUser;
	}

	public void setSapParamBiUser(String sapParamBiUser) {
		this.sapParamBiUser = sapParamBiUser;
	}

	public String getSapParamClient() {
		return sapParamClient;
	}

	public void setSapParamClient(String sapParamClient) {
		this.sapParamClient = sapParamClient;
	}

	public String getSapParamPassword() {
		return sapParamPassword;
	}

	public void setSapParamPassword(String sapParamPassword) {
		this.sapParamPassword = sapParamPassword;
	}

	public String getSapParamSystemNumber() {
		return sapParamSystemNumber;
	}

	public void setSapParamSystemNumber(String sapParamSystemNumber) {
		this.sapParamSystemNumber = sapParamSystemNumber;
	}

	public String getSapSid() {
		return sapSid;
	}

	public void setSapSid(String sapSid) {
		this.sapSid = sapSid;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
