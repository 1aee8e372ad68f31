package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;

import java.io.File;

/**
 * This Class removes smart alert files older than two months from the smart alert directory,
 * together with their messages
 */

public class CleanSmartAlert implements Runnable {

    @Override
    public void run() {
        File folder = new File("products/sap/focalpoint/bi/smartalert/");
        File[] listOfFiles = folder.listFiles();

        // listFiles returns null when the folder is missing or unreadable, so there is nothing to
        // clean.
        if (listOfFiles == null) return;
        // Sixty days in milliseconds, 60*60*24*60*1000 = 5,184,000,000; the long cast keeps the
        // product from overflowing int.
        long twoMonthInMillis = (long) 60 * 60 * 24 * 60 * 1000;

        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isFile() && listOfFiles[i].lastModified() < System.currentTimeMillis() - twoMonthInMillis) {
                String fileName = listOfFiles[i].getName();
                // strip the File Type i.e. .txt so that the LogId is left
                int extensionIndex = fileName.lastIndexOf(".");
                if (extensionIndex >= 0) {
                    fileName = fileName.substring(0, extensionIndex);
                }
                listOfFiles[i].delete();
                System.out.println(fileName);
                SmartAlertMessage msgList;
                try {
                    msgList = SmartAlertMessage.getInstance();
                    // The message entry is removed even if the file delete above failed, since the
                    // delete result is not checked.
                    msgList.remove(fileName);
                } catch (SapBiException e) {
                    SapBiUtil.logger.warning("Unable to remove smart alert message from list for LogId " + fileName,e);
                }
            }
        }
    }
}
