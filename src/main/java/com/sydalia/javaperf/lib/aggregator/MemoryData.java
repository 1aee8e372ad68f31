package com.sydalia.javaperf.lib.aggregator;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * POJO class representing java memory data.
 */
public class MemoryData implements Serializable {

	/**
	 * Uses default serialization, so the stream GlobalData writes depends on these field names and
	 * types.
	 */
	private static final long serialVersionUID = 1L;
	
	private static final String TAB = "   ";
	
	private int memorySamples;
	private long totalMemory;
	private long freeMemory;
	private long minFreeMemory;
	private long maxFreeMemory;
	private int gcCount;
	private long gcMemory;
	private int gcMajorCount;
	private long gcMajorTime;
	private long gcMajorMemory;
	
	public MemoryData(){
		
	}
	
	public MemoryData(String memoryLine){
		initialize(memoryLine);
	}
	
	
	/**
	 * Parses a line starting with "m " into the memory fields.
	 * @throws IllegalArgumentException if the line cannot be parsed
	 */
	public void initialize(String memoryLine) throws IllegalArgumentException {
		// Lines not starting with "m " are ignored and leave every field as it was.
		if (memoryLine != null && memoryLine.startsWith("m ")) {
			StringTokenizer tok;
			try {
				// StringTokenizer treats each character of TAB as a delimiter, so this splits on
				// runs of spaces. Exactly ten numbers are read in field order, and any extra
				// tokens are ignored.
				tok = new StringTokenizer(memoryLine.substring(2, memoryLine.length()), TAB);
				memorySamples = Integer.parseInt(tok.nextToken());
				totalMemory = Long.parseLong(tok.nextToken());
				freeMemory = Long.parseLong(tok.nextToken());
				minFreeMemory = Long.parseLong(tok.nextToken());
				maxFreeMemory = Long.parseLong(tok.nextToken());
				gcCount = Integer.parseInt(tok.nextToken());
				gcMemory = Long.parseLong(tok.nextToken());
				gcMajorCount = Integer.parseInt(tok.nextToken());
				gcMajorTime = Long.parseLong(tok.nextToken());
				gcMajorMemory = Long.parseLong(tok.nextToken());
			} catch (Exception e) {
				// A missing or non-numeric token gives IllegalArgumentException with no message or
				// cause. Fields parsed before that token keep their new values.
				throw new IllegalArgumentException();
			}
		}
	}
	
	/**
	 * @return Returns the memorySamples.
	 */
	public int getMemorySamples() {
		return memorySamples;
	}

	/**
	 * @return Returns the totalMemory.
	 */
	public long getTotalMemory() {
		return totalMemory;
	}

	/**
	 * @return Returns the freeMemory.
	 */
	public long getFreeMemory() {
		return freeMemory;
	}

	/**
	 * @return Returns the minimum free memory.
	 */
	public long getFreeMemoryMin() {
		return minFreeMemory;
	}

	/**
	 * @return Returns the maximum free memory.
	 */
	public long getFreeMemoryMax() {
		return maxFreeMemory;
	}

	/**
	 * @return Returns the gcCount.
	 */
	public int getTotalGCCount() {
		return gcCount;
	}

	/**
	 * @return Returns the gcMemory.
	 */
	public long getTotalGCMemory() {
		return gcMemory;
	}
	
	/**
	 * @return Returns the major gc count.
	 */
	public int getMajorGCCount(){
		return gcMajorCount;	
	}
	
	/**
	 * @return Returns the major gc time.
	 */
	public long getMajorGCTime(){
		return gcMajorTime;		
	}
	
	/**
	 * @return Returns the major gc memory.
	 */
	public long getMajorGCMemory(){
		return gcMajorMemory;
	}
	
	public void appendString(StringBuffer sb) {
		long freemax = maxFreeMemory; 
		long totalmem = totalMemory;
		
		// The free maximum is capped at total memory: a free maximum of 600 with a total of 512
		// prints 512. memorySamples is never emitted.
		if (freemax > totalmem) {
			freemax = totalmem;
		}
		
		
		sb.append("<memory ").
		append("total_memory=\"").append(totalmem).append("\" ").
		append("free_memory=\"").append(freeMemory).append("\" ").
		append("free_memory_minimum=\"").append(minFreeMemory).append("\" ").
		append("free_memory_maximum=\"").append(freemax).append("\" ").
		append("major_gc_count=\"").append(gcMajorCount).append("\" ").
		append("major_gc_time=\"").append(gcMajorTime).append("\" ").
		append("major_gc_mem=\"").append(gcMajorMemory).append("\" ").
		append("total_gc_count=\"").append(gcCount).append("\" ").
		append("total_gc_mem=\"").append(gcMemory).append("\" ").
		append("/>");
	}

	public String toString() {
		StringBuffer resultSbf = new StringBuffer("");
		appendString(resultSbf);
		return resultSbf.toString();
	}
}
