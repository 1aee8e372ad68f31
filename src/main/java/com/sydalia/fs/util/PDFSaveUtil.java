/*
 * Reads and writes the PDF-save flag and target directory in the registry, and builds full output
 * paths for PDF and XLS report exports. A stored directory that starts with "*" resolves under a
 * fixed webapp subtree of the working directory. Each file name is the environment name, "_" and
 * the report name, with every slash and backslash turned into a space so the name stays a single
 * path segment.
 */
package com.sydalia.fs.util;

import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.shared.Environments;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.shared.util.exception.PssInternalException;

public class PDFSaveUtil {
    private static final RegistryElement PDFSaveFlagElement =
                        new RegistryElement("/registry/products/foresight/focalpoint/SAVEPDF");
    private static final RegistryElement PDFSaveDirElement =
                        new RegistryElement("/registry/products/foresight/focalpoint/PDFDirectory");
    public static boolean getPDFSaveFlag() {
        // A missing entry defaults to false.
        return PDFSaveFlagElement.getBoolean(false);
    }
    public static String getPDFSaveDir() {
        // A missing entry gives "", and trimming drops stray spaces.
        String dir = PDFSaveDirElement.getString("");
        return dir.trim();
    }
    /**
     * Null is stored as "". Only one trailing separator is stripped, so "/data/pdf//" becomes
     * "/data/pdf/".
     */
    public static void setPDFOptions(String isSave, String dir) throws PssInternalException {
        // remove trailing slash / backslash
        if (dir == null)
            dir = "";
        else if (dir.endsWith("\\") || dir.endsWith("/") )
            dir = dir.substring(0, dir.length()-1);
        // The flag is stored as the given text, and getPDFSaveFlag later reads it as true only for
        // "true" in any case.
        PDFSaveFlagElement.setString(isSave);
        PDFSaveDirElement.setString(dir);
    }
    public static String getRealPDFSaveDir() {
        return calcRealPDFSaveDir (getPDFSaveDir());
    }
    public static String calcRealPDFSaveDir(String pdfsavedir) {
        String res = pdfsavedir;
        if (pdfsavedir != null && pdfsavedir.startsWith("*")) {
            res = System.getProperty("user.dir");
            String sep = System.getProperty("file.separator");
            res = res
                 + sep + "products"
                 + sep + "gui"
                 + sep + "website"
                 + sep + "webapps"
                 + sep + "i3"
                 + sep + "foresight"
                 + pdfsavedir.substring(1);
        }
        return res;
    }
    /**
     * The PDF name uses the report name as translated through dict, while the XLS name uses the
     * raw report name.
     */
    public static String getPDFFileName(int ctxId, int repId, MultiLevelDictionary dict) {
        String resultFileName =
           Environments.getEnvironments().getNameByID(ctxId) + "_" +
           dict.get(ReportLister.getReportName(repId),null,null) + ".pdf";
        resultFileName = resultFileName.replace('/', ' ');
        resultFileName = resultFileName.replace('\\', ' ');
        // If the directory is empty, the result starts with the separator.
        return getRealPDFSaveDir() + System.getProperty("file.separator") + resultFileName;
    }
    public static String getXLSFileName(int ctxId, int repId) {
        String resultFileName =
           Environments.getEnvironments().getNameByID(ctxId) + "_" +
           ReportLister.getReportName(repId) + ".xls";
        resultFileName = resultFileName.replace('/', ' ');
        resultFileName = resultFileName.replace('\\', ' ');
        return getRealPDFSaveDir() + System.getProperty("file.separator") + resultFileName;
    }
}
