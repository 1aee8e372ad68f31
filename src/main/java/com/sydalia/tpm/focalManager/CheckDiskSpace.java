/*
 * Specialises the shared disk-space check for the TP product, removing the FocalPoint sentry
 * indication before the base out-of-space handling runs.
 */
package com.sydalia.tpm.focalManager;

import com.sydalia.shared.util.files.BasicCheckDiskSpace;
import com.sydalia.shared.util.sentry.SentryIndication;

/**
 * TPM's "Check Disk Space" class.
 *
 */
public class CheckDiskSpace
        extends BasicCheckDiskSpace {

    protected String getProductCode() {
        return "TP";
    }

    @Override
    protected void performUponOutOfDiskSpace(long freeKBytes,
                                             long minimumRequiredKBytes) {
        SentryIndication indicationFile;
        indicationFile = new SentryIndication("tpm", "TP", "FP");
        // Removal comes before the base handling, so the sentry indication is already gone
        // whatever that handling does.
        indicationFile.remove();

        super.performUponOutOfDiskSpace(freeKBytes, minimumRequiredKBytes);
    }
}
