/*
 * Instruments the JavaScript embedded in an HTML page. Each script element outside HTML comments
 * and textareas has its body passed to a JSInstrumentation. The page's line number at each script
 * tag is handed over, so reported function lines refer to lines of the page. The base class must
 * have prepared skip ranges and line tracking through instrument before doInstrument runs.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSHTMLInstrumentation extends JSInstrumentationBase {

    /**
     * Matches inside these ranges are copied unchanged, so script tags shown in comments or
     * textarea content are left alone.
     */
    private static final Pattern[] SKIP_PATTERNS = {
            Pattern.compile("<!--.*?-->", Pattern.DOTALL),
            Pattern.compile("<textarea\\b[^>]*>.*?</textarea>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)};

    private static final Pattern SCRIPT_START_PATTERN = Pattern.compile("<script\\b.*?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern SCRIPT_END_PATTERN = Pattern.compile("</script>", Pattern.CASE_INSENSITIVE);
    /**
     * Searched only in the opening tag text, to leave VBScript blocks untouched.
     */
    private static final Pattern SCRIPT_UNSUPPORTED_PATTERN = Pattern.compile("\\bvbscript\\b", Pattern.CASE_INSENSITIVE);

    private String scriptName;

    /**
     * Keeps only the part after the last slash, so "/pages/home.html" becomes "home.html".
     */
    public JSHTMLInstrumentation(String scriptName) {
        int index = scriptName.lastIndexOf('/');
        this.scriptName = (index >= 0) ? scriptName.substring(index + 1) : scriptName;
    }

    protected String doInstrument(String script) {
        Matcher startMatcher = SCRIPT_START_PATTERN.matcher(script);
        Matcher endMatcher = SCRIPT_END_PATTERN.matcher(script);

        // A single instance is reused for every script block; its line counter is reset before
        // each block through setCurrentLine.
        JSInstrumentation jsInstrumenter = new JSInstrumentation(scriptName);

        StringBuffer sb = new StringBuffer();
        int index = 0;
        while (startMatcher.find(index)) {
            // A script tag inside a skipped range is copied up to its end and the search resumes
            // after it.
            if (shouldIgnore(startMatcher.start())) {
                sb.append(script.substring(index, startMatcher.end()));
                index = startMatcher.end();
                continue;
            }
            // An opening tag with no closing tag after it makes the whole page come back
            // unchanged, including blocks already instrumented.
            if (!endMatcher.find(startMatcher.end())) {
                return script;
            }
            String js = script.substring(startMatcher.end(), endMatcher.start());
            // Bodies of 15 characters or fewer, or without the word "function", cannot hold a
            // function to wrap and are copied as they are.
            if ((js.length() > 15) && (js.indexOf("function") >= 0)) {
                // Skip instrumentation for VBScript
                if (!SCRIPT_UNSUPPORTED_PATTERN.matcher(startMatcher.group()).find()) {
                    jsInstrumenter.setCurrentLine(getLineNo(startMatcher.end()));
                    js = jsInstrumenter.instrument(js);
                }
            }
            // Copies the text since the last block, the opening tag, the possibly instrumented
            // body and the closing tag; the search then resumes after the closing tag.
            sb.append(script.substring(index, startMatcher.end())).append(js).append(script.substring(endMatcher.start(), endMatcher.end()));
            index = endMatcher.end();
        }
        // Whatever follows the last closing tag is copied unchanged.
        sb.append(script.substring(index, script.length()));

        return sb.toString();
    }

    protected Pattern[] getSkipPatterns() {
        return SKIP_PATTERNS;
    }

    /**
     * Reads one HTML file, instruments it and writes the result to another file.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
        FileReader reader = new FileReader("c:\\temp\\google.html");
        char buf[] = new char[500000];
        int length = reader.read(buf);
        String html = new String(buf, 0, length);
        JSHTMLInstrumentation instrumenter = new JSHTMLInstrumentation("aaa");
        String script = instrumenter.instrument(html);
        FileWriter writer = new FileWriter("c:\\temp\\output.html");
        writer.write(script);
        writer.close();
    }

}
