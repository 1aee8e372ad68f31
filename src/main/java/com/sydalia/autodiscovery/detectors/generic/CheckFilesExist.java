/*
 * Checks whether each name in the comma-separated "names" parameter exists on the target, using
 * the files probe. createProbeParams and updateProbeParams build a request with one check entry
 * per name. runProbe0 hands that request to the ProbesManager, and run0 reads the stored result
 * back by the same names to give one output value per name for the current instance.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.probes.FilesProbeParams;
import com.sydalia.autodiscovery.probes.FilesProbeResult;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.shared.util.StringUtils;

import org.jdom.Element;

//Checks whether files exist using the files probe.

public class CheckFilesExist extends AbstractProbeCommand{
    /**
     * Parameter holding the file names, separated by commas; run0 parses it again, so both passes
     * see the same names in the same order.
     */
    public static final String FILE_NAMES = "names";

    public CheckFilesExist(AbstractCommand parentCommand, Element commandElement, int commandChildIndex)
    throws GenericDetectorException{
        super(parentCommand, commandElement, commandChildIndex);
    }

    protected ProbeParams createProbeParams(){
        return new FilesProbeParams();
    }
    protected void updateProbeParams(ProbeParams probeParams){
        FilesProbeParams filesProbeParams = (FilesProbeParams)probeParams;
        String fileNames = getParam(FILE_NAMES);
        // The names are split at commas, and each one gets its own check entry, so "a,b,c" puts
        // three entries in the probe request.
        String[] fileNamesArr = StringUtils.stringToArray(fileNames, ",");
        for (int i=0; i<fileNamesArr.length; i++){
            filesProbeParams.addCheckFileExistsEntry(fileNamesArr[i]);
        }
    }

    /**
     * With no probe result the output comes back with no properties. Otherwise each name yields
     * "true" if the file exists and null if not; addCurrInstanceProperties skips nulls, so for
     * "a,b" where only b exists the array is [null, "true"] and only the second output property is
     * set.
     */
    protected CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex){

        CommandOutput commandOutput = getNewCommandOutput();
        FilesProbeResult filesProbeResult = (FilesProbeResult)getProbeResult();
        if (filesProbeResult != null){
            String fileNames = getParam(FILE_NAMES);
            String[] fileNamesArr = StringUtils.stringToArray(fileNames, ",");
            String[] fileNamesExistArr = new String[fileNamesArr.length];
            for (int i=0; i<fileNamesArr.length; i++){
                boolean fileExists = filesProbeResult.fileExists(fileNamesArr[i]);
                if (fileExists){
                    fileNamesExistArr[i] = "true";
                } else {
                    fileNamesExistArr[i] = null;
                }
            }
            // The array has one slot per name, and that count must equal the number of output
            // properties in the command's metadata, or addCurrInstanceProperties throws.
            commandOutput.addCurrInstanceProperties(fileNamesExistArr);
        }
        return commandOutput;
    }

    protected ProbeResult runProbe0(ProbesManager probesManager, ProbeParams probeParams) throws ADException{
        return probesManager.getFilesProbeResult((FilesProbeParams)probeParams);
    }

    /**
     * Message code that identifies the files probe.
     */
    public String getProbeMessageCode() {
        return "ad-files-probe";
    }

}
