package com.sydalia.storage.agent.repository.objects;

import com.sydalia.storage.agent.adaptors.DBRsponse.FileRow;

import java.io.Serializable;

/**
 * Flat per-file record of database and volume layout values. Fields that are never set stay 0 or
 * null.
 */
public class FileData implements Serializable {
	   
		private static final long serialVersionUID = 1L;
		
		private String  fileName;
		private long fileNr;
		private long fileType;
		private long fileId;
		private long ora_blk_size;
		private long stripe_size;
		private long colsNr;
		private long lvNr;
		private long firstOraBlk;
		private long stripeFs;
		private String abs_pathname;
		private long osFileType;
		private long lv_type;
		private String vgname;
		private String lvname;
		private long lv_config;
		private long lv_size;
		private long lv_stripe_size;
		private long num_stripe_devs;
		private String mountDevice;
		private long file_size;
		private long num_extents;
		private long dbId;
		private String logicalFileName;
		private String db_name;
		private String groupName;
		
		private long fsNum;
		
		/**
		 * Copies only the name, type, id, block size, logical name, database id and name, and
		 * group name from the row. The volume, stripe and path fields must be filled through
		 * setters.
		 */
		public FileData(FileRow fileRow){
			this.fileName = fileRow.getFileName();
			this.fileType = fileRow.getFileType();
			this.fileId = fileRow.getFileId();
			this.ora_blk_size = fileRow.getBlockSize();
			this.logicalFileName = fileRow.getLogicalFielName();
			this.dbId = fileRow.getDbId();
			this.db_name = fileRow.getDbName();
			this.groupName = fileRow.getGroupName();
		}
		/**
		 * Empty record whose fields are all filled through setters.
		 */
		public FileData() {
			
		}
		/**
		 * @return the fileName
		 */
		public String getFileName() {
			return fileName;
		}
		/**
		 * @param fileName the fileName to set
		 */
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		/**
		 * @return the fileId, which serves as the file number
		 */
		public long getFileNr() {
			return fileId;
		}
		/**
		 * @param fileNr ignored
		 */
		public void setFileNr(long fileNr) {
			//ignore
		}
		/**
		 * @return the fileType
		 */
		public long getFileType() {
			return fileType;
		}
		/**
		 * @param fileType the fileType to set
		 */
		public void setFileType(long fileType) {
			this.fileType = fileType;
		}
		/**
		 * @return the fileId
		 */
		public long getFileId() {
			return fileId;
		}
		/**
		 * @param fileId the fileId to set
		 */
		public void setFileId(long fileId) {
			this.fileId = fileId;
		}
		/**
		 * @return the ora_blk_size
		 */
		public long getOra_blk_size() {
			return ora_blk_size;
		}
		/**
		 * @param ora_blk_size the ora_blk_size to set
		 */
		public void setOra_blk_size(long ora_blk_size) {
			this.ora_blk_size = ora_blk_size;
		}
		/**
		 * @return the stripe_size
		 */
		public long getStripe_size() {
			return stripe_size;
		}
		/**
		 * @param stripe_size the stripe_size to set
		 */
		public void setStripe_size(long stripe_size) {
			this.stripe_size = stripe_size;
		}
		/**
		 * @return the colsNr
		 */
		public long getColsNr() {
			return colsNr;
		}
		/**
		 * @param colsNr the colsNr to set
		 */
		public void setColsNr(long colsNr) {
			this.colsNr = colsNr;
		}
		/**
		 * @return the lvNr
		 */
		public long getLvNr() {
			return lvNr;
		}
		/**
		 * @param lvNr the lvNr to set
		 */
		public void setLvNr(long lvNr) {
			this.lvNr = lvNr;
		}
		/**
		 * @return the firstOraBlk
		 */
		public long getFirstOraBlk() {
			return firstOraBlk;
		}
		/**
		 * @param firstOraBlk the firstOraBlk to set
		 */
		public void setFirstOraBlk(long firstOraBlk) {
			this.firstOraBlk = firstOraBlk;
		}
		/**
		 * @return the stripeFs
		 */
		public long getStripeFs() {
			return stripeFs;
		}
		/**
		 * @param stripeFs the stripeFs to set
		 */
		public void setStripeFs(long stripeFs) {
			this.stripeFs = stripeFs;
		}
		/**
		 * @return the abs_pathname
		 */
		public String getAbs_pathname() {
			return abs_pathname;
		}
		/**
		 * @param abs_pathname the abs_pathname to set
		 */
		public void setAbs_pathname(String abs_pathname) {
			this.abs_pathname = abs_pathname;
		}
		/**
		 * @return the osFileType
		 */
		public long getOsFileType() {
			return osFileType;
		}
		/**
		 * @param osFileType the osFileType to set
		 */
		public void setOsFileType(long osFileType) {
			this.osFileType = osFileType;
		}
		/**
		 * @return the lv_type
		 */
		public long getLv_type() {
			return lv_type;
		}
		/**
		 * @param lv_type the lv_type to set
		 */
		public void setLv_type(long lv_type) {
			this.lv_type = lv_type;
		}
		/**
		 * @return the vgname
		 */
		public String getVgname() {
			return vgname;
		}
		/**
		 * @param vgname the vgname to set
		 */
		public void setVgname(String vgname) {
			this.vgname = vgname;
		}
		/**
		 * @return the lvname
		 */
		public String getLvname() {
			return lvname;
		}
		/**
		 * @param lvname the lvname to set
		 */
		public void setLvname(String lvname) {
			this.lvname = lvname;
		}
		/**
		 * @return the lv_config
		 */
		public long getLv_config() {
			return lv_config;
		}
		/**
		 * @param lv_config the lv_config to set
		 */
		public void setLv_config(long lv_config) {
			this.lv_config = lv_config;
		}
		/**
		 * @return the lv_size
		 */
		public long getLv_size() {
			return lv_size;
		}
		/**
		 * @param lv_size the lv_size to set
		 */
		public void setLv_size(long lv_size) {
			this.lv_size = lv_size;
		}
		/**
		 * @return the lv_stripe_size
		 */
		public long getLv_stripe_size() {
			return lv_stripe_size;
		}
		/**
		 * @param lv_stripe_size the lv_stripe_size to set
		 */
		public void setLv_stripe_size(long lv_stripe_size) {
			this.lv_stripe_size = lv_stripe_size;
		}
		/**
		 * @return the num_stripe_devs
		 */
		public long getNum_stripe_devs() {
			return num_stripe_devs;
		}
		/**
		 * @param num_stripe_devs the num_stripe_devs to set
		 */
		public void setNum_stripe_devs(long num_stripe_devs) {
			this.num_stripe_devs = num_stripe_devs;
		}
		/**
		 * @return the mountDevice
		 */
		public String getMountDevice() {
			return mountDevice;
		}
		/**
		 * @param mountDevice the mountDevice to set
		 */
		public void setMountDevice(String mountDevice) {
			this.mountDevice = mountDevice;
		}
		/**
		 * @return the file_size
		 */
		public long getFile_size() {
			return file_size;
		}
		/**
		 * @param file_size the file_size to set
		 */
		public void setFile_size(long file_size) {
			this.file_size = file_size;
		}
		/**
		 * @return the num_extents
		 */
		public long getNum_extents() {
			return num_extents;
		}
		/**
		 * @param num_extents the num_extents to set
		 */
		public void setNum_extents(long num_extents) {
			this.num_extents = num_extents;
		}
		/**
		 * @return the fsNum
		 */
		public long getFsNum() {
			return fsNum;
		}
		/**
		 * @param fsNum the fsNum to set
		 */
		public void setFsNum(long fsNum) {
			this.fsNum = fsNum;
		}
		
		/**
		 * Multi-line dump of every field, listed in field-name order. fileNr is printed through
		 * getFileNr, so it repeats fileId.
		 */
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("FileData\n")
			.append("{\n")
			.append("abs_pathname=")
			.append(abs_pathname)
			.append(",\n")
			.append("colsNr=")
			.append(colsNr)
			.append(",\n")
			.append("dbId=")
			.append(dbId)
			.append(",\n")
			.append("db_name=")
			.append(db_name)
			.append(",\n")
			.append("fileId=")
			.append(fileId)
			.append(",\n")
			.append("fileName=")
			.append(fileName)
			.append(",\n")
			.append("fileNr=")
			.append(getFileNr())
			.append(",\n")
			.append("fileType=")
			.append(fileType)
			.append(",\n")
			.append("file_size=")
			.append(file_size)
			.append(",\n")
			.append("firstOraBlk=")
			.append(firstOraBlk)
			.append(",\n")
			.append("fsNum=")
			.append(fsNum)
			.append(",\n")
			.append("groupName=")
			.append(groupName)
			.append(",\n")
			.append("logicalFileName=")
			.append(logicalFileName)
			.append(",\n")
			.append("lvNr=")
			.append(lvNr)
			.append(",\n")
			.append("lv_config=")
			.append(lv_config)
			.append(",\n")
			.append("lv_size=")
			.append(lv_size)
			.append(",\n")
			.append("lv_stripe_size=")
			.append(lv_stripe_size)
			.append(",\n")
			.append("lv_type=")
			.append(lv_type)
			.append(",\n")
			.append("lvname=")
			.append(lvname)
			.append(",\n")
			.append("mountDevice=")
			.append(mountDevice)
			.append(",\n")
			.append("num_extents=")
			.append(num_extents)
			.append(",\n")
			.append("num_stripe_devs=")
			.append(num_stripe_devs)
			.append(",\n")
			.append("ora_blk_size=")
			.append(ora_blk_size)
			.append(",\n")
			.append("osFileType=")
			.append(osFileType)
			.append(",\n")
			.append("stripeFs=")
			.append(stripeFs)
			.append(",\n")
			.append("stripe_size=")
			.append(stripe_size)
			.append(",\n")
			.append("vgname=")
			.append(vgname)
			.append("\n")
			.append("}\n");
			return sb.toString();
		}
		
		/**
		 * These four values are also filled by the FileRow constructor, and setting them here
		 * overwrites the copied ones.
		 */
		public void setDbId(long dbId){
			this.dbId = dbId; 
		}
		
		public long getDbId(){
			return dbId; 
		}
		public void setLogicalFileName(String logicalFileName){
			this.logicalFileName = logicalFileName; 
		}
		
		public String getLogicalFileName(){
			return logicalFileName; 
		}
		
		public void setDb_name(String db_name){
			this.db_name = db_name; 
		}
		
		public String getDb_name(){
			return db_name; 
		}
		public void setGroupName(String groupName){
			this.groupName = groupName; 
		}
		
		public String getGroupName(){
			return groupName; 
		}
	}
