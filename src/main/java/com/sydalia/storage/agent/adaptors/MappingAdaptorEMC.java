/*
 * Maps one database file to the storage-array devices and database-block ranges that hold it,
 * using the API methods object fetched for the request's instance id. execute identifies the file,
 * turns that identity into a resolve type and checks that every backing device has an array id. It
 * then maps the file either as a logical volume (mapLVObject, then mapLVToPreciseObject) or as a
 * plain object (mapObject, then mapTOPreciseObject). Both precise mappers read raw extent records
 * from a '.emc.extent.ser' temp file under Util.STORAGE_TEMP_FOLDER and convert them to block
 * offsets. They register the devices on the response, write ExtentData records to a
 * '.storage.extent.ser' file and then delete the input file. Mapping failures come back as
 * responses built by emptyAnswerFail rather than as thrown exceptions.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.EMC.ApiMethodsInitialize;
import com.sydalia.storage.agent.adaptors.DBRsponse.FileRow;
import com.sydalia.storage.agent.adaptors.requests.MapperAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.MapperAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.repository.objects.FileData;
import com.sydalia.storage.agent.tasks.objects.ExtentData;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_EXTENT_FLAGS_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_IDENTIFY_TYPE_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_MAP_DEV_FLAGS_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_MAP_LVSHOW_FLAGS_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_MAP_LV_CONFIG_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_MAP_MIRROR_STATE_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_RSLVFLAGS_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_DEVICE_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_IDENTIFY_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_MAP_DEVICE_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_MAP_EXTENT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_MAP_LV_INFO_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_MAP_MIRROR_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_RESOLVE_EXTENT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAFILEIDENTIFY_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAFILEIDENTIFY_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAOBJECTRESOLVE_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAOBJECTRESOLVE_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMIDENTIFY2RESOLVETYPE_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMIDENTIFY2RESOLVETYPE_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMMAPLVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMMAPLVSHOW_OUTPUT_T;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state besides the constant, so each call works only on its arguments and the
 * temp files it names.
 */
public class MappingAdaptorEMC implements AdaptorAPI<MapperAdaptorRequest, MapperAdaptorResponse> {
    /**
     * Size in bytes of one device block: the sizes the API reports in blocks are multiplied by it
     * to give bytes, and it is the fallback device block size when a device's own size cannot be
     * read.
     */
    private static final int INSP_SYM_DEV_BLOCK = 512;

    @Override
    public MapperAdaptorResponse execute(MapperAdaptorRequest request) {
        MapperAdaptorResponse response;
        LogServices logger = request.getLogger();
        logger.fine("Start Execute MappingAdaptorEMC:" + "\n" + request.toString());
        response = null;
        FileData fileData = null;
        FileRow fileRow = request.getFileRow();
        try {
            // create new file info
            fileData = new FileData(fileRow);
            // Identity comes from the file name alone; its PIdent supplies the absolute path, the
            // OS type and, for logical volumes, the volume and group names that mapLVObject needs.
            SYMDATAFILEIDENTIFY_OUTPUT_T symdatafileidentify = getIdentType(logger, fileRow.getFileName(), request.getInstanceId());

            fileData.setAbs_pathname(symdatafileidentify.getPIdent().getAbsPathname());
            fileData.setOsFileType(symdatafileidentify.getPIdent().getType());
            // Kept as a local because it chooses between the LV and object branches below and is
            // also passed to the storage check.
            long symapi_identify_type_t = symdatafileidentify.getPIdent().getType();
            // get the resolve type of the identified file
            SYMIDENTIFY2RESOLVETYPE_OUTPUT_T resolveType = getResolveType(logger, fileData, symdatafileidentify, request.getInstanceId());

            // Check if file exist on Storage
            if (! checkIfFileOnStorage(logger, fileData, resolveType, symapi_identify_type_t, symdatafileidentify.getPIdent(), request.getInstanceId())){
                // A file that could not be resolved, or that has a device without an array id,
                // gets an unmapped response flagged not on storage; no exception is attached, so
                // it is not reported as a failure.
                AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.FilesManager).log(3, "7900169", new Object[]{fileData.getFileName()});
                logger.finest("The file is not on storage and will not be map");
                response = emptyAnswer(logger);
                response.setOnStorage(false);
                // Removes the raw extent temp file under the same name that mapTOPreciseObject
                // reads, keyed by instance id and cleaned file name; File.delete just returns
                // false when nothing is there.
                File deleteFile = new File(Util.STORAGE_TEMP_FOLDER +
                        File.separator +
                        request.getInstanceId()+'_'+
                        FileUtil.removeSpecialChars(fileData.getFileName()) +
                        ".emc.extent" +
                        ".ser");
                deleteFile.delete();
            }

            // Logical volumes are mapped through the volume-manager view. Example: getLvSize64()
            // of 2,097,152 gives 2,097,152 × 512 = 1,073,741,824 bytes. The extent count here
            // comes from the first mirror, while mapLVToPreciseObject may pick a different,
            // enabled mirror; lvNr 0 makes the records refer to the file itself.
            if (response == null && symapi_identify_type_t == SYMAPI_IDENTIFY_TYPE_T.SYMAPI_IDENTIFY_LVOL.getLong()) {
                // get lv mapping
                SYMMAPLVSHOW_OUTPUT_T symmaplvshow_output_t = mapLVObject(logger, fileRow.getFileName(), symdatafileidentify.getPIdent(), fileRow.getBlockSize(), request.getInstanceId());
                // calculate the file size
                fileData.setFile_size(symmaplvshow_output_t.getPLv().
                        getLvSize64() *
                                MappingAdaptorEMC.INSP_SYM_DEV_BLOCK);

                // get the number extent
                fileData.setNum_extents(symmaplvshow_output_t.getPLv().
                        getPMirrorInfo().
                        get(0).
                        getNumPhysExtents());

                // 'insert' the logical volume and file data
                response = mapLVToPreciseObject(logger, fileRow.getFileName(), fileRow.getBlockSize(), symmaplvshow_output_t, fileData, response, 0, request.getInstanceId());
            }

            // Reached for anything that is not a logical volume. It is skipped when the LV branch
            // returned any response, including a failure from emptyAnswerFail. The object is
            // resolved again, this time with expanded extents, unlike the extent-free call in the
            // storage check.
            if (response == null) {
                response = new MapperAdaptorResponse(logger);
                SYMDATAOBJECTRESOLVE_OUTPUT_T objectResolved = mapObject(logger, fileData, resolveType, request.getInstanceId());

                // The object size times 512 gives bytes: 16,384 becomes 8,388,608.
                fileData.setFile_size(objectResolved.getPResolve().getObjectSize64() * MappingAdaptorEMC.INSP_SYM_DEV_BLOCK);
                fileData.setNum_extents(objectResolved.getPResolve().getPMirrorInfo().getNumPhysExtents());
                // The extent offsets this produces are counted in the file row's block size.
                response = mapTOPreciseObject(logger, objectResolved, request.getFileRow().getBlockSize(), fileData, response, request.getInstanceId());
            }
        }
        catch (Exception e) {

            logger.log(1, "7900302", new Object[]{request.toString()}, e);
            return emptyAnswerFail(logger, e);
        }

        // FileData is attached to every response that reaches this point, including the
        // not-on-storage answer and LV failure responses.
        response.setFileData(fileData);
        logger.fine("Finish Execute MappingAdaptorEMC" + " - Num of extent: " + response.getNumExtentsData()
                + " Num of devices: " + response.getStorageDevData().size()
                + " Num of LV's: " + response.getStorageLvData().size());
        return response;
    }

    /**
     * Decides whether the file sits on array devices by asking for the mapping without extents and
     * looking only at the device list. Returns false when the object resolve gives null, when the
     * device list is null, or when any device's symid is null, empty or a single space. An empty
     * device list passes the loop and returns true.
     */
    private boolean checkIfFileOnStorage(LogServices logger, FileData fileData, SYMIDENTIFY2RESOLVETYPE_OUTPUT_T resolveType,
                                         long symapi_identify_type_t, SYMAPI_IDENTIFY_T symapi_IDENTIFY_T, String instanceId) throws Exception {

        logger.fine("Start checkIfFileOnStorage");

        // check if lv or object is to be mapped
        List<SYMAPI_MAP_DEVICE_T> deviceList = null;

        if (symapi_identify_type_t == SYMAPI_IDENTIFY_TYPE_T.SYMAPI_IDENTIFY_LVOL.getLong()) {
            // The block size from fileData is narrowed to int; for a volume, only the first
            // mirror's device list is checked.
            SYMMAPLVSHOW_OUTPUT_T symmaplvshow_output_t = mapLVObject(logger, fileData.getFileName(),
                    symapi_IDENTIFY_T,
                    (int) fileData.getOra_blk_size(),
                    SYMAPI_MAP_LVSHOW_FLAGS_T.SYMAPI_LVSHOW_NO_EXTENTS.getLong(), instanceId);
            deviceList = symmaplvshow_output_t.getPLv().getPMirrorInfo().get(0).getPDeviceList();
        } else {
            SYMDATAOBJECTRESOLVE_OUTPUT_T objectResolved = mapObject(logger, fileData, resolveType, SYMAPI_RSLVFLAGS_T.SYMAPI_RSLVFLAGS_NO_EXTENTS.getLong(), instanceId);
            if (objectResolved == null) {
                logger.fine("Failed to map file " + fileData.getFileName());
                return false;
            }
            deviceList = objectResolved.getPResolve().getPMirrorInfo().getPDeviceList();
        }
        if(deviceList == null){
            logger.fine("Finish checkIfFileOnStorage");
            return false;
        }
        for (SYMAPI_MAP_DEVICE_T device : deviceList) {
            // One device without an array id is enough to treat the whole file as off storage.
            if (device.getSymid() == null || device.getSymid().equals("") || device.getSymid().equals(" ")) {
                logger.fine("Finish checkIfFileOnStorage");
                return false;
            }
        }
        logger.fine("Finish checkIfFileOnStorage");
        return true;
    }

    /**
     * Converts a byte count to a whole number of database blocks, rounding to nearest with halves
     * up: 1,536 bytes over 1,024-byte blocks is 1.5, giving 2. The precise mappers pass the
     * running total rather than each extent's size, so rounding does not build up from extent to
     * extent. A dbBlockSize of 0 makes the float division infinite or NaN, which Math.round turns
     * into Integer.MAX_VALUE or 0.
     */
    private int bytesToBlocks(LogServices logger, float bytes, int dbBlockSize) {
        int blocks = Math.round(bytes / dbBlockSize);

        return blocks;
    }

    /**
     * Asks SymDevShow for the block size only when IsSYMAPI_MAP_DEVFLAG_SYMMETRIX_DEV holds for
     * the flags. Any other device, a null device record or a reported size of 0 yields 512. The
     * precise mappers cache the result by device name, so this runs once per distinct name in a
     * mapping.
     */
    private long getDeviceBlockSize(LogServices logger, String symid, String symDevname, long symapi_map_dev_flags_t, String instanceId) throws Exception {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance(instanceId);

        if (SYMAPI_MAP_DEV_FLAGS_T.IsSYMAPI_MAP_DEVFLAG_SYMMETRIX_DEV(symapi_map_dev_flags_t)) {
            SYMDEVSHOW_INPUT_T symDevShowInput = new SYMDEVSHOW_INPUT_T();
            SYMDEVSHOW_OUTPUT_T symDevShowOutput = new SYMDEVSHOW_OUTPUT_T();
            symDevShowInput.setSymid(symid);
            symDevShowInput.setSymdevname(symDevname);
            symDevShowOutput = emcApiMethods.SymDevShow(logger, symDevShowInput);
            SYMAPI_DEVICE_T device = symDevShowOutput.getPDevice();
            if (device != null && device.getDevBlockSize() != 0) {
                return device.getDevBlockSize();
            }
        }
        return MappingAdaptorEMC.INSP_SYM_DEV_BLOCK;
    }

    /**
     * Resolves the file as an object of the type from getResolveType, with the given resolve
     * flags. The minimum block count is read from the registry parameter min_Number_Blocks, with 8
     * passed as the default.
     */
    private SYMDATAOBJECTRESOLVE_OUTPUT_T mapObject(LogServices logger, FileData fileData, SYMIDENTIFY2RESOLVETYPE_OUTPUT_T resolveType, long symapi_RSLVFLAGS_T, String instanceId) throws Exception {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance(instanceId);

        logger.fine("Start mapObject");
        String objName = fileData.getFileName();
        SYMDATAOBJECTRESOLVE_INPUT_T resolveInput = new SYMDATAOBJECTRESOLVE_INPUT_T();
        SYMDATAOBJECTRESOLVE_OUTPUT_T resolveOutput = new SYMDATAOBJECTRESOLVE_OUTPUT_T();

        resolveInput.setFlags(symapi_RSLVFLAGS_T);
        resolveInput.setObjname(objName);
        resolveInput.setType(resolveType.getType());
        resolveInput.setMinNumberBlocks(Util.getRegistryParameterLong("min_Number_Blocks", false, 8L, AspectLogger.LoggerType.MAIN, null));
        resolveOutput = emcApiMethods.SymDataObjectResolve(logger, resolveInput, instanceId);
        logger.fine("Finish mapObject");
        return resolveOutput;
    }

    /**
     * Full variant that asks for expanded extents, which execute needs before mapTOPreciseObject
     * reads them.
     */
    private SYMDATAOBJECTRESOLVE_OUTPUT_T mapObject(LogServices logger, FileData fileData, SYMIDENTIFY2RESOLVETYPE_OUTPUT_T resolveType, String instanceId) throws Exception {
        return mapObject(logger, fileData, resolveType, SYMAPI_RSLVFLAGS_T.SYMAPI_RSLVFLAGS_EXTENTS_EXPND.getLong(), instanceId);
    }

    /**
     * Translates the identify result into the resolve type that mapObject puts in its input; only
     * PIdent is forwarded.
     */
    private SYMIDENTIFY2RESOLVETYPE_OUTPUT_T getResolveType(LogServices logger, FileData fileData,
                                                            SYMDATAFILEIDENTIFY_OUTPUT_T identOutput, String instanceId) throws Exception {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance(instanceId);

        logger.fine("Start getResolveType");
        logger.fine("Call SymIdentify2ResolveType()");
        SYMIDENTIFY2RESOLVETYPE_INPUT_T rslvTypeInput = new SYMIDENTIFY2RESOLVETYPE_INPUT_T();
        SYMIDENTIFY2RESOLVETYPE_OUTPUT_T rslvTypeOutput = new SYMIDENTIFY2RESOLVETYPE_OUTPUT_T();

        rslvTypeInput.setPIdent(identOutput.getPIdent());
        rslvTypeOutput = emcApiMethods.SymIdentify2ResolveType(logger, rslvTypeInput);
        logger.fine("Finish getResolveType");
        return rslvTypeOutput;
    }

    /**
     * Identifies the file by name through SymDataFileIdentify; execute reads everything else about
     * the file from the returned PIdent.
     */
    private SYMDATAFILEIDENTIFY_OUTPUT_T getIdentType(LogServices logger, String filename, String instanceId) throws Exception {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance(instanceId);
        logger.fine("Start getResolveType for: " + filename);
        logger.fine("Call SymDataFileIdentify() with parameters - Dfname: " + filename);
        SYMDATAFILEIDENTIFY_INPUT_T identInput = new SYMDATAFILEIDENTIFY_INPUT_T();
        SYMDATAFILEIDENTIFY_OUTPUT_T identOutput = new SYMDATAFILEIDENTIFY_OUTPUT_T();
        identInput.setDfname(filename);

        identOutput = emcApiMethods.SymDataFileIdentify(logger, identInput);
        logger.fine("Finish getIdentType for: " + filename);
        return identOutput;
    }

    /**
     * Converts the resolved object's physical extents into ExtentData records counted in
     * dbBlockSize blocks. It reads exactly getNumPhysExtents() records from the raw temp file;
     * fewer records make readUnshared throw, and execute turns that into a failure response.
     * Devices are added to response, records go to the '.storage.extent.ser' file, and
     * numExtentsData is set to the number of records written, not to the physical extent count.
     */
    private MapperAdaptorResponse mapTOPreciseObject(LogServices logger, SYMDATAOBJECTRESOLVE_OUTPUT_T objectResolved, int dbBlockSize, FileData fileData, MapperAdaptorResponse response, String instanceId) throws Exception {
        logger.fine("Start mapTOPreciseObject");
        // sum is the running byte offset of the end of the current extent; firstBlockOffset and
        // lastBlockOffset bracket the current extent in database blocks.
        float sum = 0;
        int firstBlockOffset = 0;
        int lastBlockOffset = -1;
        // An object without physical extents cannot be mapped and is returned as a failure
        // response before any temp file is opened.
        if(objectResolved.getPResolve().getPMirrorInfo().getNumPhysExtents() == 0){
            logger.fine("No extents\n" +
                    "Finish mapTOPreciseObject");
            return emptyAnswerFail(logger, new Exception("No extents\n" +
                    "Finish mapTOPreciseObject"));
        }
        // Device block sizes keyed by device name, so SymDevShow is called at most once per
        // device.
        HashMap<String, Long> devBlockSizeMap = new HashMap<>();
        ExtentData extentData = null;
        // Computed once, outside the loop, from the logger level compared with Level.FINE; it
        // gates the per-extent trace line.
        boolean isDebugFine = logger.getLevel().intValue() >= Level.FINE.intValue();
        // Raw extents are read from '<instanceId>_<cleaned file name>.emc.extent.ser', and results
        // go to the matching '.storage.extent.ser' file.
        ObjectInputStream extentInput = FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER,
                        instanceId+ '_'+FileUtil.removeSpecialChars(fileData.getFileName()) + ".emc.extent" + ".ser");
        ObjectOutputStream extentOutput = FileUtil.openObjectOutput(Util.STORAGE_TEMP_FOLDER,
                instanceId+ '_'+FileUtil.removeSpecialChars(fileData.getFileName()) + ".storage.extent" + ".ser");
        long numOfPhysExtent = objectResolved.getPResolve().getPMirrorInfo().getNumPhysExtents();
        long numOfExtent = 0;
        if (numOfPhysExtent == 0) {
            logger.fine("No symmetrix id or device name\n" +
                    "Finish mapTOPreciseObject");
            return emptyAnswerFail(logger, new Exception("No symmetrix id or device name\n" +
                    "Finish mapTOPreciseObject"));
        }
        logger.fine("Prepare data for " + numOfPhysExtent + " phys_extents");
        while (numOfPhysExtent > 0) {
            // Each extent is read with readUnshared, so the returned object is not shared with any
            // back reference in the stream.
            SYMAPI_RESOLVE_EXTENT_T extent = (SYMAPI_RESOLVE_EXTENT_T) extentInput.readUnshared();
            Long devBlockSize = devBlockSizeMap.get(extent.getSymDevname());
            if (devBlockSize == null) {
                // Device flags come from the first device in the object's device list and are used
                // for every extent.
                devBlockSize = getDeviceBlockSize(logger, extent.getSymid(),
                        extent.getSymDevname(),
                        objectResolved.getPResolve().getPMirrorInfo().getPDeviceList().get(0).getMapDevFlags(), instanceId);
                devBlockSizeMap.put(extent.getSymDevname(), devBlockSize);
            }
            // devNr is the response's number for this array id and device; createExtentsData
            // compares it to decide whether this extent merges with the previous one.
            int devNr = createStorageDevData(
                    logger,
                    response,
                    extent.getSymid(),
                    extent.getSymDevname(),
                    extent.getExtentFlags(),
                    objectResolved.getPResolve().getPMirrorInfo().getPDeviceList().get(0).getMapDevFlags(), instanceId);

            // calculate the end offset of the current storage dev file
            sum += (float) extent.getSize() * devBlockSize;
            // set the second blocks offset to be the number of blocks of the current size
            lastBlockOffset =
                    bytesToBlocks(logger,
                            sum,
                            dbBlockSize);

            // Example with 8,192-byte database blocks on 512-byte devices: a first extent of 2,048
            // blocks makes sum 1,048,576, so it spans blocks 0 to 128. A next extent of 1,024
            // blocks makes sum 1,572,864, so it spans 128 to 192. On the same device, this call
            // extends the first record to end at 192 instead of creating one.
            extentData = createExtentsData(devNr, fileData, extent.getSymDevname(), firstBlockOffset, lastBlockOffset, dbBlockSize, extent.getColumnNum(), 0L, extentData);

            // Only a freshly created record is written, at the moment it is created; a later merge
            // changes an object that was already written. numOfExtent counts writes, and the
            // stream is reset after every 10,000 so its back-reference table does not hold every
            // record for the whole file.
            if (! extentData.isUpdated()) {
                extentOutput.writeUnshared(extentData);
                numOfExtent++;
                if (numOfExtent % 10000 == 0) {
                    extentOutput.reset();
                }
            }
            if (isDebugFine) {
                logger.finest("Extent -"
                        + "  Device: " + extentData.getDeviceName()
                        + " ArrayId: " + extent.getSymid()
                        + " Extent start: " + extentData.getStart()
                        + " Extent end:" + extentData.getEnd());
            }

            // The next extent starts where this one ended, so the block numbering has no gaps.
            firstBlockOffset = lastBlockOffset;
            numOfPhysExtent--;
        }
        // The raw input file is deleted only after a full pass; an exception before this point
        // leaves it in place.
        extentInput.close();
        extentOutput.flush();
        extentOutput.close();
        //delete file from temp folder
        File deleteFile = new File(Util.STORAGE_TEMP_FOLDER +
                File.separator +
                instanceId+ '_'+
                FileUtil.removeSpecialChars(fileData.getFileName()) +
                ".emc.extent" +
                ".ser");
        deleteFile.delete();
        response.setNumExtentsData(numOfExtent);
        logger.fine("Finish mapTOPreciseObject");
        return response;
    }

    /**
     * Full LV variant that asks for expanded extents, used by execute before mapLVToPreciseObject
     * reads them.
     */
    private SYMMAPLVSHOW_OUTPUT_T mapLVObject(LogServices logger, String objName, SYMAPI_IDENTIFY_T symapi_identify_t, int dbBlockSize, String instanceId) throws Exception {
        return mapLVObject(logger,
                objName,
                symapi_identify_t,
                dbBlockSize,
                SYMAPI_MAP_LVSHOW_FLAGS_T.SYMAPI_LVSHOW_EXTENTS_EXPAND.getLong(), instanceId);
    }

    /**
     * Maps a logical volume through SymMapLvShow, identified by the absolute path, volume group
     * name and group type from the identify structure. It passes the given show flags and the same
     * min_Number_Blocks registry value as mapObject.
     */
    private SYMMAPLVSHOW_OUTPUT_T mapLVObject(LogServices logger, String fileName, SYMAPI_IDENTIFY_T symapi_identify_t, int dbBlockSize, long flags_T, String instanceId) throws Exception {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance(instanceId);
        logger.fine("Start getLVMap for: " + fileName);
        logger.fine("Call SymMapLvShow() with the following prameters - LV name: " + symapi_identify_t.getAbsPathname() + "Vg Name: " + symapi_identify_t.getVgName() + " Vg type" + symapi_identify_t.getVgType());
        SYMMAPLVSHOW_INPUT_T symmaplvshow_input_t = new SYMMAPLVSHOW_INPUT_T();
        SYMMAPLVSHOW_OUTPUT_T symmaplvshow_output_t = new SYMMAPLVSHOW_OUTPUT_T();
        symmaplvshow_input_t.setLvname(symapi_identify_t.getAbsPathname());
        symmaplvshow_input_t.setVgname(symapi_identify_t.getVgName());
        symmaplvshow_input_t.setType(symapi_identify_t.getVgType());
        symmaplvshow_input_t.setFlags(flags_T);
        symmaplvshow_input_t.setMinNumberBlocks(Util.getRegistryParameterLong("min_Number_Blocks", false, 8L, AspectLogger.LoggerType.MAIN, null));
        symmaplvshow_output_t = emcApiMethods.SymMapLvShow(logger, symmaplvshow_input_t, instanceId);
        logger.fine("Finish getLVMap for: " + fileName);
        return symmaplvshow_output_t;
    }

    /**
     * Records the volume's layout in fileData and converts the chosen mirror's physical extents
     * into ExtentData records in dbBlockSize blocks, as mapTOPreciseObject does for objects.
     * Unlike that method, it writes every record, merged or not, reads raw extents from a temp
     * file named after the LV path rather than the file name, and reports the mirror's physical
     * extent count as numExtentsData. A null response is replaced with a new one.
     */
    private MapperAdaptorResponse mapLVToPreciseObject(LogServices logger, String fileName, int dbBlockSize, SYMMAPLVSHOW_OUTPUT_T symmaplvshow_output_t, FileData fileData, MapperAdaptorResponse response, long lvNr, String instanceId) throws Exception {
        logger.fine("Start mapLVToPreciseObject for: " + fileName);
        float sum = 0;
        int firstBlockOffset = 0;
        int lastBlockOffset = -1;

        if (response == null) {
            response = new MapperAdaptorResponse(logger);
        }
        // Create LV data
        SYMAPI_MAP_LV_INFO_T lv_ptr = symmaplvshow_output_t.getPLv(); // Retrieve LV from the result
        List<SYMAPI_MAP_MIRROR_T> mirrorInfoList = lv_ptr.getPMirrorInfo();
        SYMAPI_MAP_MIRROR_T mirrorInfo = lv_ptr.getPMirrorInfo().get(0);
        fileData.setLv_type(lv_ptr.getVgType());
        fileData.setLvname(lv_ptr.getLvname());
        fileData.setVgname(lv_ptr.getVgname());
        fileData.setLv_config(lv_ptr.getLvConfig());
        // LV size in blocks times 512 gives bytes, the same conversion execute uses for the file
        // size.
        fileData.setLv_size(lv_ptr.getLvSize64() * MappingAdaptorEMC.INSP_SYM_DEV_BLOCK);
        // Striped and mirrored-striped volumes both count as striped.
        boolean isStripped = lv_ptr.getLvConfig() == SYMAPI_MAP_LV_CONFIG_T.SYMAPI_LV_CFG_STRIPED.getLong()
                || lv_ptr.getLvConfig() == SYMAPI_MAP_LV_CONFIG_T.SYMAPI_LV_CFG_MIRROR_STRIPED.getLong();

        if (isStripped) {
            // Stripe figures come from the first mirror, which is read before the enabled mirror
            // is picked below.
            fileData.setNum_stripe_devs(mirrorInfo.getNumStripeColumns());
            // Stripe size in blocks becomes bytes, then database blocks: 128 × 512 = 65,536 bytes
            // over 8,192-byte blocks gives 8.
            fileData.setStripe_size(bytesToBlocks(logger, mirrorInfo.getStripeSize() * MappingAdaptorEMC.INSP_SYM_DEV_BLOCK, dbBlockSize));
            fileData.setLv_stripe_size(bytesToBlocks(logger, mirrorInfo.getStripeSize() * MappingAdaptorEMC.INSP_SYM_DEV_BLOCK, dbBlockSize));
            fileData.setColsNr(mirrorInfo.getNumStripeColumns());
            // A striped volume must report its columns; zero columns is logged with code 7900300
            // and returned as a failure response.
            if (fileData.getColsNr() == 0) {
                logger.log(1, "7900300", new Object[]{fileData.getFileName()});
                return emptyAnswerFail(logger, new Exception("File: " + fileData.getFileName() + " is a Striped LV but number of columns is 0."));
            }
        } else {
            // Non-striped volumes record zero columns and zero stripe sizes.
            fileData.setNum_stripe_devs(0);
            fileData.setColsNr(0);
            fileData.setLv_stripe_size(0);
            fileData.setStripe_size(0);
        }

        // find the mirror data
        for (SYMAPI_MAP_MIRROR_T mirrorInfoTemp : mirrorInfoList) { // Scan the mirrors
            // The scan keeps the last mirror whose state is enabled; when none is enabled, the
            // first mirror stays selected. The non-null test fails only if the list's first entry
            // is null; then nothing is chosen and the check after the loop fails the mapping with
            // code 7900301.
            logger.fine("mapLVToPreciseObject() - LV: " + lv_ptr.getLvpathname() + " Mirror state: " + mirrorInfoTemp.getMirState());
            if (mirrorInfoTemp.getMirState() == SYMAPI_MAP_MIRROR_STATE_T.SYMAPI_MIRROR_STATE_ENABLED.getLong()
                    && mirrorInfo != null) {
                mirrorInfo = mirrorInfoTemp;
            }
        }
        if (mirrorInfo == null) {
            logger.log(1, "7900301", new Object[]{lv_ptr.getLvpathname()});
            return emptyAnswerFail(logger, new Exception("LV: " + lv_ptr.getLvpathname() + " No mirror is enabled."));
        }
        // A mirror without physical extents gives a failure response; no stream has been opened
        // yet.
        if (mirrorInfo.getNumPhysExtents() == 0) {
            logger.fine("Num of phys_extents: " + mirrorInfo.getNumPhysExtents() + ", num_symdevs: " + mirrorInfo.getNumDevices());
            return emptyAnswerFail(logger, new Exception("Num of phys_extents: " + mirrorInfo.getNumPhysExtents() + ", num_symdevs: " + mirrorInfo.getNumDevices()));
        }
        ExtentData extentData = null;
        HashMap<String, Long> devBlockSizeMap = new HashMap<>();
        boolean isDebugFine = logger.getLevel().intValue() >= Level.FINE.intValue();
        // Raw extents are read from the file named after the volume's path, while results go to
        // the file named after the database file.
        ObjectInputStream extentInput = FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER,
                instanceId+ '_'+
                FileUtil.removeSpecialChars(symmaplvshow_output_t.getPLv().getLvpathname()) +
                ".emc.extent" +
                ".ser");
        ObjectOutputStream extentOutput = FileUtil.openObjectOutput(Util.STORAGE_TEMP_FOLDER,
                instanceId+ '_'+
                FileUtil.removeSpecialChars(fileData.getFileName()) +
                ".storage.extent" +
                ".ser");

        // Loops over the selected mirror's count, so the temp file must hold at least that many
        // SYMAPI_MAP_EXTENT_T records.
        long numOfPhysExtent = mirrorInfo.getNumPhysExtents();
        logger.fine("Prepare data for " + numOfPhysExtent + " phys_extents");
        while (numOfPhysExtent > 0) {
            SYMAPI_MAP_EXTENT_T extent = (SYMAPI_MAP_EXTENT_T) extentInput.readUnshared();
            Long devBlockSize = devBlockSizeMap.get(extent.getSymdevname());
            if (devBlockSize == null) {
                // Device flags from the selected mirror's first device are used for every extent.
                devBlockSize = getDeviceBlockSize(logger, extent.getSymid(),
                        extent.getSymdevname(),
                        mirrorInfo.getPDeviceList().get(0).getMapDevFlags(), instanceId);
                devBlockSizeMap.put(extent.getSymdevname(), devBlockSize);
            }

            int devNr = createStorageDevData(logger,
                    response,
                    extent.getSymid(),
                    extent.getSymdevname(),
                    extent.getExtentFlags(),
                    mirrorInfo.getPDeviceList().get(0).getMapDevFlags(), instanceId);
            // accumulate the mapped size in bytes
            sum += (float) extent.getSize() * devBlockSize;
            // set the last block offset
            lastBlockOffset =
                    bytesToBlocks(logger,
                            sum,
                            dbBlockSize);
            // Same offset arithmetic as in mapTOPreciseObject: the end is the rounded running byte
            // total over dbBlockSize, and consecutive extents on the same devNr merge into one
            // record.
            extentData = createExtentsData(devNr, fileData, extent.getSymdevname(), firstBlockOffset, lastBlockOffset, dbBlockSize, extent.getColumnNum(), lvNr, extentData);
            // lvNr tags the record; a nonzero lvNr clears the file id to 0, while execute passes 0
            // and keeps the file's id.
            extentData.setLvNr(lvNr);
            if (lvNr != 0) {
                extentData.setFileId(0);
            }
            // Written on every pass, so a merged record goes out again as a new copy with its new
            // end, next to the copy written before the merge.
            extentOutput.writeUnshared(extentData);
            // The reset is keyed to the remaining count, so it happens whenever that count is a
            // multiple of 10,000.
            if ((numOfPhysExtent % 10000) == 0) {
                extentOutput.reset();
            }
            if (isDebugFine) {
                logger.finest("set_lv - LV: "
                        + lv_ptr.getLvpathname() +
                        " Device: " + extentData.getDeviceName() +
                        " ArrayId: " + extent.getSymid() +
                        " Extent start: " + extentData.getStart() +
                        " Extent end:" + extentData.getEnd() +
                        " Column #: " + extent.getColumnNum());
            }

            // Each extent starts where the previous one ended.
            firstBlockOffset = lastBlockOffset;
            numOfPhysExtent--;
        }
        extentInput.close();
        extentOutput.flush();
        extentOutput.reset();
        extentOutput.close();

        //delete file from temp folder
        File deleteFile = new File(Util.STORAGE_TEMP_FOLDER +
                File.separator +
                instanceId+ '_'+
                FileUtil.removeSpecialChars(symmaplvshow_output_t.getPLv().getLvpathname()) +
                ".emc.extent" +
                ".ser");
        // Removes the LV-named raw extent file after a full pass.
        deleteFile.delete();

        // Reports the selected mirror's physical extent count, which can exceed the number of
        // distinct records when extents merged.
        response.setNumExtentsData(mirrorInfo.getNumPhysExtents());
        logger.finest("Finish mapLVToPreciseObject for: " + fileName);
        return response;
    }

    /**
     * Registers the extent's device with the response and returns its number there, narrowed from
     * long to int; the precise mappers compare these numbers to decide merging.
     */
    private int createStorageDevData(LogServices logger,
                                     MapperAdaptorResponse response,
                                     String arrayId,
                                     String dev_name,
                                     long symapi_extent_flags_t,
                                     long symapi_map_dev_flags_t, String instanceId)
            throws Exception {

        return (int) response.addStorageDevData(logger, arrayId, dev_name, symapi_extent_flags_t, symapi_map_dev_flags_t, instanceId);
    }


    /**
     * Builds the record for one extent in database blocks, or extends previousExtent when it has
     * the same devNr. A merge marks the previous record updated, moves its end to lastBlockOffset
     * and adds the new span's bytes: a record from 0 to 16 at 8,192-byte blocks holds 131,072
     * bytes, and merging 16 to 24 raises that to 196,608.
     */
    private ExtentData createExtentsData(int devNr,
                                         FileData fileData,
                                         String deviceName,
                                         int firstBlockOffset,
                                         int lastBlockOffset,
                                         int dbBlockSize,
                                         long column_num,
                                         long lvNr,
                                         ExtentData previousExtent) {
        // extend the previous extent when it is on the same device
        if (previousExtent != null && previousExtent.getDevNr() == devNr) {
            previousExtent.setUpdated(true);
            previousExtent.setEnd(lastBlockOffset);
            previousExtent.setBytes(
                    previousExtent.getBytes()
                            + (lastBlockOffset
                            - firstBlockOffset)
                            * dbBlockSize);
            return previousExtent;
        }

        ExtentData extentData = new ExtentData();

        extentData.setDevNr(devNr);

        //   * is lv *
        //   * file_id *
        extentData.setDbId(fileData.getDbId());
        // A positive lvNr marks the record as an LV; the file id set in either branch is replaced
        // by fileData's id further down.
        if (lvNr > 0) {
            extentData.setIsLv(1L);
            extentData.setFileId(lvNr);
        } else {
            extentData.setIsLv(0L);
            extentData.setFileId(fileData.getFileId());
        }

        extentData.setDeviceName(deviceName);

        extentData.setStart(firstBlockOffset);

        extentData.setEnd(lastBlockOffset);

        // Span in blocks times the block size: start 128, end 192 and 8,192-byte blocks give
        // 524,288 bytes.
        long offsetSize = lastBlockOffset - firstBlockOffset;
        extentData.setBytes(offsetSize * dbBlockSize);

        extentData.setCol_num(column_num);

        extentData.setDbId(fileData.getDbId());

        extentData.setFileId(fileData.getFileId());

        return extentData;
    }


    /**
     * Builds a response with mapping turned off and nothing else set; callers add the storage flag
     * or the exception they need.
     */
    public MapperAdaptorResponse emptyAnswer(LogServices logger) {
        MapperAdaptorResponse response;

        response = new MapperAdaptorResponse(logger);
        response.setMap(false);


        return response;
    }

    /**
     * Failure form of emptyAnswer: the same unmapped response, carrying the exception, returned
     * for mapping failures instead of throwing.
     */
    public MapperAdaptorResponse emptyAnswerFail(LogServices logger, Exception e) {
        MapperAdaptorResponse response;

        response = emptyAnswer(logger);
        response.setException(e);

        return response;
    }

    /**
     * Returns null, so this adaptor reports no identifier.
     */
    @Override
    public String getIdentifier() {
        return null;
    }

    /**
     * Classifies a device from its extent flags. IsSYMAPI_EXTFLAG_CLARIION_DEV is tested first, so
     * flags that match both tests give EMCCLAR's code; flags matching neither give NA's code.
     */
    public static long getStorageTypeFromExtentFlags(long symapi_extent_flags_t) {
        if (SYMAPI_EXTENT_FLAGS_T.IsSYMAPI_EXTFLAG_CLARIION_DEV(symapi_extent_flags_t)) {
            return OSAdaptor.StorageVendorsType.EMCCLAR
                    .getCode();            // Clariion LUN.
        } else if (SYMAPI_EXTENT_FLAGS_T.IsSYMAPI_EXTFLAG_SYMMETRIX_DEV(symapi_extent_flags_t)) {
            return OSAdaptor.StorageVendorsType.EMCSYMM.getCode();    // Symmetrix hyper-volume.
        }
        return OSAdaptor.StorageVendorsType.NA.getCode();
    }
}
