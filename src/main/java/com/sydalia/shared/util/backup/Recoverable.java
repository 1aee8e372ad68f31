package com.sydalia.shared.util.backup;

/**
 * Marks a backup whose data can be recovered from the backup repository (see
 * BackupService.recovery).
 */
public interface Recoverable {

}
