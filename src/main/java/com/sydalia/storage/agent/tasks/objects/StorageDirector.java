/*
 * A director of an array, tagged with a DirectorType fixed at construction (there is no setter for
 * it), a number and a configuration object. Directors sort by the numeric value of their
 * configuration's symid, which makes that symid the sort key for any sorted collection of
 * directors.
 */
package com.sydalia.storage.agent.tasks.objects;

public class StorageDirector implements Comparable<StorageDirector>{

    private PerformanceStatisticsData.DirectorType directorType;
	private long director_num;
	/**
	 * Starts non-null so compareTo can always reach getSymid, but the symid itself is null until
	 * it is set.
	 */
	private StorageDirectorConfiguration cfgDir = new StorageDirectorConfiguration();
	
	
	public StorageDirector(PerformanceStatisticsData.DirectorType directorType) {
		super();
		this.directorType = directorType;
	}

	public long getDirector_num() {
		return director_num;
	}
	public void setDirector_num(long director_num) {
		this.director_num = director_num;
	}
	
	
	public StorageDirectorConfiguration getCfgDir() {
		return cfgDir;
	}
	public void setCfgDir(StorageDirectorConfiguration cfgDir) {
		this.cfgDir = cfgDir;
	}
	
	@Override
	public int compareTo(StorageDirector director) {
		// The instanceof test is false only for null, so comparing against null throws
		// ClassCastException instead of NullPointerException.
		if (!(director instanceof StorageDirector))
			throw new ClassCastException("A SymmDirector object expected.");
		// Both symids must be decimal integer text; a null or non-numeric symid raises
		// NumberFormatException. For symids "12" and "7" the result is 12 - 7 = 5, so this
		// director sorts after the other.
		int anotherDirectorIdent = Integer.valueOf(director.getCfgDir().getSymid());
		return  Integer.valueOf(getCfgDir().getSymid())- anotherDirectorIdent;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("StorageDirector\n{\n");
		builder.append("cfgDir=");
		builder.append(cfgDir);
		builder.append(",\n");
		builder.append("directorType=");
		builder.append(directorType);
		builder.append(",\n");
		builder.append("director_num=");
		builder.append(director_num);
		builder.append("\n}\n");
		return builder.toString();
	}
}
