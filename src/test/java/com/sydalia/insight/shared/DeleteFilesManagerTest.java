package com.sydalia.insight.shared;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeleteFilesManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderWithoutTimestampedFilesKeepsItsFiles() throws Exception {
        File notes = tmp.newFile("notes.txt");
        DeleteFilesManager manager = DeleteFilesManager.getInstance();
        assertTrue(manager.deleteFilesOlderThenTS(tmp.getRoot().getPath(), 2, manager.loadType).isEmpty());
        assertTrue(notes.exists());
    }
}
