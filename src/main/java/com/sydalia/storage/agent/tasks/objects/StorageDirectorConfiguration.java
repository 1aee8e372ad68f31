package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DIRSTATUS_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DIRTYPE_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_SCSI_WIDTH_T;

/**
 * Configuration of one director as reported by the array. It holds identity, type and status,
 * slot, ports and volume counts, plus the remote link fields.
 */
public class StorageDirectorConfiguration {
	
	/**
	 * StorageDirector.compareTo parses this value as an integer, so it must hold digits only.
	 */
	private String symid;
	private String ident;
	private SYMAPI_DIRTYPE_T type;
	private SYMAPI_DIRSTATUS_T status;
	private long num_da_volumes;

	/**
	 * Kept separately from StorageDirector's own director_num. The two are not kept in sync here.
	 */
	private long director_num;
	private long slot_num;
	private long num_ports;
	/**
	 * Uses the SYMAPI width type, not a plain number.
	 */
	private SYMAPI_SCSI_WIDTH_T scsi_capability;

	/**
	 * The remote fields describe the partner director on the far side of a remote link. They stay
	 * null or 0 unless set.
	 */
	private String remote_symid;
	/**
	 * These four fields have package-private access, unlike the private fields above. Classes in
	 * the same package can write them without the setters.
	 */
	long ra_group_num;
	long remote_ra_group_num;
	long remote_ra_director_num;
	String remote_director_ident;
	/**
	 * @return the symid
	 */
	public String getSymid() {
		return symid;
	}
	/**
	 * @param symid the symid to set
	 */
	public void setSymid(String symid) {
		this.symid = symid;
	}
	/**
	 * @return the ident
	 */
	public String getIdent() {
		return ident;
	}
	/**
	 * @param ident the ident to set
	 */
	public void setIdent(String ident) {
		this.ident = ident;
	}
	
	/**
	 * @return the type
	 */
	public SYMAPI_DIRTYPE_T getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(SYMAPI_DIRTYPE_T type) {
		this.type = type;
	}
	/**
	 * @return the status
	 */
	public SYMAPI_DIRSTATUS_T getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(SYMAPI_DIRSTATUS_T status) {
		this.status = status;
	}

	/**
	 * @return the num_da_volumes
	 */
	public long getNum_da_volumes() {
		return num_da_volumes;
	}
	/**
	 * @param num_da_volumes the num_da_volumes to set
	 */
	public void setNum_da_volumes(long num_da_volumes) {
		this.num_da_volumes = num_da_volumes;
	}

	/**
	 * @return the director_num
	 */
	public long getDirector_num() {
		return director_num;
	}
	/**
	 * @param director_num the director_num to set
	 */
	public void setDirector_num(long director_num) {
		this.director_num = director_num;
	}
	/**
	 * @return the slot_num
	 */
	public long getSlot_num() {
		return slot_num;
	}
	/**
	 * @param slot_num the slot_num to set
	 */
	public void setSlot_num(long slot_num) {
		this.slot_num = slot_num;
	}
	/**
	 * @return the num_ports
	 */
	public long getNum_ports() {
		return num_ports;
	}
	/**
	 * @param num_ports the num_ports to set
	 */
	public void setNum_ports(long num_ports) {
		this.num_ports = num_ports;
	}
	/**
	 * @return the scsi_capability
	 */
	public SYMAPI_SCSI_WIDTH_T getScsi_capability() {
		return scsi_capability;
	}
	/**
	 * @param scsi_capability the scsi_capability to set
	 */
	public void setScsi_capability(SYMAPI_SCSI_WIDTH_T scsi_capability) {
		this.scsi_capability = scsi_capability;
	}

	/**
	 * @return the remote_symid
	 */
	public String getRemote_symid() {
		return remote_symid;
	}
	/**
	 * @param remote_symid the remote_symid to set
	 */
	public void setRemote_symid(String remote_symid) {
		this.remote_symid = remote_symid;
	}
	/**
	 * @return the ra_group_num
	 */
	public long getRa_group_num() {
		return ra_group_num;
	}
	/**
	 * @param ra_group_num the ra_group_num to set
	 */
	public void setRa_group_num(long ra_group_num) {
		this.ra_group_num = ra_group_num;
	}
	/**
	 * @return the remote_ra_group_num
	 */
	public long getRemote_ra_group_num() {
		return remote_ra_group_num;
	}
	/**
	 * @param remote_ra_group_num the remote_ra_group_num to set
	 */
	public void setRemote_ra_group_num(long remote_ra_group_num) {
		this.remote_ra_group_num = remote_ra_group_num;
	}
	/**
	 * @return the remote_ra_director_num
	 */
	public long getRemote_ra_director_num() {
		return remote_ra_director_num;
	}
	/**
	 * @param remote_ra_director_num the remote_ra_director_num to set
	 */
	public void setRemote_ra_director_num(long remote_ra_director_num) {
		this.remote_ra_director_num = remote_ra_director_num;
	}
	/**
	 * @return the remote_director_ident
	 */
	public String getRemote_director_ident() {
		return remote_director_ident;
	}
	/**
	 * @param directorDirectorIdent the remote_director_ident to set
	 */
	public void setRemote_director_ident(String directorDirectorIdent) {
		this.remote_director_ident = directorDirectorIdent;
	}
	
	
	/**
	 * The fields are printed in alphabetical order, one per line, inside braces.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("StorageDirectorConfiguration\n{\n");
		builder.append("director_num=");
		builder.append(director_num);
		builder.append(",\n");
		builder.append("ident=");
		builder.append(ident);
		builder.append(",\n");
		builder.append("num_da_volumes=");
		builder.append(num_da_volumes);
		builder.append(",\n");
		builder.append("num_ports=");
		builder.append(num_ports);
		builder.append(",\n");
		builder.append("ra_group_num=");
		builder.append(ra_group_num);
		builder.append(",\n");
		builder.append("remote_director_ident=");
		builder.append(remote_director_ident);
		builder.append(",\n");
		builder.append("remote_ra_director_num=");
		builder.append(remote_ra_director_num);
		builder.append(",\n");
		builder.append("remote_ra_group_num=");
		builder.append(remote_ra_group_num);
		builder.append(",\n");
		builder.append("remote_symid=");
		builder.append(remote_symid);
		builder.append(",\n");
		builder.append("scsi_capability=");
		builder.append(scsi_capability);
		builder.append(",\n");
		builder.append("slot_num=");
		builder.append(slot_num);
		builder.append(",\n");
		builder.append("status=");
		builder.append(status);
		builder.append(",\n");
		builder.append("symid=");
		builder.append(symid);
		builder.append(",\n");
		builder.append("type=");
		builder.append(type);
		builder.append("\n}\n");
		return builder.toString();
	}
	
}
