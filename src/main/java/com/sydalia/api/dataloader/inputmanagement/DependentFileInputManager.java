package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.io.File;
import java.util.Iterator;

/**
 * This is a FileInputManager wihtc checks for existance of dependent files before provising files to the engine.
 * In addition to the configuration for the FileInputManager, you should define the
 * dependent-file-list-builder who identifies the dependent files.
 * 
 *
 */
public class DependentFileInputManager extends FileInputManager 
{

    public DependentFileInputManager()
    {
        super();
    }

    public DependentFileInputManager(FileListBuilder fileListBuilderIn, AbstractFileStateWrapper fileStateWrapperIn, long maxFilesPerTran, long maxRecordsPerTran, long recordsBeforeTS)
    {
        super(fileListBuilderIn, fileStateWrapperIn, maxFilesPerTran, maxRecordsPerTran, recordsBeforeTS);
    }

    public void init(Conf conf)
    {
        super.init(conf);
        Conf dependentConf = conf.getConf("dependent-file-list-builder");
        // The dependent builder is created only when its element has children; otherwise the check
        // is skipped.
        if(dependentConf.getConfsList().size() > 0)
            dependentFileListBuilder = (FileListBuilder)InstanceFactory.newInstance(conf.getConf("dependent-file-list-builder"));
    }

    public boolean isToRun()
    {
        boolean shouldRun = super.isToRun();
        // Any dependent file present blocks the run, even when the output limits pass.
        if(true == shouldRun && null != dependentFileListBuilder)
        {
            Iterator<File> files = dependentFileListBuilder.getFiles().iterator();
            if(files.hasNext())
                shouldRun = false;
        }
        return shouldRun;
    }
}
