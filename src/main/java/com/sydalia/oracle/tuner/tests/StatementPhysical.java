/*
 * Round-trip check for the parser. The text is parsed as a full statement, or as an expression in
 * light parse mode, and a ModelScan regenerates text from the parsed model through the result's
 * formatter. Both texts are unformatted and compared ignoring case. On a mismatch it can print
 * both texts lowercased, with a marker under the first differing character.
 */
package com.sydalia.oracle.tuner.tests;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.Parser;
import com.sydalia.oracle.tuner.parserServices.formatter.Formatter;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Locale;

public class StatementPhysical {

    private String m_text;
    private boolean m_details = false;
    /**
     * On by default, so check prints the error report unless this is turned off.
     */
    private boolean m_detailsDifferent = true;
    private final boolean m_lightParse;
    private PrintStream m_out = System.out;
    public void setOutputStream(PrintStream out) {
        m_out = out;
    }

    public StatementPhysical(String text) {
        m_text = text;
        m_lightParse = false;
    }

    public StatementPhysical(String text, boolean lightParseMode) {
        m_text = text;
        m_lightParse = lightParseMode;
    }

    public String getOriginalText() {return m_text;}
    
    public void setDetails(boolean details) {
        m_details = details;
    }

    public void setDetailsDifferent(boolean details) {
        m_detailsDifferent = details;
    }

    public Parser.ParserResult parse() throws ParserException {

        try {
            return new Parser(m_text).parseStatement();
        } catch(Exception e) {
            // Any failure, including a ParserException from the parser itself, is rewrapped with
            // this message and the cause.
            throw new ParserException("error parsing statement",e);
        }

    }

    public Parser.ParserResult expressionParse() throws ParserException {

        try {
            return new Parser(m_text).parseExpression();
        } catch(Exception e) {
            throw new ParserException("error parsing expression",e);
        }

    }

    private String getParsedText() throws ParserException {

        if(m_details) {}

        Parser.ParserResult parserResult = m_lightParse ? expressionParse() : parse();

        ModelScan scan = new ModelScan();
        scan.setTextOptions(parserResult.getFormatter(),true,false);
        scan.scan(parserResult.getParsedObject());
        // The formatter that the scan filled holds the regenerated text.
        return parserResult.getFormatter().getFormattedText();

    }

    private void printError(String original,String parsed) {

        original = original.toLowerCase(Locale.ENGLISH);
        parsed = parsed.toLowerCase(Locale.ENGLISH);
        
        m_out.println("ERROR:\n(Original printed before parsed):\n" + original + '\n' + parsed);
        // One space is added for each matching character, so the star lands under the first
        // difference; for select a against select b it sits under offset 7.
        String c = "";
        // When one text is a prefix of the other, no differing character is found and no marker is
        // printed.
        for (int i=0;i<original.length()&&i<parsed.length();i++) {
            if (original.charAt(i)!=parsed.charAt(i)) {
                m_out.println(c + '*');
                m_out.println( "change at offset "+i);
                break;
            }
            c+=" ";
        }


    }

    public boolean check() throws ParserException {

        String original = Formatter.doUnformat(m_text);
        String parsed = Formatter.doUnformat(getParsedText());

        if (parsed.equalsIgnoreCase(original))
            return true;
        else {
            if(m_detailsDifferent)
            printError(original,parsed);
            return false;
        }

    }
    public static void main(String args[]) throws Exception {

        // Reads the statement from a fixed path relative to the working directory and ignores the
        // check result.
        String data = new EnhancedInputStream(new FileInputStream("rules\\0_input.txt")).loadToString();
        StatementPhysical sp = new StatementPhysical(data);
        sp.check();
        System.out.println("done");
    }

}
