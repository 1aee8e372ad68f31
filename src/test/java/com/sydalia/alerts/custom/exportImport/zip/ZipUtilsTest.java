package com.sydalia.alerts.custom.exportImport.zip;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.logger.wrapper.LogWizard;

public class ZipUtilsTest {

    @BeforeClass
    public static void quietLoggers() {
        LogWizard.loggerMode = LogWizard.JUNIT_MODE;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void packsTheExportedFolderWithPathsRelativeToIt() throws Exception {
        File export = folder.newFolder("export");
        File nested = new File(export, "metrics");
        nested.mkdirs();
        Files.write(new File(export, "alerts.xml").toPath(), "<alerts/>".getBytes(StandardCharsets.UTF_8));
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            big.append("row").append(i).append('\n');
        }
        Files.write(new File(nested, "thresholds.csv").toPath(), big.toString().getBytes(StandardCharsets.UTF_8));

        File zip = new File(folder.getRoot(), "out/sub/alerts.zip");
        ZipUtils.zipFolder(export.getPath(), zip.getPath());

        TreeMap<String, String> entries = new TreeMap<String, String>();
        ZipFile zf = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> e = zf.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                entries.put(entry.getName(), read(zf.getInputStream(entry)));
            }
        } finally {
            zf.close();
        }
        assertEquals(2, entries.size());
        assertEquals("<alerts/>", entries.get("alerts.xml"));
        assertEquals(big.toString(), entries.get("metrics" + File.separator + "thresholds.csv"));
    }
}
