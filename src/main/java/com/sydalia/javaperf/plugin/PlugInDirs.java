package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.persistence.DirBasedPersistentObject;
import com.sydalia.javaperf.plugin.lib.persistence.PersistenceException;

import java.io.File;

/**
 * Represents the plug-in directories below a plug-in container directory.
 * Each directory directly below the container that is recognized as a plug-in
 * directory becomes one entry.
 * <p>
 *
 * @see         com.sydalia.javaperf.plugin.PlugInDir
 * @see         com.sydalia.javaperf.plugin.lib.persistence.PersistentObject
 * @see         com.sydalia.javaperf.plugin.lib.persistence.DirBasedPersistentObject
 *
 */
class PlugInDirs extends DirBasedPersistentObject {

    /**
     * Create a new (empty) plug-in directories object for the specified
     * directory (the plug-in container).
     * <p>
     *
     * @param dir plug-in container
     */
    PlugInDirs(File dir) {
        this.dir = dir;
    }

    /**
     * Return the plug-in container.
     * <p>
     *
     * @return plug-in container
     */
    protected File getDir() {
        return dir;
    }

    /**
     * Load the plug-in directories.
     * <p>
     *
     * @see         com.sydalia.javaperf.plugin.lib.persistence.DirBasedPersistentObject#load(java.io.File)
     *
     * @param       dir plug-in container
     * @exception   PersistenceException thrown if an error occurs
     */
    protected void load(File dir) throws PersistenceException {
        // Clearing first keeps a reload from piling fresh entries on top of the ones found by an
        // earlier load.
        plugInDirs.clear();
        super.load(dir);
    }

    /**
     * Load the next plug-in directory.
     * <p>
     *
     * @see         com.sydalia.javaperf.plugin.lib.persistence.DirBasedPersistentObject#load(java.io.File, java.lang.String)
     *
     * @param       dir plug-in container
     * @param       child directory path relative to the plug-in container
     * @exception   PersistenceException thrown if an error occurs
     */
    protected void load(File dir, String child) throws PersistenceException {
        // Entries that are not directories are skipped, and so is a directory for which
        // createPlugInDir returns null; neither one adds an entry.
        File plugInDir = new File(dir, child);
        if (!(plugInDir.isDirectory())) {
            return;
        }
        PlugInDir plugInDirObject = PlugInDir.createPlugInDir(plugInDir);
        if (plugInDirObject != null) {
            plugInDirs.add(plugInDirObject);
        }
    }

    /**
     * Return the plug-in directories.
     * <p>
     *
     * @return plug-in directories
     */
    List getPlugInDirs() {
        // The directory is reread on every call while the lock is held, and a copy is returned, so
        // callers never share the internal list.
        try {
            lock();
            load();
            return new List(plugInDirs);
        } finally {
            unlock();
        }
    }

    /**
     * Return a string representation of this plug-in directories object.  This
     * is intended primarily for debugging purposes.
     * <p>
     *
     * @return string representation of this plug-in directories object
     */
    public String toString() {
        StringBuffer s = new StringBuffer("PlugInDirs[");
        // This calls getPlugInDirs, so building the string takes the lock and rereads the
        // container directory.
        s.append("plugInDirs=" + getPlugInDirs() + ";");
        s.append("]");
        return s.toString();
    }

    private final File dir;
    private final List plugInDirs = new List(PlugInDir.class);

}
