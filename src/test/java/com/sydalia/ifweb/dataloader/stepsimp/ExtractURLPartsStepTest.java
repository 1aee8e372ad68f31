package com.sydalia.ifweb.dataloader.stepsimp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.record.DefaultRecord;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Conf;

/** The data loader step that splits a hit's URL into path and parameter parts by its domain's delimiters. */
public class ExtractURLPartsStepTest {

    private static final String[] DELIMITER_STRINGS = { "WWUD_DOMAIN_NAME", "WWUD_PATH_SEPARATOR", "WWUD_PATH_ASSIGNMENT",
            "WWUD_FILE_EXTENSION_SPLITTER", "WWUD_SPLITTER", "WWUD_PARAMETER_SEPARATOR", "WWUD_PARAMETER_ASSIGNMENT" };
    private static final String[] DELIMITER_LONGS = { "WWUD_ID", "WWUD_PATH_RULE_TYPE", "WWUD_PARAMETER_RULE_TYPE" };

    /** The delimiter repository: the rows of the url delimiters table, held in memory. */
    private static class Delimiters extends DataRepository {
        final List<ReadOnlyRecord> rows = new ArrayList<ReadOnlyRecord>();
        public void init(Conf conf) {}
        public Record newRecord() {
            return new DefaultRecord(DELIMITER_STRINGS, DELIMITER_LONGS, new String[0], new String[0], new String[0],
                    "url-delimiter-test");
        }
        public Collection<ReadOnlyRecord> getAllDataRecords() { return rows; }
        public ReadOnlyRecord findByPK(ReadOnlyRecord rec) { return null; }
        public ReadOnlyRecord findByConstraint(ReadOnlyRecord rec) { return null; }
        public void reload() {}
        public void store(Record rec) {}
        public int insert(Record rec) { return 0; }
        public int update(Record rec) { return 0; }
        public int delete(Record rec) { return 0; }
        public int size() { return rows.size(); }
        public void subscribe(TopicMgr mgr) {}
        public void copy(DataRepository other) {}
    }

    @Test
    public void urlWithNothingAfterTheDomainTakesItsDomainsParameterSeparator() throws Exception {
        ExtractURLPartsStep step = new ExtractURLPartsStep();
        Delimiters delimiters = new Delimiters();
        step.urlDelimiterRepository = delimiters;
        step.createDefaultDelimiterRecord(null);
        Record shop = delimiters.newRecord();
        shop.setLongValue("WWUD_ID", 7);
        shop.setStringValue("WWUD_DOMAIN_NAME", "shop.example");
        shop.setStringValue("WWUD_SPLITTER", "?");
        shop.setStringValue("WWUD_PARAMETER_SEPARATOR", ";");
        delimiters.rows.add(shop);

        step.fieldURL = "URL";
        step.fieldDomainName = "DOMAIN";
        step.fieldProtocol = "PROTOCOL";
        step.fieldPathPart = "PATH_PART";
        step.fieldSplitter = "SPLITTER";
        step.fieldParmPart = "PARM_PART";
        step.fieldUnanalyzedParmPart = "UNANALYZED_PARM_PART";
        step.FieldURLFileExt = "URL_FILE_EXT";
        step.FieldParmSeparator = "PARM_SEPARATOR";
        step.maxPathPartLength = ExtractURLPartsStep.MAX_PATH_LENGTH;

        Record hit = new DefaultRecord(new String[] { "URL", "DOMAIN", "PROTOCOL", "PATH_PART", "SPLITTER", "PARM_PART",
                "UNANALYZED_PARM_PART", "URL_FILE_EXT", "PARM_SEPARATOR" }, new String[0], new String[0], new String[0],
                new String[0], "extract-url-parts-test");
        hit.setStringValue("URL", "http://shop.example");
        hit.setStringValue("DOMAIN", "shop.example");
        hit.setStringValue("PROTOCOL", "http");
        step.doStep(hit, new ArrayList<Record>());

        assertEquals("/", hit.getStringValue("PATH_PART"));
        assertEquals(";", hit.getStringValue("PARM_SEPARATOR"));
    }
}
