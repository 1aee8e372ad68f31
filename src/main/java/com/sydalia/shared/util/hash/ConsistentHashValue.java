/*
 * Turns SQL statement text into 64-bit hash values and into a parameterized form. getHashValue
 * hashes the raw characters. getCollapsedHashValue first reduces the text to an uppercased form
 * without whitespace, comments, string literals, numeric constants or parameter markers, and for
 * procedure calls to just the procedure name, then hashes that with the same routine.
 * getMutatedSqlText keeps the text but replaces literals and numbers with a marker. The static
 * flags set through setCollapseDoubleQuotes and setKeepLast are shared by every caller and change
 * later calls, and main checks hashes stored in a database table against recomputed ones.
 */
package com.sydalia.shared.util.hash;

import com.sydalia.shared.connectionpool.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

/**
 * Every member is static, so all state here is shared by the whole process.
 */
public class ConsistentHashValue {
    /**
     * Characters that end a ':' or '@' parameter marker name in getCollapsedHashValue; it must
     * stay sorted because it is only searched with Arrays.binarySearch.
     */
    private static char[] AFTER_NUMBER;
    /**
     * Leading words that mark a statement as ordinary SQL rather than a bare procedure call; the
     * repeated entries do not change the binary-search membership test.
     */
    private static String[] RESERVED_WORDS;
    
    /**
     * Collapsed text of the most recent getCollapsedHashValue call that reached hashing while
     * keepLast was true; null until then.
     */
    private static String collapsedText = null;
    private static boolean keepLast = false;
    
    /**
     * When true, text inside double quotes is uppercased and kept without its quotes; otherwise
     * the quoted part is kept verbatim, quotes included.
     */
    private static boolean shouldCollapseDoubleQuotes = false;
    
    /**
     * Only the first this many chars of any input take part in hashing or rewriting; the rest is
     * ignored without notice.
     */
    public static final int MAX_STATEMENT_LENGTH = 65532;
    public static final int x0000FFFF = 65535;
    /**
     * Mask that turns a sign-extended int into its unsigned 32-bit value held in a long.
     */
    public static final long x00000000FFFFFFFF = 4294967295L;
    
    static {
        AFTER_NUMBER = new char[] {' ', ',', ')', '=', '+', '-', '*', '/', '%', '<', '>', '\n', '\t', ';', '!'};
        // Sorting is required because both arrays are only searched with Arrays.binarySearch,
        // which gives undefined results on unsorted data.
        Arrays.sort(AFTER_NUMBER);
        RESERVED_WORDS = new String[] {
                "ALTER", 
                "BEGIN", "BEGINTRAN", "BREAK", 
                "VALUES", "CALL", "{CALL", "{", "{?", "{?=", "{?=CALL",
                "CHECKPOINT", "CLOSE",  "COMMIT", "COMMENT", "CONTINUE", 
                "CREATE", 
                "DBCC", "DEALLOCATE",  "EXPLAIN", "DECLARE", "DELETE", "DENY", "DROP",
                "FLUSH", "ELSE", "END", "EXEC", "EXECUTE", "RELEASE", 
                "FETCH",
                "GO", "GOTO", "GRANT", 
                "REFRESH",
                "IF", "INSERT",
                "KILL", 
                "OPEN", "RENAME",
                "PRINT", "RAISERROR", "READTEXT", "RECONFIGURE", 
                "SAVEPOINT", "RESTORE", "RETURN", "REVERSE", "ROLLBACK", "ASSOCIATE", "SAVE", "SELECT", "SET", "SHUTDOWN", "AUDIT",
                "TRUNCATE", 
                "UPDATE", "USE", "UPDATETEXT", "DISASSOCIATE", 
                "WAITFOR", "WITH", "WHILE", "WRITETEXT", "NOAUDIT",
                "ADD", "DISABLE", "ENABLE", "FOR", "MERGE", "GET", "KILL", "MOVE", "RECEIVE", "FLASHBACK", "REVERT", "REVOKE", "SEND",
                "TRY", 
                "WRITETEXT", 
                
                "BACKUP", "BULK", "DUMP"
        };
        Arrays.sort(RESERVED_WORDS);
    }
    
    /**
     * Turns on double-quote collapsing for all later calls in the process; nothing turns it off
     * again, and getMutatedSqlText ignores it.
     */
    public static void setCollapseDoubleQuotes() {
        shouldCollapseDoubleQuotes = true;
    }
    
    /**
     * Hashes the raw text with no normalization, so case, spacing and literal values all change
     * the result; null and empty input both give 0.
     */
    public static long getHashValue(String inputStr) {
        if (inputStr == null)
            return 0L;
        
        char[] chars = inputStr.toCharArray();
        int strLen = chars.length;
        if (strLen == 0)
            return 0L;
        
        return getHashValue(strLen, chars);
    }
    
    /**
     * Two 32-bit states start from alternating bit patterns and absorb the text two chars at a
     * time, the first char in the high half, each through the same xor-then-multiply-add step;
     * because the seeds differ the states stay different, and they become the high and low halves
     * of the result. For "AB" the single packed word is 0x00410042.
     */
    private static long getHashValue(int strLen, char[] chars) {
     
        if (strLen > MAX_STATEMENT_LENGTH)
            strLen = MAX_STATEMENT_LENGTH;

        int hash1 = 0xAAAAAAAA;
        int hash2 = 0x55555555;
        int intNew;
        int section1, section2;
        int remainder = strLen % 2;
        
        for (int i = 0; i < strLen - remainder; i += 2) {
            section1 = (int) chars[i];
            section1 = (section1 & x0000FFFF) << 16;
            section2 = (int) chars[i + 1];
            section2 = section2 & x0000FFFF;
            intNew = section1 | section2;
      
            // 1664525 and 1013904223 are the multiplier and increment of a common 32-bit linear
            // congruential step; int arithmetic wraps modulo 2^32, which the step relies on.
            hash1 = (hash1 ^ intNew) * 1664525 + 1013904223;
            hash2 = (hash2 ^ intNew) * 1664525 + 1013904223;
        }

        // The last char of an odd-length input goes into the high half with a zero low half, so
        // "A" packs to 0x00410000.
        if (remainder > 0) {
           intNew = (int) chars[strLen - 1]; 
           intNew = (intNew & x0000FFFF) << 16;
           hash1 = (hash1 ^ intNew) * 1664525 + 1013904223;
           hash2 = (hash2 ^ intNew) * 1664525 + 1013904223;
        }

        long result1 = (long) hash1;
        result1 = result1 & x00000000FFFFFFFF;
        result1 = result1 << 32;
        long result2 = (long) hash2;
        // Without this mask a negative hash2 would sign-extend and set every bit of the high half
        // in the OR.
        result2 = result2 & x00000000FFFFFFFF;
        return result1 | result2;
    }
    
    /**
     * Normalizes the statement into outVec and hashes that, so statements differing only in case,
     * spacing, comments, literal values or parameter markers give the same value. copyFrom..copyTo
     * is the pending run of input still to be kept; whenever a token to drop is found, the run
     * before it is appended to outVec and copyFrom jumps past the token. Example: "select * from t
     * where a = 1" collapses to "SELECT*FROMTWHEREA=". Returns 0 for null, for text that collapses
     * to nothing and for malformed procedure names.
     */
    public static long getCollapsedHashValue(String inputStr) {
        if (inputStr == null)
            return 0L;
        
        // toCharArray gives a separate array, so the in-place uppercasing below leaves the
        // caller's string untouched.
        char[] inVec = inputStr.toCharArray();
        int strLen = inVec.length;
        if (strLen > MAX_STATEMENT_LENGTH)
            strLen = MAX_STATEMENT_LENGTH;
        
        char[] outVec = new char[strLen];
        int copyFrom = 0;
        int copyTo = 0;
        int outTo = 0;
        boolean found = false;
        // True when the previous char ended a token, so a digit, '.', ':', '@' or '?' here starts
        // a constant or marker rather than continuing a name such as T1.
        boolean afterDelimiter = true;
        // Only the first kept token is examined to tell ordinary SQL from a procedure call; after
        // CREATE the following token is examined too.
        boolean shouldCheckStoredProc = true;
        boolean wasCreate = false;
        String command = null;
        
        for (int curr = 0; curr < strLen; curr++) {
            if (inVec[curr] >= 'a' && inVec[curr] <= 'z') {
                inVec[curr] -= 32;
                afterDelimiter = false;
            }
            else
            if (inVec[curr] >= 'A' && inVec[curr] <= 'Z') {
                afterDelimiter = false;
            }
            else
            if (inVec[curr] <= ' ') {
                // Whitespace, control chars included, ends the pending run and is dropped
                // entirely, so "a = 1" and "a=1" collapse alike.
                copyTo = curr - 1;
                found = true;
                while (curr+1 < strLen && inVec[curr+1] <= ' ') // skip whitespaces
                    curr++;
                afterDelimiter = true;
            }
            else
            if (inVec[curr] == '(') {
                // Before any output, a '(' after a delimiter opens a leading group that is skipped
                // up to its matching ')', with curr stepped back so the loop increment lands just
                // after it; a leading '(' right after a word ends that word and is dropped, and
                // any later '(' is kept.
                if (outTo == 0) { // may be a subquery
                    if (afterDelimiter) {
                        curr++;
                        int parCount = 1;
                        while (parCount > 0 && curr < strLen) {
                            if (inVec[curr] == '(')
                                parCount++;
                            else
                            if (inVec[curr] == ')')
                                parCount--;
                            curr++;
                        }
                        curr--;
                        copyFrom = curr + 1;
                    }
                    else {
                        copyTo = curr - 1;
                        found = true;
                    }
                }
                else
                    afterDelimiter = true;
            }
            else
            if (inVec[curr] == '/') { // comment
                if (curr + 1 < strLen && inVec[curr + 1] == '*') {
                    if (curr + 2 >= strLen || inVec[curr + 2] != '+') {
                        copyTo = curr - 1;
                        found = true;
                    }
                    curr = curr + 2;
                    while (curr + 1 < strLen && (inVec[curr] != '*' || inVec[curr + 1] != '/'))
                        curr++;
                    curr++;
                }
                afterDelimiter = true;
            }
            else
            if (inVec[curr] == '-') { // comment
                // A -- comment is dropped up to and including its newline, while a --+ hint is
                // kept; a single '-' only counts as a delimiter.
                if (curr + 1 < strLen && inVec[curr + 1] == '-') {
                    if (curr + 2 >= strLen || inVec[curr + 2] != '+') {
                        copyTo = curr - 1;
                        found = true;
                    }
                    curr = curr + 2;
                    while (curr < strLen && inVec[curr] != '\n')
                        curr++;
                }
                afterDelimiter = true;
            }
            else
            if (inVec[curr] == '\'') { // string literal
                // A string literal is dropped with both quotes; a doubled quote inside it just
                // starts a second literal, which is dropped as well.
                copyTo = curr - 1;
                curr++;
                while (curr < strLen && inVec[curr] != '\'')
                    curr++;
                found = true;
                afterDelimiter = false;
            }
            else
            if (inVec[curr] == '\"') { // quoted identifier
                // Without collapsing, the quoted identifier is skipped over, so it stays in the
                // pending run with its quotes and original case.
                if (!shouldCollapseDoubleQuotes) {
                    curr++;
                    while (curr < strLen && inVec[curr] != '\"')
                        curr++;
                }
                else {
                    // accumulate these characters
                    copyTo = curr - 1;
                    while (copyFrom <= copyTo) {
                        outVec[outTo] = inVec[copyFrom];
                        copyFrom++;
                        outTo++;
                    }
                    // The text before the quote has just been flushed and the run restarts after
                    // the opening quote, so only the uppercased contents are emitted when found is
                    // handled, and the closing quote is skipped.
                    copyFrom = curr + 1;
                    
                    curr++;
                    while (curr < strLen && inVec[curr] != '\"') {
                        if (inVec[curr] >= 'a' && inVec[curr] <= 'z') {
                            inVec[curr] -= 32;
                        }
                        curr++;
                    }
                    copyTo = curr - 1;
                    found = true;
                }
                
                afterDelimiter = false;
            }
            else
            if (inVec[curr] == '[') { // quoted identifier
                // A leading bracketed name stays in the pending run with its brackets so the
                // procedure-name handling can strip them; later bracketed names keep their
                // contents in original case and lose the brackets.
                if (outTo == 0) { // stored procedure
                    curr++;
                    while (curr < strLen && inVec[curr] != ']')
                        curr++;
                }
                else {
                    // accumulate these characters
                    copyTo = curr - 1;
                    while (copyFrom <= copyTo) {
                        outVec[outTo] = inVec[copyFrom];
                        copyFrom++;
                        outTo++;
                    }
                    copyFrom = curr + 1;
                    
                    curr++;
                    while (curr < strLen && inVec[curr] != ']')
                        curr++;
                    copyTo = curr - 1;
                    found = true;
                }
                
                afterDelimiter = false;
            }
            else
            if (inVec[curr] == ',' || inVec[curr] == '+' ||
                inVec[curr] == '=' ||
                inVec[curr] == '>' || inVec[curr] == '<' ||
                inVec[curr] == '-' ||
                inVec[curr] == '*' ||
                inVec[curr] == '%'){
                // These operators are kept in the output but end the previous token, so a number
                // right after them is recognized.
                afterDelimiter = true;
            }
            else 
            if (afterDelimiter) {
                // A number after a delimiter is dropped: digits, optional fraction and optional
                // signed exponent, so "=1.5e-3)" leaves "=)". Both 'E' and 'e' are tested because
                // chars ahead of curr are not yet uppercased, and curr is stepped back so the loop
                // increment lands on the char after the number.
                if (inVec[curr] == '.' ||
                    (inVec[curr] >= '0' && inVec[curr] <= '9')) {
                    // numeric constant --> skip it
                    int saveCurr = curr - 1;
                    curr++;
                    while (curr < strLen && inVec[curr] >= '0' && inVec[curr] <= '9')
                        curr++;
                    if (curr < strLen && inVec[curr] == '.') {
                        curr++;
                        while (curr < strLen && inVec[curr] >= '0' && inVec[curr] <= '9')
                            curr++;
                    }
                    if (curr < strLen && (inVec[curr] == 'E' || inVec[curr] == 'e')) { // exponent
                        if (curr + 1 < strLen &&
                            (inVec[curr + 1] == '+' || inVec[curr + 1] == '-'))
                            curr++;
                        curr++;
                        while (curr < strLen && inVec[curr] >= '0' && inVec[curr] <= '9')
                            curr++;
                    }
                    copyTo = saveCurr;
                    found = true;
                    curr--;
                }
                else
                if (inVec[curr] == ':' ||
                    inVec[curr] == '@') { // other parameter markers
                    // A named marker such as :name or @p1 is dropped up to the next char in
                    // AFTER_NUMBER, which is then scanned normally.
                    copyTo = curr - 1;
                    found = true;
                    curr++;
                    while (curr < strLen && Arrays.binarySearch(AFTER_NUMBER, inVec[curr]) < 0)
                        curr++;
                    curr--;
                }
                else
                if (inVec[curr] == '?') { // ? parameter markers
                    // A ? marker is dropped on its own.
                    copyTo = curr - 1;
                    found = true;
                }
                afterDelimiter = false;
            }
            else {
                afterDelimiter = false;
            }
            
            if (found) {
                // The first non-empty token decides how the rest is treated; it is uppercased
                // again because double-quoted contents are not uppercased during the scan when
                // collapsing is off.
                if (shouldCheckStoredProc && copyFrom <= copyTo) {
                    for (int i = copyFrom; i <= copyTo; i++) {
                        if (inVec[i] >= 'a' && inVec[i] <= 'z') {
                            inVec[i] -= 32;
                        }
                    }
                    command = new String(inVec, copyFrom,  copyTo - copyFrom + 1);
                    
                    // CREATE keeps shouldCheckStoredProc on, so CREATE PROC or CREATE PROCEDURE
                    // reduces to the procedure name, while any other word after CREATE ends the
                    // checks.
                    if (command.equals("CREATE")) {
                        wasCreate = true;
                    }
                    else
                    if (command.equals("EXEC") ||
                        command.equals("EXECUTE") ||
                        command.equals("PROC") ||
                        command.equals("PROCEDURE")) { // keep only the proc name between [brackets]
                        // For a procedure call or definition, earlier output is discarded and only
                        // the procedure name is hashed. With a return variable, as in "EXEC @rc =
                        // dbo.P 1", reading starts after the '=' and its spaces. The name runs to
                        // the next whitespace outside brackets, so "[My Proc]" stays whole, and an
                        // unclosed '[' gives 0. Example: "exec dbo.MyProc 1, 2" collapses to
                        // "MYPROC".
                        shouldCheckStoredProc = false;
                        outTo = 0;
                        if (curr + 1 < strLen &&
                            inVec[curr + 1] == '@' &&
                            new String(inVec, curr + 1, strLen - curr - 1).indexOf('=') >= 0) {
                            curr++;
                            while (curr < strLen && inVec[curr] != '=')
                                curr++;
                            curr++;
                            while (curr < strLen && inVec[curr] <= ' ')
                                curr++;
                            copyFrom = curr;
                        }
                        else
                            copyFrom = curr + 1;
                        
                        int brackets = 0;
                        curr++;
                        while (curr < strLen &&
                                (inVec[curr] > ' ' || brackets > 0)) {
                            if (inVec[curr] == '[')
                                brackets++;
                            else
                            if (inVec[curr] == ']')
                                brackets--;
                            curr++;
                        }
                        if (brackets > 0) {
                            // invalid --> return 0
                            return 0L;
                        }

                        // Only the part after the last '.' is kept, dropping database and owner
                        // prefixes; an empty name or one made only of dots gives 0.
                        String[] tokens = new String(inVec, copyFrom, curr - copyFrom).split("\\u002e"); // split by '.' but in an invariant way
                        int tokSize = tokens.length;
                        if (tokSize == 0 || tokens[tokSize - 1].length() == 0)
                            return 0L;
                        
                        // inVec now refers to the name alone, and the shared copy loop below reads
                        // from it into outVec, which was reset to position 0.
                        inVec = tokens[tokSize - 1].toCharArray();
                        for (int i = 0; i < inVec.length; i++) {
                            if (inVec[i] >= 'a' && inVec[i] <= 'z') {
                                inVec[i] -= 32;
                            }
                        }
                        // A leading '[' is skipped, and copying stops before any '(' parameter
                        // list or, for a bracketed name, before the last char, so "[MYPROC]"
                        // yields MYPROC.
                        int isBracket = (inVec[0] == '[') ? 1:0;
                        copyFrom = 0+ isBracket;
                        copyTo = copyFrom;
                        while (copyTo < inVec.length-1-isBracket && inVec[copyTo+1] != '(')
                            copyTo++; // skip param list if any
                        // Setting curr to strLen ends the scan, so the arguments never reach the
                        // output.
                        curr = strLen;
                        // ignore params for now
                    }
                    else
                    if (!wasCreate && Arrays.binarySearch(RESERVED_WORDS, command) < 0) {
                        // skip database name
                        String[] tokens = command.split("\\u002e"); // split by '.' but in an invariant way
                        // A first word that is not reserved is taken as a bare procedure call such
                        // as "myproc 1, 2"; only its last dotted part, without a leading bracket
                        // or parameter list, is kept, and scanning stops.
                        int tokSize = tokens.length;
                        if (tokSize == 0)
                            return 0L;
                        
                        inVec = tokens[tokSize - 1].toCharArray();

                        int isBracket = (inVec[0] == '[') ? 1:0;
                        copyFrom = 0+ isBracket;
                        copyTo = copyFrom;
                        while (copyTo < inVec.length-1-isBracket && inVec[copyTo+1] != '(')
                            copyTo++; // skip param list if any
                        curr = strLen;
                        // ignore params for now
                    }
                    else {
                        // reserved word or after CREATE -> don't check
                        shouldCheckStoredProc = false;
                    }
                }
                
                while (copyFrom <= copyTo) {
                    outVec[outTo] = inVec[copyFrom];
                    copyFrom++;
                    outTo++;
                }
                // The run restarts after the token just dropped; after either procedure branch
                // copyFrom passes strLen, so nothing more is copied.
                copyFrom = curr+1;
                found = false;
            }
        } // end for
        
        // Text with no dropped token at all, such as "COMMIT" or "[db].[proc]", was never flushed;
        // it gets the same last-dotted-part treatment, and strLen is cut by one for a bracketed
        // name so the closing ']' is left out.
        if (outTo == 0 && copyFrom < strLen) {
            command = new String(inVec, copyFrom,  strLen - copyFrom);
            // skip database name
            String[] tokens = command.split("\\u002e"); // split by '.' but in an invariant way
            int tokSize = tokens.length;
            if (tokSize == 0)
                return 0L;
            
            inVec = tokens[tokSize - 1].toCharArray();

            int isBracket = (inVec[0] == '[') ? 1:0;
            copyFrom = 0+ isBracket;
            strLen = inVec.length - isBracket;
        }
        
        // Copies whatever pending text remains after the last dropped token.
        while (copyFrom < strLen) {
            outVec[outTo] = inVec[copyFrom];
            copyFrom++;
            outTo++;
        }
        if (outTo == 0)
            return 0L;
        
        // The field is shared, so it holds only the most recently stored result.
        if (keepLast)
            collapsedText = new String(outVec, 0, outTo);
        
        return ConsistentHashValue.getHashValue(outTo, outVec);
    }
    
    /**
     * Returns the statement with each string literal, and each number that follows a delimiter,
     * replaced by parameterMarker plus a running index from 0 when shouldConcatSeq is set; case,
     * whitespace, comments and other markers are left as they are. Example: "x = 'a' and y=(2)"
     * with ":P" and true gives "x = :P0 and y=(:P1)". Null gives null, and text beyond
     * MAX_STATEMENT_LENGTH is dropped.
     */
    public static String getMutatedSqlText(String inputStr, String parameterMarker, boolean shouldConcatSeq) {
        if (inputStr == null)
            return null;
        
        char[] inVec = inputStr.toCharArray();
        int strLen = inVec.length;
        if (strLen > MAX_STATEMENT_LENGTH)
            strLen = MAX_STATEMENT_LENGTH;
        
        int copyFrom = 0;
        int copyTo = 0;
        int seq = 0;
        boolean found = false;
        boolean afterDelimiter = true;
        StringBuilder sb = new StringBuilder();
        
        for (int curr = 0; curr < strLen; curr++) {
            if (inVec[curr] >= 'a' && inVec[curr] <= 'z') {
                afterDelimiter = false;
            }
            else
            if (inVec[curr] >= 'A' && inVec[curr] <= 'Z') {
                afterDelimiter = false;
            }
            else
            if (inVec[curr] <= ' ') {
                while (curr+1 < strLen && inVec[curr+1] <= ' ') // skip whitespaces
                    curr++;
                afterDelimiter = true;
            }
            else
            if (inVec[curr] == '/') { // comment
                // Comments are only skipped so that quotes and digits inside them are not
                // replaced; found is never set, so they pass through unchanged.
                if (curr + 1 < strLen && inVec[curr + 1] == '*') {
                    curr = curr + 2;
                    while (curr + 1 < strLen && (inVec[curr] != '*' || inVec[curr + 1] != '/'))
                        curr++;
                    curr++;
                }
                afterDelimiter = true;
            }
            else
            if (inVec[curr] == '-') { // comment
                if (curr + 1 < strLen && inVec[curr + 1] == '-') {
                    curr = curr + 2;
                    while (curr < strLen && inVec[curr] != '\n')
                        curr++;
                }
                afterDelimiter = true;
            }
            else
            if (inVec[curr] == '\'') { // string literal
                copyTo = curr - 1;
                curr++;
                while (curr < strLen && inVec[curr] != '\'')
                    curr++;
                found = true;
                afterDelimiter = false;
            }
            else if (inVec[curr] == '"') { // quoted identifier
                // Quoted identifiers are skipped so that digits or quotes inside them are not
                // replaced.
                curr++;
                while (curr < strLen && inVec[curr] != '"')
                    curr++;
                afterDelimiter = false;
            }
            else if (inVec[curr] == '[') { // quoted identifier
                curr++;
                while (curr < strLen && inVec[curr] != ']')
                    curr++;
                afterDelimiter = false;
            }
            else if (inVec[curr] == ',' || inVec[curr] == '+' ||
                     inVec[curr] == '=' ||
                     inVec[curr] == '>' || inVec[curr] == '<' ||
                     inVec[curr] == '-' ||
                     inVec[curr] == '(' ||
                     inVec[curr] == '*' ||
                     inVec[curr] == '%') {
                // Unlike the collapsed scan, '(' is a delimiter here, so the 2 in "(2)" is
                // replaced.
                afterDelimiter = true;
            }
            else if (afterDelimiter) {
                if (inVec[curr] == '.' ||
                    (inVec[curr] >= '0' && inVec[curr] <= '9')) { // numeric constant --> replace it
                    // The kept run ends just before the number, and curr is later stepped back so
                    // the loop increment lands after it.
                    copyTo = curr - 1;
                    found = true;
                    curr++;
                    while (curr < strLen && inVec[curr] >= '0' && inVec[curr] <= '9')
                        curr++;
                    if (curr < strLen && inVec[curr] == '.') {
                        curr++;
                        while (curr < strLen && inVec[curr] >= '0' && inVec[curr] <= '9')
                            curr++;
                    }
                    if (curr < strLen && (inVec[curr] == 'E' || inVec[curr] == 'e')) { // exponent
                        if (curr + 1 < strLen &&
                            (inVec[curr + 1] == '+' || inVec[curr + 1] == '-'))
                            curr++;
                        curr++;
                        while (curr < strLen && inVec[curr] >= '0' && inVec[curr] <= '9')
                            curr++;
                    }
                    curr--;
                }
                afterDelimiter = false;
            }
            else {
                afterDelimiter = false;
            }
            
            // copyFrom..copyTo is the unchanged text since the last replacement; the marker stands
            // in for the token that follows it.
            if (found) {
                if (copyFrom <= copyTo) 
                    sb.append(inVec, copyFrom, copyTo - copyFrom + 1);
                sb.append(parameterMarker);
                if (shouldConcatSeq) {
                    sb.append(seq);
                    seq++;
                }
                copyFrom = curr+1;
                found = false;
            }
        } // end for
        
        if (copyFrom < strLen) {
            sb.append(inVec, copyFrom, strLen - copyFrom);
        }
        
        return sb.toString();
    }
    
    /**
     * Gives null, or a value from an earlier call, unless setKeepLast(true) was called before the
     * last collapsed hash.
     */
    public static String getLastCollapsedText() {
        return collapsedText;
    }
    
    public static void setKeepLast(boolean shouldKeepLast) {
        keepLast = shouldKeepLast;
    }
    
    /**
     * Recomputes the collapsed hash of every stored statement text and counts how many match the
     * stored value.
     */
    public static void main(String[] args) throws Exception {
        ConnectionManager cm = ConnectionManager.getInstance();
        Connection conn = cm.getConnection("pw");
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("select ORST_CONSISTENT_HV, ORST_TEXT from PW_ORST_STATEMENTS");
        int ok = 0, nok = 0;
        System.out.println("Start querying ...");
        while (rs.next()) {
            long hv = rs.getLong(1);
            String text = rs.getString(2);
            // A null text hashes to 0, so it matches only a stored 0.
            if (getCollapsedHashValue(text) == hv)
                ok++;
            else
                nok++;
        }
        System.out.println("Test ended. Ok: " + ok + ". Nok:" + nok);
    }
    
    /**
     * Prints the hashes and forms of one statement; the collapsed text belongs to this call only
     * when setKeepLast(true) was called first.
     */
    public static void test(String str) {
        long hv = getCollapsedHashValue(str);
        System.out.println("Collapsed HV: " + hv);
        System.out.println("  Original Text: " + str);
        System.out.println("  Collapsed Text: " + getLastCollapsedText());
        System.out.println("  Mutated Text: " + getMutatedSqlText(str, ":P", true));
        System.out.println("  Non collapsed HV: " + getHashValue(str));
    }
}
