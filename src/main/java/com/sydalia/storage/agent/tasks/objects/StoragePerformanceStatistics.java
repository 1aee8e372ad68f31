package com.sydalia.storage.agent.tasks.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class will contain all the performance statistics of a storage unit including all its
 * internal components (directors) and devices.
 */
public class StoragePerformanceStatistics implements Serializable {

	/**
	 * The overall unit performance statistics.
	 */
	private PerformanceStatisticsData unitPerformanceStatistics = new PerformanceStatisticsData();
	
	/**
	 * Performance statistics of the all the front end directors of the storage unit.
	 */
	private List<PerformanceStatisticsData> frontEndDirectorsPerformanceStatisticsList = new ArrayList<PerformanceStatisticsData>();
	
	/**
	 * Performance statistics of the all the RA directors of the storage unit.
	 */
	private List<PerformanceStatisticsData> raDirectorsPerformanceStatisticsList = new ArrayList<PerformanceStatisticsData>();
	
	/**
	 * Performance statistics of the all the back end directors of the storage unit.
	 */
	private List<PerformanceStatisticsData> backEndDirectorsPerformanceStatisticsList = new ArrayList<PerformanceStatisticsData>();
	
	/**
	 * Performance statistics of the all the devices inside the storage unit.
	 */
	private List<PerformanceStatisticsData> devicesPerformanceStatisticsList = new ArrayList<PerformanceStatisticsData>();
	
	
	/**
	 * Performance statistics of the all the device pools of the storage unit.
	 */
	private List<StorageDevicePoolStatistics> devicePoolPerformanceStatistics = new ArrayList<StorageDevicePoolStatistics>();
	
	
	/**
	 * Looks up a director by name across front-end, back-end and RA lists, in that order; the
	 * first match wins, so a name present in two lists resolves to the front-end or back-end
	 * entry. Device and pool lists are not searched.
	 */
	public PerformanceStatisticsData getDirector(String ident) {
		
		for (PerformanceStatisticsData statistics : frontEndDirectorsPerformanceStatisticsList) {
			// Calls equals on the stored name, so an entry with a null name throws
			// NullPointerException; a null ident simply never matches.
			if (statistics.getName().equals(ident)){
				return statistics;
			}
		}
		
		for (PerformanceStatisticsData statistics : backEndDirectorsPerformanceStatisticsList) {
			if (statistics.getName().equals(ident)){
				return statistics;
			}
		}
		for (PerformanceStatisticsData statistics : raDirectorsPerformanceStatisticsList) {
			if (statistics.getName().equals(ident)){
				return statistics;
			}
		}

		// Null means no director with this name exists in any of the three lists; callers must
		// check for it.
		return null;
	}
	
	
	
	
	
	
	/**
	 * Set the performance statistics of the storage unit.
	 * @param unitPerformanceStatistics - the storage unit performance statistics.
	 */
	public void setUnitPerformanceStatistics(PerformanceStatisticsData unitPerformanceStatistics) {
		this.unitPerformanceStatistics = unitPerformanceStatistics;
	}

	/**
	 * @return The storage unit performance statistics.
	 */
	public PerformanceStatisticsData getUnitPerformanceStatistics() {
		return unitPerformanceStatistics;
	}	
	
	
	/**
	 * Set devicesPerformanceStatistics. 
	 * @param devicesPerformanceStatistics
	 */
	public void setDevicesPerformanceStatistics(List<PerformanceStatisticsData> devicesPerformanceStatistics) {
		// Stores the caller's list reference as is, so later changes to that list are visible
		// here; passing null makes toString throw.
		this.devicesPerformanceStatisticsList = devicesPerformanceStatistics;
	}
	
	
	/**
	 * @return Related devices performance statistics.
	 */
	public List<PerformanceStatisticsData> getDevicesPerformanceStatistics() {
		return devicesPerformanceStatisticsList;
	}
	
	
	/**
	 * Set frontEndDirectorsPerformanceStatisticsList.  
	 * @param frontEndDirectorsPerformanceStatisticsList
	 */
	public void setFrontEndDirectorsPerformanceStatisticsList(List<PerformanceStatisticsData> frontEndDirectorsPerformanceStatisticsList) {
		// Replaces the list getDirector searches first; the reference is kept, not copied.
		this.frontEndDirectorsPerformanceStatisticsList = frontEndDirectorsPerformanceStatisticsList;
	}
	
	
	/**
	 * @return Related front end directors performance statistics.
	 */
	public List<PerformanceStatisticsData> getFrontEndDirectorsPerformanceStatisticsDataList() {
		return frontEndDirectorsPerformanceStatisticsList;
	}

	/**
	 * Set backEndDirectorsPerformanceStatisticsList.  
	 * @param backEndDirectorsPerformanceStatisticsList
	 */
	public void setBackEndDirectorsPerformanceStatisticsList(List<PerformanceStatisticsData> backEndDirectorsPerformanceStatisticsList) {
		this.backEndDirectorsPerformanceStatisticsList = backEndDirectorsPerformanceStatisticsList;
	}
	
	
	/**
	 * @return Related back end directors performance statistics.
	 */
	public List<PerformanceStatisticsData> getBackEndDirectorsPerformanceStatisticsDataList() {
		return backEndDirectorsPerformanceStatisticsList;
	}
	
	
	/**
	 * Set raDirectorsPerformanceStatisticsList.  
	 * @param raDirectorsPerformanceStatisticsList
	 */
	public void setRaDirectorsPerformanceStatisticsList(List<PerformanceStatisticsData> raDirectorsPerformanceStatisticsList) {
		this.raDirectorsPerformanceStatisticsList = raDirectorsPerformanceStatisticsList;
	}
	
	
	/**
	 * @return Related RA directors performance statistics.
	 */
	public List<PerformanceStatisticsData> getRaDirectorsPerformanceStatisticsDataList() {
		return raDirectorsPerformanceStatisticsList;
	}

	public List<StorageDevicePoolStatistics> getDevicePoolPerformanceStatistics() {
		return devicePoolPerformanceStatistics;
	}

	public void setDevicePoolPerformanceStatistics(
			List<StorageDevicePoolStatistics> devicePoolPerformanceStatistics) {
		this.devicePoolPerformanceStatistics = devicePoolPerformanceStatistics;
	}

	@Override
	public String toString() {
		// Lists are walked in a fixed order: devices, front-end, back-end, RA, then pools. Entries
		// follow each other with no separator, so the output is meant for logs, not for parsing.
		StringBuffer sb = new StringBuffer();
		
		sb.append("StoragePerformanceStatistics[");
		
		// A null unit statistics object prints as "null" instead of failing.
		sb.append("unitPerformanceStatistics = ").append(unitPerformanceStatistics);
		
		sb.append("devicesPerformanceStatisticsList = ");
		
		for (PerformanceStatisticsData dev:devicesPerformanceStatisticsList) {
			sb.append("devicesPerformanceStatistics = ").append(dev);
		}
		sb.append("frontEndDirectorsPerformanceStatisticsList = ");

		for (PerformanceStatisticsData dir:frontEndDirectorsPerformanceStatisticsList) {
			sb.append("frontEndDirectorsPerformanceStatistics = ").append(dir);
		}

		sb.append("backEndDirectorsPerformanceStatisticsList = ");

		for (PerformanceStatisticsData dir:backEndDirectorsPerformanceStatisticsList) {
			sb.append("backEndDirectorsPerformanceStatistics = ").append(dir);
		}

		sb.append("raDirectorsPerformanceStatisticsList = ");

		for (PerformanceStatisticsData dir:raDirectorsPerformanceStatisticsList) {
			sb.append("raDirectorsPerformanceStatistics = ").append(dir);
		}
		
		sb.append("devicePoolPerformanceStatistics = ");

		for (StorageDevicePoolStatistics device:devicePoolPerformanceStatistics) {
			sb.append("devicePoolPerformanceStatistics = ").append(device);
		}

		sb.append("]");
		return sb.toString();
	}
	
}
