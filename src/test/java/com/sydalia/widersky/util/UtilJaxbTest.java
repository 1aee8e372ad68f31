package com.sydalia.widersky.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.Test;
import org.xml.sax.SAXException;

import com.sydalia.shared.util.logger.wrapper.ConsoleLogger;
import com.sydalia.widersky.objects.Parameter;
import com.sydalia.widersky.objects.Parameters;
import com.sydalia.widersky.symapi.datastructs.consts.ApiMethodsLocalMachineDetails;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_CONFIG_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_DIRECTOR_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMSHOW_OUTPUT_T;

/**
 * The XML exchange with the SYMAPI executable: an entity written the way APIMETHODS writes its
 * input, and a line read back the way it reads the executable's answer.
 */
public class UtilJaxbTest {

    private static SYMAPI_DIRECTOR_T director(String ident, long num, long type) {
        SYMAPI_DIRECTOR_T d = new SYMAPI_DIRECTOR_T();
        d.setDirectorIdent(ident);
        d.setDirectorNum(num);
        d.setDirectorType(type);
        return d;
    }

    @Test
    public void anArrayConfigurationAnswerIsWrittenAndReadBackWithItsDirectors() throws Exception {
        SYMAPI_CONFIG_T config = new SYMAPI_CONFIG_T();
        config.setSymid("000190101234");
        config.setSymmetrixModel("DMX3-24");
        config.setCacheSize(65536L);
        config.setNumSymdevs(4200L);
        config.getDirectorsList().add(director("FA-7A", 7L, 6L));
        config.getDirectorsList().add(director("DA-1B", 17L, 2L));
        SYMSHOW_OUTPUT_T answer = new SYMSHOW_OUTPUT_T();
        answer.setPConfig(config);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Util.getXmlFromJaxbObject(new JAXBElement<SYMSHOW_OUTPUT_T>(
                new QName("http://www.sydalia.com", "SYMSHOW_OUTPUT_T"), SYMSHOW_OUTPUT_T.class, answer),
                SYMSHOW_OUTPUT_T.class, out);
        String line = out.toString("UTF-8");
        // the element names of the SYMAPI schema, unqualified under the namespaced root
        assertTrue(line, line.contains("<pConfig><symid>000190101234</symid>"));
        assertTrue(line, line.contains("<directorsList><directorIdent>FA-7A</directorIdent>"));

        SYMSHOW_OUTPUT_T read = (SYMSHOW_OUTPUT_T) Util.getJaxbObjectFromLine(line, SYMSHOW_OUTPUT_T.class,
                new ConsoleLogger());
        SYMAPI_CONFIG_T readConfig = read.getPConfig();
        assertEquals("000190101234", readConfig.getSymid());
        assertEquals("DMX3-24", readConfig.getSymmetrixModel());
        assertEquals(65536L, readConfig.getCacheSize());
        assertEquals(4200L, readConfig.getNumSymdevs());
        assertEquals(2, readConfig.getDirectorsList().size());
        assertEquals("FA-7A", readConfig.getDirectorsList().get(0).getDirectorIdent());
        assertEquals(6L, readConfig.getDirectorsList().get(0).getDirectorType());
        assertEquals("DA-1B", readConfig.getDirectorsList().get(1).getDirectorIdent());
        assertEquals(17L, readConfig.getDirectorsList().get(1).getDirectorNum());
    }

    @Test
    public void aLineThatIsNotXmlIsRejected() throws Exception {
        try {
            Util.getJaxbObjectFromLine("ksh: psst_emc.64.73: not found", SYMSHOW_OUTPUT_T.class, new ConsoleLogger());
            fail("a non-XML line must not give an answer");
        } catch (SAXException expected) {
        }
    }

    @Test
    public void theCommandRunsTheVersionedExecutableFromTheStorageBinFolder() throws Exception {
        ApiMethodsLocalMachineDetails details = new ApiMethodsLocalMachineDetails("/var/symapi/db/symapi_db.bin",
                "32", "73", "", new ConsoleLogger());
        Parameters parameters = new Parameters();
        parameters.addParameter(new Parameter("method", "SymList"));
        String command = Util.getCommandString(details, parameters);
        String sep = java.io.File.separator;
        assertEquals("products" + sep + "storage" + sep + "bin" + sep + "psst_emc.32.73 \"method=SymList\"", command);
    }
}
