/*
 * Represents one installed plug-in directory. It identifies the plug-in by splitting the directory
 * name, locates its plugin.properties file, and collects the patches that apply to it. getPatches
 * returns those patches ordered so that each comes after the patches it requires, with each patch
 * listed once.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceLevel;
import com.sydalia.javaperf.plugin.lib.collection.Iterator;
import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.collection.Set;
import com.sydalia.javaperf.plugin.lib.persistence.DirBasedPersistentObject;
import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;

import java.io.File;

/**
 * A directory in which a plug-in is installed.
 */

class PlugInDir extends DirBasedPersistentObject {
    /**
     * Create a PlugInDir for the given directory.
     */
    public static PlugInDir createPlugInDir(File dir) {
        // Splits the directory name at its first underscore into the plug-in name and the version
        // text: core_1.2 gives the name core and a Version built from 1.2, and any later
        // underscore stays in the version text. A name without an underscore yields a PlugInID
        // with a null name and a null version instead of an error.
        PlugInDir result = null;
        try {
            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[] {
                "createPlugInDir(java.io.File)", "dir" , dir
            });
            String plugInName = null;
            Version version = null;
            String name = dir.getName();
            int j = name.indexOf("_");
            if (j >= 0) {
                plugInName = name.substring(0, j);
                version = new Version(name.substring(j + 1)); 
            }
            trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[] {
                "plugInName", plugInName,
                "version", version,
            });
            result = new PlugInDir(dir, new PlugInID(plugInName, version));
            return result;
        }
        finally {
            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[] {
                "createDir(java.io.File)", "return", result
            });
        }
    }
    
    PlugInDir(File dir, PlugInID plugInID) {
        this.dir = dir;
        this.plugInID = plugInID;
        // The properties file is always taken to be plugin.properties directly inside dir.
        this.plugInPropertiesFile = new PlugInPropertiesFile(new File(dir, "plugin.properties"));
    }

    protected File getDir() {
        return dir;
    }
    
    public PlugInID getPlugInID() {
        return plugInID;
    }

    public boolean matchesByPlugInID(PlugInID plugInID) {
        return ObjectUtilities.equals(this.plugInID, plugInID);
    }

    public void addPatch(Patch patch) {
        // Patches are stored here in no particular order; getPatches derives the order from each
        // patch's required patches.
        patches.add(patch);
    }
    
    /**
     * Depth-first walk that emits each patch after its required patches, with visited holding
     * every patch already reached. Example: if A requires B and B requires C, the result is C, B,
     * A, whatever order they were added in. Required patches are included even when they were
     * never added to this directory. Because a patch is marked visited before its requirements are
     * walked, a cycle ends instead of recursing forever.
     */
    public List getPatches() {
        List out = new List(Patch.class);
        Set visited = new Set(Patch.class);
        getOrderedPatches(patches, visited, out);
        return out;
    }

    private void getOrderedPatches(List patches, Set visited, List out) {
        for (Iterator i = patches.iterator(); i.next(); ) {
            Patch patch = (Patch)i.get();
            getOrderedPatches(patch, visited, out);
        }
    }
    
    private void getOrderedPatches(Patch patch, Set visited, List out) {
        if (visited.contains(patch)) {
            return;
        }
        visited.add(patch);
        getOrderedPatches(patch.getRequiredPatches(), visited, out);
        out.add(patch);
    }
        
    public PlugInPropertiesFile getPlugInPropertiesFile() {
        return plugInPropertiesFile;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PlugInDir[");
        buffer.append("plugInID=");
        buffer.append(plugInID);
        buffer.append(", ");
        buffer.append("dir=");
        buffer.append(dir);
        buffer.append("]");    
        return buffer.toString();
    }
    
    private final File dir;
    private final PlugInID plugInID;
    private final PlugInPropertiesFile plugInPropertiesFile;
    
    private final Set patches = new Set(Patch.class);
    
    private static final BootstrapTrace trace = BootstrapTrace.getInstance(PlugInDir.class);
}
