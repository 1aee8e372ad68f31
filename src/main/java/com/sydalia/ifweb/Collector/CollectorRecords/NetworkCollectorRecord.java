/*
 * Holds timing and traffic figures for one network exchange between a client and a server, whose
 * IPs are stored as longs. Values arrive through the character-array setField: fields 1 and 2 are
 * the IPs, parsed with radix 16, and fields 3 to 10 are times and counters. calcNetworkPeriod then
 * derives the active network time from the request and response periods minus their silences.
 * compareTo sorts records by start time, adjustI3Time shifts both start times by one offset, and
 * getRecordStringForOutput writes the parsed fields one per line.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.shared.util.communication.IpUtil;

/**
 * Network Collector Record
 */
public class NetworkCollectorRecord extends AbstractCollectorRecord implements Comparable<NetworkCollectorRecord> {

	private static final long serialVersionUID = -9154326022267421041L;
	/**
	 * IPs are kept as numbers and converted for display by IpUtil.convertLongToIP.
	 */
	private long serverIP = 0;
	private long clientIP = 0;
	private long requestPeriod;
	private long requestSilencePeriod;
	private long responseStartTime;
	private long responsePeriod;
	private long responseSilencePeriod;
	private long packets;
	/**
	 * Held as a double, although setField parses it as a long and widens it here.
	 */
	private double byteCount;
	/**
	 * Changed only by setCorrelated, and read only by toString and isServerCorrelated.
	 */
	private boolean serverCorrelated;
	/**
	 * Stays 0 until calcNetworkPeriod or setNetworkPeriod is called, because setField never sets
	 * it.
	 */
	private long networkPeriod;

	public NetworkCollectorRecord(long instanceId, String sRecVersion) {
		super(instanceId, instanceId, sRecVersion, Constants.RECORD_TYPE_NETWORK);

		// startTime is a base-class field. Resetting it lets compareTo and adjustI3Time work from
		// 0 before field 3 is parsed.
		startTime = 0L;
		requestPeriod = 0L;
		requestSilencePeriod = 0L;
		responseStartTime = 0L;
		responsePeriod = 0L;
		responseSilencePeriod = 0L;
		packets = 0L;
		byteCount = 0.0D;
		serverCorrelated = false;
		networkPeriod = 0L;
	}

	@Override
	public String toString()
	{
		String output = "Network Record: instanceID=" + getInstanceId() + " | serverIP=" + IpUtil.convertLongToIP(serverIP) + " | clientIP=" + IpUtil.convertLongToIP(clientIP) + " | startTime=" + startTime + " | requestPeriod=" + requestPeriod + " | requestSilencePeriod=" + requestSilencePeriod + " | responseStartTime=" + responseStartTime + " | responsePeriod=" + responsePeriod + " | responseSilencePeriod=" + responseSilencePeriod + " | packets=" + packets + " | byteCount=" + byteCount + " | correlated=" + serverCorrelated + " | networkPeriod=" + networkPeriod;

		return output;
	}

	public void getRecordStringForOutput(StringBuilder buff) {
		// Writes 11 values, one per line, in setField order after the instance id. Correlation and
		// network period are not written.
		char cSeparator = "\n".charAt(0);

		buff.append(getInstanceId());
		buff.append(cSeparator);
		buff.append(IpUtil.convertLongToIP(getServerIP()));
		buff.append(cSeparator);
		buff.append(IpUtil.convertLongToIP(getClientIP()));
		buff.append(cSeparator);
		buff.append(getStartTime());
		buff.append(cSeparator);
		buff.append(getRequestPeriod());
		buff.append(cSeparator);
		buff.append(getRequestSilencePeriod());
		buff.append(cSeparator);
		buff.append(getResponseStartTime());
		buff.append(cSeparator);
		buff.append(getResponsePeriod());
		buff.append(cSeparator);
		buff.append(getResponseSilencePeriod());
		buff.append(cSeparator);
		buff.append(getPackets());
		buff.append(cSeparator);
		// byteCount prints in double form, so 1500 appears as 1500.0.
		buff.append(getByteCount());
	}

	@Override
	public String[] getRecordForRemoteOutput()
	{
		return null;
	}

	public void calcNetworkPeriod()
	{
		// Each side loses its silence, and a negative result is clamped to 0. For example, request
		// 300 with silence 100 and response 50 with silence 80 gives 200 + 0 = 200.
		networkPeriod = Math.max(requestPeriod - requestSilencePeriod, 0) + Math.max(responsePeriod - responseSilencePeriod, 0);
	}

	@Override
	public void setField(String sPropName, String sValue)
	{
	}

	@Override
	public void setField(int fieldNum, String val, StringBuilder sblHelperBuffer)
	{
	}
	@Override
	public void setField(int fieldNum, char[] arr, int startPos, int fieldLen, StringBuilder sblHelperBuffer) throws Exception {
		// temp steps from 1 to 10, so field numbers map in order: server IP, client IP, start
		// time, request period, request silence, response start, response period, response
		// silence, packets, byte count. Any other number is ignored.
		int temp = 1;
		if (fieldNum == temp)
		{
			// The argument 16 is the radix. For example, "C0A80001" yields 3232235521.
			setServerIP(E2EUtils.parseLong(arr, startPos, fieldLen, 16));
			return;
		}

		temp++;
		if (fieldNum == temp)
		{
			setClientIP(E2EUtils.parseLong(arr, startPos, fieldLen, 16));
			return;
		}

		temp++;
		if (fieldNum == temp)
		{
			// From field 3 on, parseLong is called without a radix argument.
			setStartTime(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}

		temp++;
		if (fieldNum == temp)
		{
			setRequestPeriod(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}

		temp++;
		if (fieldNum == temp)
		{
			setRequestSilencePeriod(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}

		temp++;
		if (fieldNum == temp)
		{
			setResponseStartTime(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}

		temp++;
		if (fieldNum == temp)
		{
			setResponsePeriod(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}

		temp++;
		if (fieldNum == temp)
		{
			setResponseSilencePeriod(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}

		temp++;
		if (fieldNum == temp)
		{
			setPackets(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}

		temp++;
		if (fieldNum == temp)
		{
			// The parsed long widens to the double that setByteCount takes.
			setByteCount(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}
	}

	public void resetAllIdentifiers()
	{
	}

	public boolean resetIdentifier(int identifier)
	{
		return true;
	}

	public long getServerIP() {
		return serverIP;
	}

	public long getResponseStartTime() {
		return responseStartTime;
	}

	public long getResponseSilencePeriod() {
		return responseSilencePeriod;
	}

	public long getResponsePeriod() {
		return responsePeriod;
	}

	public long getRequestSilencePeriod() {
		return requestSilencePeriod;
	}

	public long getRequestPeriod() {
		return requestPeriod;
	}

	public long getPackets() {
		return packets;
	}

	public long getClientIP() {
		return clientIP;
	}

	public void setByteCount(double byteCount) {
		this.byteCount = byteCount;
	}

	public void setServerIP(long serverIP) {
		this.serverIP = serverIP;
	}

	public void setResponseStartTime(long responseStartTime) {
		this.responseStartTime = responseStartTime;
	}

	public void setResponseSilencePeriod(long responseSilencePeriod) {
		this.responseSilencePeriod = responseSilencePeriod;
	}

	public void setResponsePeriod(long responsePeriod) {
		this.responsePeriod = responsePeriod;
	}

	public void setRequestSilencePeriod(long requestSilencePeriod) {
		this.requestSilencePeriod = requestSilencePeriod;
	}

	public void setRequestPeriod(long requestPeriod) {
		this.requestPeriod = requestPeriod;
	}

	public void setPackets(long packets) {
		this.packets = packets;
	}

	public void setClientIP(long clientIP) {
		this.clientIP = clientIP;
	}

	public void setCorrelated(boolean correlated)
	{
		this.serverCorrelated = correlated;
	}

	public void setNetworkPeriod(long networkPeriod) {
		this.networkPeriod = networkPeriod;
	}

	public double getByteCount()
	{
		return byteCount;
	}

	public boolean isServerCorrelated()
	{
		return serverCorrelated;
	}

	public long getNetworkPeriod()
	{
		return networkPeriod;
	}

	public int compareTo(NetworkCollectorRecord other) {
		// Orders records by ascending start time, returning the sign of the difference. For
		// example, 10 against 25 gives -1.
		long nTimeDiff = startTime - other.startTime;

		if (nTimeDiff < 0L)
		{
			return -1;
		}
		if (nTimeDiff > 0L)
		{
			return 1;
		}

		return 0;
	}

	public void sumRecordCounters(AbstractCollectorRecord inputRec)
	{
	}

	public int compareForSummary(AbstractCollectorRecord inputRec) {
		return 0;
	}

	public void doGlobalSummary()
	{
	}

	public AbstractCollectorRecord clone() {
		return null;
	}

	public long getPeriodForSplit()
	{
		return 0L;
	}

	public void splitCounters()
	{
	}

	public double getPeriodForFilter() {
		return 0.0D;
	}

	public void setFilterGrade(int exVsAvgTimeWeight, int SLAweight)
	{
	}

	public double getExecutionsForFilter() {
		return 0.0D;
	}

	public void adjustI3Time(long offset)
	{
		// Both absolute times move by the same offset, while periods and silences stay as they
		// were. For example, offset 1000 turns start 500 and response start 620 into 1500 and
		// 1620.
		startTime += offset;
		responseStartTime += offset;
	}

	public String toShortString()
	{
		// Keeps only the instance id, both IPs, the start time and the byte count of what toString
		// shows.
		return "Network Record: instanceID=" + getInstanceId() + " | serverIP=" + IpUtil.convertLongToIP(serverIP) + " | clientIP=" + IpUtil.convertLongToIP(clientIP) + " | startTime=" + startTime + " | byteCount=" + byteCount;
	}
}
