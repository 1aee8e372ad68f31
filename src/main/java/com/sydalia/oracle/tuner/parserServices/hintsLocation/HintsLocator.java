package com.sydalia.oracle.tuner.parserServices.hintsLocation;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSetFromsSequence;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.Parser;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.Hashtable;

/**
 * Finds, for every query block of a statement, where a hint can be placed and which tables the
 * block covers.
 */
public final class HintsLocator {

    private final String m_sqlStatement;

    /**
     *
     * @param statement the sql input.
     */
    public HintsLocator(final String statement) {

        this.m_sqlStatement = statement;


    }

    /**
     * Hunt the hint Locations.
     * @return Hash table where the key is the sequence number of the query block and the value is the
     * HintLocationData holding the hint position and the from sequences of the block's tables.
     * @throws ParserException if the statement cannot be parsed.
     */
    public Hashtable huntHintsLocations() throws ParserException {

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "* * * Starting physical parse For Hints Locator * * *");
        final Parser parser = new Parser(this.m_sqlStatement);
        final ParserObject parsedObject = parser.parseStatement().getParsedObject();
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "* * * Starting hunting hints location * * *");
        return hunting(parsedObject);

    }

    /**
     * The from sequences must be assigned by a full first pass before the hunting pass reads them
     * from each from item's logic data.
     */
    private static Hashtable hunting(final ParserObject parsedObject) throws ParserException {
        setScan(parsedObject);
        return mainScan(parsedObject);
    }

    private static void setScan(final ParserObject parsedObject) throws ParserException {
        final ModelScan scan = new ModelScan();
        final ScannerSetFromsSequence fs = new ScannerSetFromsSequence();
        scan.addStartScanner(fs);
        scan.addEndScanner(fs);
        scan.scan(parsedObject);
    }

    /**
     * ScannerSetFromsSequence is registered after the hunter, so on each node the hunter runs
     * first; the first pass has already filled the sequences the hunter reads.
     */
    private static Hashtable mainScan(final ParserObject parsedObject) throws ParserException {
        final ModelScan scan = new ModelScan();
        final ScannerHuntHints hunter = new ScannerHuntHints();
        scan.addStartScanner(hunter);
        scan.addEndScanner(hunter);

        final ScannerSetFromsSequence fs = new ScannerSetFromsSequence();
        scan.addStartScanner(fs);
        scan.addEndScanner(fs);
        scan.scan(parsedObject);
        return hunter.getHintsLocation();

    }
}
