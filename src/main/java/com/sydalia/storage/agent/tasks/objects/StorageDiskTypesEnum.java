package com.sydalia.storage.agent.tasks.objects;

/**
 * Disk technology categories. DISK_TYPE_MIXED covers a set of disks of more than one kind. Adding
 * a constant before others shifts the ordinal of every later constant.
 */
public enum StorageDiskTypesEnum {
	DISK_TYPE_UNKNOWN,
	DISK_TYPE_EFD,//Enterprise Flash Drive
	DISK_TYPE_FC,//Fibre Channel
	DISK_TYPE_SATA,//Serial ATA
	DISK_TYPE_MIXED,
	DISK_TYPE_SAS;
}
