package com.sydalia.oracle.fp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.logger.LogService;

public class PrepareFileFilterTest {

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void picksOnlyPreparedMatrixFilesThatHaveTheirOkStamp() throws Exception {
        File dir = folder.getRoot();
        for (String name : new String[] {"run-waits.prepared", "run-waits.prepared_ok",
                "run-stmts.prepared", "run-waits.index.prepared", "run-waits.index.prepared_ok",
                "other.prepared", "other.prepared_ok", "run-waits.csv"}) {
            new File(dir, name).createNewFile();
        }

        String[] plain = dir.list(new PrepareFileFilter("run-", ".prepared", false));
        Arrays.sort(plain);
        assertEquals(Arrays.asList("run-waits.prepared"), Arrays.asList(plain));

        String[] withIndex = dir.list(new PrepareFileFilter("run-", ".prepared", true));
        Arrays.sort(withIndex);
        assertEquals(Arrays.asList("run-waits.index.prepared", "run-waits.prepared"), Arrays.asList(withIndex));
    }
}
