/*
 * Update step for the SQL Server focal point. install extracts packages first. On WIN it then
 * reinitializes the focal-point service from pssq_focal_init.xml, using a new class path and JVM
 * option. Finally, it copies Symmetrix host settings into the storage registry and commits them.
 * Rollback and pre-action hooks are empty, and zero disk space is reported.
 */
package com.sydalia.sqlserver.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Update class for the SQL Server focal point installation.
 * 
 */
public class SqlFocalPoint implements InterfaceUpdateClass
{
  public void rollback(Throwable t, InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
      // Intentionally left blank.
  }

  public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
    return 0;
  }

  public void createPreActionItems(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
      // Intentionally left blank.
  }

  public void initialize(Element element) throws PssInternalException {
      // Intentionally left blank
  }


    public void install(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
    {
        extractPackage(iiuu);
        if(iiuu.getServerDetailsCurrent().getOsFlavor() == XmlTags.WIN)
        {
            // Inside this branch the flavor is WIN, so the package name resolves to
            // "pssq_fp_WIN.zip", the same package extractPackage extracts. Entries in the class
            // path are separated by ";".
            iiuu.serviceUpdateInit("products/sql-server/bin/pssq_focal_init.xml",
                    "pssq_fp_"+iiuu.getServerDetailsCurrent().getOsFlavor()+".zip",
                    "<class-path>java/lib/psin*.jar;java/lib/psai*.jar;java/lib/pssq*.jar;java/lib/psdb*.jar;java/3rd_party/*.jar</class-path>",
                    "<jvm-options><option>-DSystemDir=%windir%</option></jvm-options>",
                    true);
        }

        // Runs on every OS flavor, after extraction.
        registryStorageUpdates(iiuu);
    }
    
    private void extractPackage(InterfaceUpdateClassUtilities iiuu) throws PssInternalException {
        // only extract on current agent
        iiuu.packageExtractOnCurrentServer("psst_fp_ALL.zip",true);

        // The focal-point and "ba" packages are Windows-only. The packages before and after this
        // block are extracted on every flavor.
        if(iiuu.getServerDetailsCurrent().getOsFlavor()==XmlTags.WIN)
        {
            iiuu.packageExtractOnCurrentServer("pssq_fp_WIN.zip",true);
            iiuu.packageExtractOnCurrentServer("pssq_ba_WIN.zip",true);
        }
        iiuu.packageExtractOnCurrentServer("psst_ini_All.zip",true);
        iiuu.packageExtractOnCurrentServer("pssq_smartune_ALL.zip",true);
    }

    /** Copy Symmetrix host settings into the storage registry and turn off their symmetrix stats */
    private void registryStorageUpdates(InterfaceUpdateClassUtilities utils) throws PssInternalException
    {
        String path = "/registry/products/indepth-sql-server/hosts";
        String storagePath = "/registry/instances/storage";
        // emcApiPath and hostName are reassigned for each migrated host. Nothing carries over from
        // one host to the next.
        String emcApiPath = "";
        String hostName = "";
        String symStat = "NO";
        // Each child of this tree is one host, and the child's element name is used as the host
        // name.
        Element hosts = utils.registryGetTree(path);


        for (Element host : XmlUtility.getChildren(hosts))
        {
            // Hosts without a SYMMETRX child are left untouched.
            if(host.getChild("SYMMETRX") != null)
            {
                // only hosts with a Symmetrix entry are migrated
                hostName = host.getName();
                // Sets pss_symm_stats to "NO" under the host's SYMMETRX entry.
                utils.registrySetValue(path + "/" + hostName + "/SYMMETRX/pss_symm_stats", symStat);
                // For host H1, the value is read from
                // "/registry/products/indepth-sql-server/hosts/H1/SYMMETRX/emc-api-path".
                emcApiPath = utils.registryGetValue(path + "/" + hostName + "/SYMMETRX/emc-api-path");
                // create host if it doesn't exist
                utils.registryCreateDir(storagePath + "/" + hostName);
                // The value read from emc-api-path is written as emc-database-file under
                // "/registry/instances/storage/<host>".
                utils.registrySetValue(storagePath + "/" + hostName + "/emc-database-file", emcApiPath);
                utils.registrySetValue(storagePath + "/" + hostName + "/emc-gatekeeper-enabled" , "false");
            }
        }
        // A single commit after the loop. It is created even when no host was migrated.
        utils.commitCreateForCurrentServer("updateStorageRegistry");
    }
}
