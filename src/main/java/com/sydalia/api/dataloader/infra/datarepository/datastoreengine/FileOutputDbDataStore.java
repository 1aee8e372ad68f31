/*
 * Batch store that also writes each prepared batch to a file. doPrepare writes the pending records
 * through a fresh copy of the configured file handler before the inherited prepare. doCommit signs
 * that file before committing, and doRollback deletes it before rolling back. doPrepare must run
 * first in each cycle, since it sets currentFileHandler.
 */
package com.sydalia.api.dataloader.infra.datarepository.datastoreengine;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.outputmanager.FileHandler;
import com.sydalia.api.dataloader.outputmanager.OutputterException;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.io.IOException;

public class FileOutputDbDataStore extends BatchDbDataStore {

    /**
     * Template built from the "file-handler" configuration; it is only copied by createNew, never
     * written to directly.
     */
    protected transient FileHandler fileHandler;

    /**
     * Handler of the current batch, replaced on each doPrepare.
     */
    protected transient FileHandler currentFileHandler;

    public FileOutputDbDataStore() throws DataRepositoryException {
        super();

    }

    @Override
    public void init(Conf configuration) throws Exception {
        super.init(configuration);

        this.fileHandler = (FileHandler) InstanceFactory.newInstance(configuration
                .getConf("file-handler"));
    }

    public void doCommit() throws TopicException {
        try {
            currentFileHandler.signRecords();
        } catch (OutputterException e) {
            throw new TopicException(e);
        }
        super.doCommit();
    }

    public void doPrepare() throws TopicException {

        this.currentFileHandler = (FileHandler) fileHandler.createNew();
        try {
            currentFileHandler.writeRecord(unstoredRecords);
            currentFileHandler.finalizeWriting();
        } catch (OutputterException e) {
            throw new TopicException(e);
        }

        super.doPrepare();
    }

    public void doRollback() throws TopicException {

        try {
            currentFileHandler.deleteRecords();
        } catch (IOException ioe) {
            throw new TopicException(ioe);
        }
        super.doRollback();
    }
}
