/*
 * Command-line tool that compiles JasperReports XML designs into .jasper files. Each argument is a
 * design path relative to a fixed input directory, given without its extension. The output file is
 * named from the part after the last backslash and written to a fixed output directory. The
 * compile time of each file is printed in milliseconds; the first failure exits with status 1 and
 * full success exits with 0.
 */
package com.sydalia.fs.repgen.jasper;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

public class CompileUtil {

    public static void main(String[] args) {
        if (args.length == 0) {
            usage();
            return;
        }
        
        String inputPath = 
            "C:\\PerForce\\Infrastructure_Group\\PIF\\9.0\\foresight\\src\\reports\\jasper design\\";
        String outputPath = 
            "C:\\PerForce\\Infrastructure_Group\\PIF\\9.0\\foresight\\files\\psfs_focal_ALL\\products\\foresight\\etc\\reports\\jasper_design\\";

        for (int k = 0; k < args.length; k++) {
            try {
                long start = System.currentTimeMillis();
                
                // For the argument "sub\\Main", the tool reads input path plus "sub\\Main.xml" and
                // writes output path plus "Main.jasper".
                String fileName = args[k].substring(args[k].lastIndexOf('\\') + 1);
                JasperCompileManager.compileReportToFile(inputPath + args[k] + ".xml",outputPath + fileName + ".jasper");
                System.err.println("Compile time of " + args[k] + ": " + (System.currentTimeMillis() - start));
            } catch (JRException e) {
                e.printStackTrace();
                System.exit(1);
                
            } catch (Exception e) {
                System.err.println("========>" + e.getMessage());
                e.printStackTrace();
                System.exit(1);
            } catch (Error e) {
                System.err.println("========>" + e.getMessage());
                e.printStackTrace();
                System.exit(1);
            }
        }
        System.err.println("Done");
        System.exit(0);
    }

    private static void usage() {
        System.out.println("ComileUtil usage:");
        System.out.println("\tjava ComileUtil file1 ... filen ");
    }
}
