/*
 * Holds one snapshot of I/O counters for a named item of a storage array: request, hit, miss,
 * block, prefetch, wait and timing totals, with a DirectorType classification. Collectors fill it
 * through plain setters, and nothing ties one counter to another. clone copies every field into a
 * fresh object so the copy can change independently, and toString renders all values one per line.
 * The static getDirectorFromEMCType turns a SYMAPI_DIRTYPE_T code into a DirectorType, and
 * PerformanceStatisticsDataCopmarator sorts instances by rwreqs, highest first.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DIRTYPE_T;

import java.io.Serializable;

/**
 * All fields start at zero or null, and no setter validates its input, so negative or inconsistent
 * counters are kept as given.
 */
public class PerformanceStatisticsData implements Serializable
{
	

	
	/**
	 * Coarse director groups. getDirectorFromEMCType returns UNKNOWN for any code outside its
	 * three lists, so that constant is the fallback and never null.
	 */
	public enum DirectorType
	{
	    FRONT_END,
	    BACK_END,
	    RA_DIR,
	    UNKNOWN,
	};

	/**
	 * The request total that PerformanceStatisticsDataCopmarator sorts on. Nothing here makes it
	 * equal reads plus writes; each value is stored exactly as set.
	 */
	private long rwreqs;
	private long reads;
	private long writes;
	/**
	 * Combined, read and write hits are stored separately, and no code checks that rwhits equals
	 * rhits plus whits.
	 */
	private long rwhits;
	private long rhits;
	private long whits;
	private long rblocks;
	private long wblocks;
	private long defrd_writes;
	private long seq_read_reqs;
	private long rmisses;
	/**
	 * The two prefetch counters appear in toString under the labels num_fptrcks and
	 * num_fptrcks_used, which match their setter parameter names rather than the field names.
	 */
	private long numPrefetchedTracks;
	private long numPrefetchedTracksUsed;
	/**
	 * Stored raw, with no unit fixed in this class; no counter here is divided by it, so any
	 * per-interval rate must be worked out by the caller.
	 */
	private long time_interval;
	private String name;
	/**
	 * Kept as a plain String, unlike the ArrayId type used by ArrayTaskObject.
	 */
	private String array_id;
	/**
	 * Null until setDir_type runs; toString then prints null and clone copies the null.
	 */
	private DirectorType dir_type;
	private long num_seq_read_hits;
	private long num_seq_write_reqs;
	private long num_seq_write_hits;
	/**
	 * The timing and wait totals are plain longs whose unit is decided by whoever fills them;
	 * clone and toString treat them like every other counter.
	 */
	private long time_for_reads;
	private long time_for_writes;
	private long time_for_dev_read;
	private long time_for_dev_write;
	private long dev_write_waits;
	private long dev_read_waits;
	
	public long getRwreqs() {
		return rwreqs;
	}
	public void setRwreqs(long rwreqs) {
		this.rwreqs = rwreqs;
	}
	public long getReads() {
		return reads;
	}
	public void setReads(long reads) {
		this.reads = reads;
	}
	public long getWrites() {
		return writes;
	}
	public void setWrites(long writes) {
		this.writes = writes;
	}
	public long getRwhits() {
		return rwhits;
	}
	public void setRwhits(long rwhits) {
		this.rwhits = rwhits;
	}
	public long getRhits() {
		return rhits;
	}
	public void setRhits(long rhits) {
		this.rhits = rhits;
	}
	public long getWhits() {
		return whits;
	}
	public void setWhits(long whits) {
		this.whits = whits;
	}
	public long getRblocks() {
		return rblocks;
	}
	public void setRblocks(long rblocks) {
		this.rblocks = rblocks;
	}
	public long getWblocks() {
		return wblocks;
	}
	public void setWblocks(long wblocks) {
		this.wblocks = wblocks;
	}
	public long getDefrd_writes() {
		return defrd_writes;
	}
	public void setDefrd_writes(long defrd_writes) {
		this.defrd_writes = defrd_writes;
	}
	public long getSeq_read_reqs() {
		return seq_read_reqs;
	}
	public void setSeq_read_reqs(long seq_read_reqs) {
		this.seq_read_reqs = seq_read_reqs;
	}
	public long getRmisses() {
		return rmisses;
	}
	public void setRmisses(long rmisses) {
		this.rmisses = rmisses;
	}
	public long getNumPrefetchedTracks() {
		return numPrefetchedTracks;
	}
	public void setNumPrefetchedTracks(long num_fptrcks) {
		this.numPrefetchedTracks = num_fptrcks;
	}
	public long getNumPrefetchedTracksUsed() {
		return numPrefetchedTracksUsed;
	}
	public void setNumPrefetchedTracksUsed(long num_fptrcks_used) {
		this.numPrefetchedTracksUsed = num_fptrcks_used;
	}
	
	
	
	
	
	
	public long getTime_interval() {
		return time_interval;
	}
	public void setTime_interval(long time_interval) {
		this.time_interval = time_interval;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getArray_id()
	{
		return array_id;
	}
	public void setArray_id(String array_id)
	{
		this.array_id = array_id;
	}
	public DirectorType getDir_type()
	{
		return dir_type;
	}
	public void setDir_type(DirectorType dir_type)
	{	
this.dir_type=dir_type;
	}
	
	
	public long getNum_seq_read_hits() {
		return num_seq_read_hits;
	}
	public void setNum_seq_read_hits(long num_seq_read_hits) {
		this.num_seq_read_hits = num_seq_read_hits;
	}
	public long getNum_seq_write_reqs() {
		return num_seq_write_reqs;
	}
	public void setNum_seq_write_reqs(long num_seq_write_reqs) {
		this.num_seq_write_reqs = num_seq_write_reqs;
	}
	public long getNum_seq_write_hits() {
		return num_seq_write_hits;
	}
	public void setNum_seq_write_hits(long num_seq_write_hits) {
		this.num_seq_write_hits = num_seq_write_hits;
	}
	public long getTime_for_reads() {
		return time_for_reads;
	}
	public void setTime_for_reads(long time_for_reads) {
		this.time_for_reads = time_for_reads;
	}
	public long getTime_for_writes() {
		return time_for_writes;
	}
	public void setTime_for_writes(long time_for_writes) {
		this.time_for_writes = time_for_writes;
	}
	public long getTime_for_dev_read() {
		return time_for_dev_read;
	}
	public void setTime_for_dev_read(long time_for_dev_read) {
		this.time_for_dev_read = time_for_dev_read;
	}
	public long getTime_for_dev_write() {
		return time_for_dev_write;
	}
	public void setTime_for_dev_write(long time_for_dev_write) {
		this.time_for_dev_write = time_for_dev_write;
	}
	public long getDev_write_waits() {
		return dev_write_waits;
	}
	public void setDev_write_waits(long dev_write_waits) {
		this.dev_write_waits = dev_write_waits;
	}
	public long getDev_read_waits() {
		return dev_read_waits;
	}
	public void setDev_read_waits(long dev_read_waits) {
		this.dev_read_waits = dev_read_waits;
	}
	/**
	 * Writes all 26 fields, one per line inside braces, with null strings or a null dir_type shown
	 * as the text null. When adding a field, add a line here and in clone, or it will be missing
	 * from the output and from copies.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("PerformanceStatisticsData");
		builder.append("\n{\n");
		builder.append("array_id=");
		builder.append(array_id);
		builder.append(",\n");
		builder.append("defrd_writes=");
		builder.append(defrd_writes);
		builder.append(",\n");
		builder.append("dir_type=");
		builder.append(dir_type);
		builder.append(",\n");
		builder.append("name=");
		builder.append(name);
		builder.append(",\n");
		builder.append("num_fptrcks=");
		builder.append(numPrefetchedTracks);
		builder.append(",\n");
		builder.append("num_fptrcks_used=");
		builder.append(numPrefetchedTracksUsed);
		builder.append(",\n");
		builder.append("rblocks=");
		builder.append(rblocks);
		builder.append(",\n");
		builder.append("reads=");
		builder.append(reads);
		builder.append(",\n");
		builder.append("rhits=");
		builder.append(rhits);
		builder.append(",\n");
		builder.append("rmisses=");
		builder.append(rmisses);
		builder.append(",\n");
		builder.append("rwhits=");
		builder.append(rwhits);
		builder.append(",\n");
		builder.append("rwreqs=");
		builder.append(rwreqs);
		builder.append(",\n");
		builder.append("seq_read_reqs=");
		builder.append(seq_read_reqs);
		builder.append(",\n");
		builder.append("time_interval=");
		builder.append(time_interval);
		builder.append(",\n");
		builder.append("wblocks=");
		builder.append(wblocks);
		builder.append(",\n");
		builder.append("whits=");
		builder.append(whits);
		builder.append(",\n");
		builder.append("writes=");
		builder.append(writes);
		builder.append(",\n");
		builder.append("num_seq_read_hits");
		builder.append(num_seq_read_hits);
		builder.append(",\n");
		builder.append("num_seq_write_reqs");
		builder.append(num_seq_write_reqs);
		builder.append(",\n");
		builder.append("num_seq_write_hits");
		builder.append(num_seq_write_hits);
		builder.append(",\n");
		builder.append("time_for_reads");
		builder.append(time_for_reads);
		builder.append(",\n");
		builder.append("time_for_writes");
		builder.append(time_for_writes);
		builder.append(",\n");
		builder.append("time_for_dev_read");
		builder.append(time_for_dev_read);
		builder.append(",\n");
		builder.append("time_for_dev_write");
		builder.append(time_for_dev_write);
		builder.append(",\n");
		builder.append("dev_write_waits");
		builder.append(dev_write_waits);
		builder.append(",\n");
		builder.append("dev_read_waits");
		builder.append(dev_read_waits);
		builder.append("\n");
		builder.append("}\n");

		return builder.toString();
	}
	/**
	 * Creates a new object and copies each of the 26 fields through its getter and setter instead
	 * of calling super.clone, so no Cloneable check or CloneNotSupportedException is involved.
	 * name and array_id stay shared String references and dir_type the same enum constant, all of
	 * which are immutable, so changing a setter on the copy leaves the source untouched.
	 */
	@Override
	public PerformanceStatisticsData clone()
	{
		PerformanceStatisticsData data = new PerformanceStatisticsData();
		
		data.setRwreqs(this.getRwreqs());
		data.setReads(this.getReads());
		data.setWrites(this.getWrites());
		data.setRwhits(this.getRwhits());
		data.setRhits(this.getRhits());
		data.setWhits(this.getWhits());
		data.setRblocks(this.getRblocks());
		data.setWblocks(this.getWblocks());
		data.setDefrd_writes(this.getDefrd_writes());
		data.setSeq_read_reqs(this.getSeq_read_reqs());
		data.setRmisses(this.getRmisses());
		data.setNumPrefetchedTracks(this.getNumPrefetchedTracks());
		data.setNumPrefetchedTracksUsed(this.getNumPrefetchedTracksUsed());
		data.setTime_interval(this.getTime_interval());
		data.setName(this.getName());
		data.setArray_id(this.getArray_id());
		data.setDir_type(this.getDir_type());
		data.setNum_seq_read_hits(this.getNum_seq_read_hits());
		data.setNum_seq_write_reqs(this.getNum_seq_write_reqs());
		data.setNum_seq_write_hits(this.getNum_seq_write_hits());
		data.setTime_for_reads(this.getTime_for_reads());
		data.setTime_for_writes(this.getTime_for_writes());
		data.setTime_for_dev_read(this.getTime_for_dev_read());
		data.setTime_for_dev_write(this.getTime_for_dev_write());
		data.setDev_write_waits(this.getDev_write_waits());
		data.setDev_read_waits(this.getDev_read_waits());
		return data;
	}
	
	/**
	 * Compares the raw code with constants from SYMAPI_DIRTYPE_T, read through getLong, checking
	 * the front-end group first, then the back-end code, then the remote group; the first match
	 * decides. For example, SYMAPI_DIRTYPE_DISK.getLong() returns BACK_END,
	 * SYMAPI_DIRTYPE_R2.getLong() returns RA_DIR, and a value equal to none of the eleven
	 * constants returns UNKNOWN.
	 */
	public static DirectorType getDirectorFromEMCType(long emcDirectorType)
	{
		// Preset so that a code missing from every list still returns a value.
		DirectorType retval = DirectorType.UNKNOWN;
		// Seven codes count as front end: FICON, SCSI, FIBRECHANNEL, ESCON, BCS, CHANNEL and GIGE.
		if((emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_FICON.getLong()) ||
			(emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_SCSI.getLong()) ||
			(emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_FIBRECHANNEL.getLong()) ||
			(emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_ESCON.getLong()) ||
			(emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_BCS.getLong()) ||
			(emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_CHANNEL.getLong()) ||
			(emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_GIGE.getLong()))
		{
			retval = DirectorType.FRONT_END;
		}
		else if(emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_DISK.getLong())
		{
			retval = DirectorType.BACK_END;
		}
		else if((emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_R1.getLong()) ||
				(emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_R2.getLong()) ||
				(emcDirectorType == SYMAPI_DIRTYPE_T.SYMAPI_DIRTYPE_RDF_B.getLong()))
		{
			retval = DirectorType.RA_DIR;
		}
		
		return retval;
	}
}
