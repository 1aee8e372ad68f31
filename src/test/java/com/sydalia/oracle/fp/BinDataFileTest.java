package com.sydalia.oracle.fp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.logger.LogService;

public class BinDataFileTest {

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsAOneCharacterStringColumn() throws Exception {
        File file = folder.newFile("unit.bin");
        Files.write(file.toPath(), new byte[] {'Y', 0, 0, 0, 0, 0, 0, 0, 'a', 'b', 0, 0});
        int[] types = {BinDataFile.DATA_TYPE_STR, BinDataFile.DATA_TYPE_STR, BinDataFile.DATA_TYPE_STR};
        BinDataFile data = new BinDataFile(file, types, new int[] {4, 4, 4});
        data.setByteBuffer(new byte[4]);
        data.openFile();
        try {
            assertEquals(Arrays.asList("Y", "N/A", "ab"), data.getNextRow());
        } finally {
            data.closeFile();
        }
    }
}
