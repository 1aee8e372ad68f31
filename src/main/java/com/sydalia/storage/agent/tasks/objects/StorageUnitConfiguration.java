package com.sydalia.storage.agent.tasks.objects;

/**
 * Represent information regarding an
 * EMC storage unit.
 */
public class StorageUnitConfiguration extends BasicTaskObject {

	/**
	 * EMC Symmetrix id.
	 */
	private String arrayId;
	
	
	/**
	 * The array model.
	 */
	private String model;
	
	
	/**
	 * The version of the microcode.
	 */
	private String mc_version;
	
	
	/**
	 * The cache size.
	 */
	private long cache_size; 
	
	
	/**
	 * Number of disks.
	 */
	private long num_disks;
	
	
	/**
	 * Number of symdevs.
	 */
	private long num_symdevs;
	
	
	/**
	 * Number of pdevs.
	 */
	private long num_pdevs;
	
	
	/**
	 * Maximum write pend slots.
	 */
	private long max_wr_pend_slots;
	
	
	/** 
	 * Maximum write pend slots DA.
	 */
	private long max_da_wr_pend_slots;
	
	
	/**
	 * Maximum write pend slots per device.
	 */
	private long max_dev_wr_pend_slots;
	
	
	/**
	 * SYMAPI version.
	 */
	private int symapi_version;




	/**
	 * @return the arrayId
	 */
	public String getArrayid() {
		// The getter is named getArrayid and the setter setSymid, yet both work on arrayId; bean
		// tools matching getter and setter names will not see them as one property.
		return arrayId;
	}


	/**
	 * @param arrayId the arrayId to set
	 */
	public void setSymid(String arrayId) {
		// Stores the Symmetrix id in arrayId; there is no separate symid field.
		this.arrayId = arrayId;
	}


	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}


	/**
	 * @param model the model to set
	 */
	public void setModel(String model) {
		this.model = model;
	}


	/**
	 * @return the mc_version
	 */
	public String getMc_version() {
		return mc_version;
	}


	/**
	 * @param mc_version the mc_version to set
	 */
	public void setMc_version(String mc_version) {
		this.mc_version = mc_version;
	}


	/**
	 * @return the cache_size
	 */
	public long getCache_size() {
		return cache_size;
	}


	/**
	 * @param cache_size the cache_size to set
	 */
	public void setCache_size(long cache_size) {
		this.cache_size = cache_size;
	}


	/**
	 * @return the num_disks
	 */
	public long getNum_disks() {
		return num_disks;
	}


	/**
	 * @param num_disks the num_disks to set
	 */
	public void setNum_disks(long num_disks) {
		this.num_disks = num_disks;
	}


	/**
	 * @return the num_symdevs
	 */
	public long getNum_symdevs() {
		return num_symdevs;
	}


	/**
	 * @param num_symdevs the num_symdevs to set
	 */
	public void setNum_symdevs(long num_symdevs) {
		this.num_symdevs = num_symdevs;
	}


	/**
	 * @return the num_pdevs
	 */
	public long getNum_pdevs() {
		return num_pdevs;
	}


	/**
	 * @param num_pdevs the num_pdevs to set
	 */
	public void setNum_pdevs(long num_pdevs) {
		this.num_pdevs = num_pdevs;
	}


	/**
	 * @return the max_wr_pend_slots
	 */
	public long getMax_wr_pend_slots() {
		return max_wr_pend_slots;
	}


	/**
	 * @param max_wr_pend_slots the max_wr_pend_slots to set
	 */
	public void setMax_wr_pend_slots(long max_wr_pend_slots) {
		this.max_wr_pend_slots = max_wr_pend_slots;
	}


	/**
	 * @return the max_da_wr_pend_slots
	 */
	public long getMax_da_wr_pend_slots() {
		return max_da_wr_pend_slots;
	}


	/**
	 * @param max_da_wr_pend_slots the max_da_wr_pend_slots to set
	 */
	public void setMax_da_wr_pend_slots(long max_da_wr_pend_slots) {
		this.max_da_wr_pend_slots = max_da_wr_pend_slots;
	}


	/**
	 * @return the max_dev_wr_pend_slots
	 */
	public long getMax_dev_wr_pend_slots() {
		return max_dev_wr_pend_slots;
	}


	/**
	 * @param max_dev_wr_pend_slots the max_dev_wr_pend_slots to set
	 */
	public void setMax_dev_wr_pend_slots(long max_dev_wr_pend_slots) {
		this.max_dev_wr_pend_slots = max_dev_wr_pend_slots;
	}


	/**
	 * @return the symapi_version
	 */
	public int getSymapi_version() {
		return symapi_version;
	}


	/**
	 * @param symapi_version the symapi_version to set
	 */
	public void setSymapi_version(int symapi_version) {
		this.symapi_version = symapi_version;
	}
	
	
	/**
	 * Fields are printed in alphabetical order, not in declaration order; symapi_version is last
	 * and has no trailing comma.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("StorageUnitConfiguration\n{\n");
		builder.append("arrayId=").append(arrayId).append(",\n");
		builder.append("cache_size=").append(cache_size).append(",\n");
		builder.append("max_da_wr_pend_slots=").append(max_da_wr_pend_slots)
				.append(",\n");
		builder.append("max_dev_wr_pend_slots=")
				.append(max_dev_wr_pend_slots).append(",\n");
		builder.append("max_wr_pend_slots=").append(max_wr_pend_slots)
				.append(",\n");
		builder.append("mc_version=").append(mc_version).append(",\n");
		builder.append("model=").append(model).append(",\n");
		builder.append("num_disks=").append(num_disks).append(",\n");
		builder.append("num_pdevs=").append(num_pdevs).append(",\n");
		builder.append("num_symdevs=").append(num_symdevs).append(",\n");
		builder.append("symapi_version=").append(symapi_version);
		builder.append("\n}\n");

		return builder.toString();
	}
}
