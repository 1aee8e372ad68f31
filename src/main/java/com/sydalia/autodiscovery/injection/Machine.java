package com.sydalia.autodiscovery.injection;

import com.sydalia.autodiscovery.client.ADException;

/**
 * This interface defines behavior for working with machines
 */
public interface Machine
{

    /**
     * extract the given zip file names on infra machine to target directory
     * 
     * @param zipFilesName zip files to expand
     * 
     * @param targetDir target directory where files expanded
     * 
     * @throws ADException in case of problems in unzipping the files
     */
    void extractFiles(String[] zipFilesName, String targetDir) throws ADException;

    /**
     * Creates and logs in to the default folder for AD working dir on the given remote machine
     * 
     * @return the relative path to AD working folder
     * 
     * @throws ADException if there was a problem creating the folder
     */
    String createAndLoginADWorkingFolder() throws ADException;

    /**
     * create directory with the given name on the machine
     * 
     * @param directory directory name to create
     * 
     * @throws ADException in case of problems in creating the directory
     */
    void createDir(String directory) throws ADException;

    /**
     * cd to the given location in machine working dir
     * 
     * @param directory the location to cd into
     * 
     * @throws ADException in case of problems in cding into the given location
     */
    void changeDir(String directory) throws ADException;

    /**
     * cleanup the infra machine working dir
     * 
     * @throws ADException Thrown, in case there was a problem during the operation
     */
    public void deleteADWorkingFolder() throws ADException;

}
