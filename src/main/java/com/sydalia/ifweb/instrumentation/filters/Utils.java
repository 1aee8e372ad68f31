package com.sydalia.ifweb.instrumentation.filters;

import com.sydalia.ifweb.Shared.BaseConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Adler32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Static helper methods used by the filters.
 */
public final class Utils
{

    /**
     * Replace each new line char ('\n') in given string with the string "\n<br/>". 
     * We also print the new line char, since renderers ignore the <br/> tag. 
     * @param input String
     * @return String the result string
     */
    public static String newLineToBR(String input){
        // Each newline is kept after the inserted "<br/>", so the text stays readable both as HTML
        // and as plain text.
        input = strReplace(input, Constants.NEW_LINE_STR, "<br/>"+Constants.NEW_LINE_STR);
        return input;
    }
    
    /**
     * Represents a node name as &lt;nodeName&gt;
     * @return &lt;nodeName&gt;
     */
    public static String getStrAsNode(String nodeName){
        return "&lt;"+nodeName+"&gt;";
    }
    
    /**
     * Inflate text/html which was deflated.<br>
     * @param htmlData byte[]
     * @return inflated data
     * @exception java.io.IOException
     * @see java.util.zip.DeflaterOutputStream
     */
    static public byte[] inflateData(byte[] htmlData) throws java.io.IOException
    {
        InflaterInputStream infInputStream = null;
        ByteArrayOutputStream byteOut = null;
        // nowrap=true expects a raw deflate stream with no zlib header or checksum. This matches
        // deflateData, which writes with nowrap=true; a zlib-wrapped stream is rejected by read().
        Inflater inf = new Inflater(true);
        try
        {
            //NOTE: it is posssible that the htmlData which is not inflated is not returned from here
            //but rather an exception is thrown by the inf.read() argument
            infInputStream = new InflaterInputStream(new ByteArrayInputStream(htmlData), inf, Constants.GZIP_READ_ZIP_BUF_SIZE);
            // The initial capacity assumes about 16:1 compression, so 1,000 input bytes reserve
            // 16,000 output bytes. The read buffer is capped at 8,192 bytes. An empty input gives
            // a zero-length buffer, whose read returns 0, so an empty array comes back.
            int guessedUncompressedLength = htmlData.length << Constants.GZIP_COMPRATION_RATIO_SHIFT_LEFT;
            byteOut = new ByteArrayOutputStream(guessedUncompressedLength);

            byte[] buf = new byte[Math.min(guessedUncompressedLength, Constants.GZIP_READ_UNZIP_BUF_SIZE)];
            int len;
            while ((len = infInputStream.read(buf)) > 0)
            {
                byteOut.write(buf, 0, len);
            }
        }
        finally{
            // The stream was given this Inflater, so closing the stream does not end it. end() is
            // what frees its native memory, on both success and failure.
            inf.end();
            if (infInputStream != null){ 
                infInputStream.close();
            }
            if (byteOut != null){ 
                byteOut.close();
            }
        }

        // Closing a ByteArrayOutputStream has no effect, so its contents are still readable here.
        return byteOut.toByteArray();
    }

    /**
     * Unzip the given html data.
     * @param htmlData the data to unzip
     * @return the result
     * @throws IOException
     */
    static public byte[] unzipData(byte[] htmlData) throws IOException
    {
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream byteOut = null;
        try
        {
            //NOTE: it is posssible that the htmlData which is not inflated is not returned from here
            //but rather an exception is thrown by the gzipInputStream.read() argument
            gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(htmlData), Constants.GZIP_READ_ZIP_BUF_SIZE);
            // Same 16:1 capacity guess and 8,192-byte buffer cap as inflateData. Input without a
            // GZIP header makes the constructor throw IOException.
            int guessedUncompressedLength = htmlData.length << Constants.GZIP_COMPRATION_RATIO_SHIFT_LEFT;
            byteOut = new ByteArrayOutputStream(guessedUncompressedLength);
            byte[] buf = new byte[Math.min(guessedUncompressedLength, Constants.GZIP_READ_UNZIP_BUF_SIZE)];
            int len;
            while ((len = gzipInputStream.read(buf)) > 0)
            {
                byteOut.write(buf, 0, len);
            }
        }
        finally{
            if (gzipInputStream != null){ 
                gzipInputStream.close();
            }
            if (byteOut != null){ 
                byteOut.close();
            }
        }

        return byteOut.toByteArray();
    }
    
    /**
     * Convert String IP (e.g. xxx.xxx.xxx.xxx) to Long 
     * @param ipStr String IP address
     * @return Long IP address
     */
    public static long convertIPStrToLong(String ipStr){
        if (ipStr == null){ 
            // -1 marks a null input. No parsed address can be negative.
            return -1;
        }
        
        long ul = 0;
        int octet = 0;
        int i;
        char ch;
        int endIndex = ipStr.length();

        for (i = 0; i < endIndex; i++)
        {
            ch = ipStr.charAt(i);
            if ('0' <= ch && ch <= '9')
            {
                octet = octet * 10 + (ch - '0');
            } // next octet
            else if (ch == '.')
            {
                ul = (ul << 8) + octet;
                octet = 0;
            }
            else{
                throw new IllegalArgumentException("Illegal IP string: '" + ipStr + "', illegal character at index " + i);
            }
        }
        
        // The last octet has no trailing '.', so it is added after the loop.
        ul = (ul << 8) + octet;

        return ul;
    }
    
    /**
     * Convert long IP address to String representation
     * @param ip long
     * @return String IP
     */
    public static String convertIPLongToString(long ip){
        StringBuffer ipStr = new StringBuffer();
        long octet;
        for (int i = 0; i < 4; i++){
            octet = ip & 0xFF;
            ip >>= 8;
            ipStr.insert(0, ".").insert(0, octet);
        }
        // Removes the trailing '.' left by the first insert. The result always has exactly four
        // octets.
        ipStr.setLength(ipStr.length()-1);
        return ipStr.toString();

    }
    
    /**
     * Read file contents into a string.
     * @param name String The filename.
     * @return String The file contents.
     * @exception IOException
     */
    public static String readFileToString(String name) throws IOException{
        return readFileToString(name, null);
    }

    /**
     * Read file contents into a string.
     * @param name String The filename.
     * @param charEnc String The charset name to be used (can be null).
     * @return String The file contents.
     * @exception IOException
     */
    public static String readFileToString(String name, String charEnc) throws IOException{
        RandomAccessFile raf = null;
        String fileContent = null;

        try
        {
            raf = new RandomAccessFile(name, "r"); //$NON-NLS-1$
            // The whole file is read into one array, so its size must fit in an int.
            byte data[] = new byte[(int)raf.length()];
            raf.readFully(data);
            // A null charEnc decodes with the platform default charset.
            fileContent = charEnc != null ? new String(data, charEnc) : new String(data);
        }
        finally{
            if (raf != null){
                try
                {
                    raf.close();
                }
                catch (IOException ioe) {
                    System.err.println("Error closing file");
                    ioe.printStackTrace(System.err);
                }
            }
        }

        return fileContent;
    }

    /**
    * Replace each occurrence of aOldPattern in aInput with aNewPattern.
    */
    public static String strReplace(String aInput, String aOldPattern, String aNewPattern)
    {
        // An empty pattern would match at every index without moving startIdx, and the loop would
        // never end. Passing a null pattern or input throws NullPointerException.
        if (aOldPattern.equals(""))
        {
            throw new IllegalArgumentException("Old pattern must have content.");
        }

        // Matches do not overlap and are found left to right. Replacing "aa" in "aaa" with "b"
        // gives "ba".
        StringBuffer result = new StringBuffer();
        //startIdx and idxOld delimit various chunks of aInput; these 
        //chunks always end where aOldPattern begins
        int startIdx = 0;
        int idxOld = 0;
        while ((idxOld = aInput.indexOf(aOldPattern, startIdx)) >= 0)
        {
            //grab a part of aInput which does not include aOldPattern
            result.append(aInput.substring(startIdx, idxOld));
            //add aNewPattern to take place of aOldPattern
            result.append(aNewPattern);
            //reset the startIdx to just after the current match, to see 
            //if there are any further matches
            startIdx = idxOld + aOldPattern.length();
        }
        //the final chunk will go to the end of aInput
        result.append(aInput.substring(startIdx));
        return result.toString();
    }
    
    /**
     * Get the Computer name, that the filter uses to identify the agent in the UI.
     * @return Computer name defined in the network.
     */
    public static String getComputerName(){
        
        try{
            // Any failure, including an unresolvable local host, yields the fixed name "Unknown"
            // instead of an exception.
            return InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e){
            return "Unknown";
        }
        
    }
    
    /**
     * Convert the stack trace of the given throwable to string
     * @param ex the throwable object
     * @return the string representation of the exception
     */
    public static String exceptionToString(Throwable ex){
        // Uses the platform default charset for both writing and reading the trace.
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bs);
        ex.printStackTrace(ps);
        return bs.toString();
    }
    
    /**
     * Exact, case-sensitive match. A null str throws once the array is non-empty.
     */
    public static boolean doesStringArrayContainsStr(String str, String[] array){
        for (int i=0; i<array.length; i++) {
            if (str.equals(array[i])){
                return true;
            }
        }
        return false;
    }
    
    /**
     * True if any array element is a prefix of str. An empty element matches every string.
     */
    public static boolean doesStringArrayContainsStrPrefix(String str, String[] array){
        for (int i=0; i<array.length; i++) {
            if (str.startsWith(array[i])){
                return true;
            }
        }
        return false;
    }
    
    /**
     * True if any array element is a suffix of str. An empty element matches every string.
     */
    public static boolean doesStringArrayContainsStrSuffix(String str, String[] array){
        for (int i=0; i<array.length; i++) {
            if (str.endsWith(array[i])){
                return true;
            }
        }
        return false;
    }
    
    public static boolean isFileExist(File file){
        // False for directories as well as for missing paths.
        return file.exists() && file.isFile();
    }
    
    /**
     * The string representation of a string array. The default separator ", " is used.
     * @param strings The array to be returned as a string.
     * @return The string representation of the array in the following format:
     *          [element1, element2, element3]
     *         Or "" if the array is null.
     */
    public static String objectArrayToString(Object[] strings){
        return objectArrayToString(strings, ", ");
    }
    
    /**
     * The string representation of a string array.
     * @param strings The array to be returned as a string.
     * @return The string representation of the array in the following format:
     *          [element1sep element2sep element3]
     *         Or "" if the array is null.
     */
    public static String objectArrayToString(Object[] strings, String seperator){
        
        // A null array gives "" and an empty array gives "[]". Null elements are printed as
        // "null".
        if (strings == null){
            return "";
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for(int i=0; i<strings.length; i++){
            if (i != 0){
                sb.append(seperator);
            }
            sb.append(strings[i]);
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Compare 2 byte arrays.
     * @param b1 byte[] The byte array to be conpared with b2.
     * @param off1 int The offset in b1 to start comparing
     * @param len1 int The length of comparison; typically b1.length 
     * @param b2 byte[] The byte array to be conpared with b1.
     * @return true if the given byte arrays are equal, false otherwise.
     */
    public static boolean byteArraysEquals(byte[] b1, int off1, int len1, byte[] b2){
        // b1 is compared from off1 for len1 bytes against the whole of b2. The lengths must match
        // exactly, so a prefix of b2 is not a match.
        if(len1!=b2.length){
            return false;
        }
        for(int i=0; i<len1; i++){
            if(b1[i+off1]!=b2[i]){
                return false;
            }
        }
        return true;
    }
    
    /**
     * The string representation of the given byte array, using toHexString.
     * @param b The array to be returned as a string.
     * @return The string representation of the array in the following format:
     *          "00 11 2a 3b 16 ... 8f found ..." (each byte represented as a two chars hexa)
     */
    public static String byteArrayToStr(byte[] b){
        return byteArrayToStr(b, 0, b.length);
    }

    /**
     * The string representation of the given byte array (or it part), using toHexString.
     * @param b The array to be returned as a string.
     * @param off The index from which to start copying chars from byte array.
     * @param len The number of bytes to copy to string buffer
     * @return The string representation of the array in the following format:
     *          "00 11 2a 3b 16 ... 8f found ..." (each byte represented as a two chars hexa)
     */
    public static String byteArrayToStr(byte[] b, int off, int len){
        // Each byte takes three chars ("2a "), so a capacity of four per byte of the whole array
        // is more than enough.
        StringBuffer sb = new StringBuffer(b.length << 2);
        String numStr;
        // Clamped so an off+len past the end of b is cut at b.length instead of throwing.
        int endIndex = Math.min(off + len, b.length);
        for(int i=off; i<endIndex; i++){
            // Negative bytes are sign-extended, so (byte)-1 becomes "ffffffff". Keeping the last
            // two chars gives "ff".
            numStr = Integer.toHexString(b[i]);
            if(numStr.length()==1){
                numStr = "0" + numStr;
            }
            else if(numStr.length()>1){
                numStr = numStr.substring(numStr.length()-2);
            }
            // Every byte, including the last, is followed by a space.
            sb.append(numStr + " ");
        }
        return sb.toString();
    }
    
    /**
     * Convert an Enumeration to ArrayList.
     * @param e the Enumeration collection.
     * @return ArrayList
     */
    public static ArrayList list(Enumeration e){
        ArrayList l = new ArrayList();
        for(;e.hasMoreElements();){
            l.add(e.nextElement());
        }
        return l;
    }
    
    /**
     * Return the boolean value represented by a given string
     * @param sKeyValue
     * @return boolean
     */
    public static boolean getBoolean(String sKeyValue){
        // Only "1" and any case of "true" are true. A null argument throws NullPointerException.
        return sKeyValue.equals("1") || sKeyValue.equalsIgnoreCase("true");
    }
    
    /**
     * Return true if the passed string is "true" or "false" (case insensitive), false otherwise.
     * @return boolean
     */
    public static boolean isValidBool(String str){
        // Null-tolerant, because the literal is the receiver.
        return "false".equalsIgnoreCase(str) || "true".equalsIgnoreCase(str);
    }
    
    /**
     * Return an escaped version of the given string by turning all its characters to their numeric representation and wrapping them with &#,;.
     * @param str the string for escape
     * @return &#{code}0;&#{code}1;... 
     */
    public static String escapeStr(String str){
        // A null input gives the four-letter text "null", not an exception.
        if(str==null){
            return "null";
        }
        char[] chars = str.toCharArray();
        // Each char becomes "&#" plus its decimal code plus ";", so "Ab" gives "&#65;&#98;".
        StringBuffer sb = new StringBuffer(str.length() * 5);
        for(int i =0; i<chars.length; i++){
            sb.append("&#" + String.valueOf((int)chars[i]) + ";");
        }
        return sb.toString();
    }

    /**
     * Return a zipped version of the given data.
     * @param htmlData the data to zip
     * @return the result
     * @throws IOException
     */
    static public byte[] zipData(byte[] htmlData) throws IOException
    {
        // close() writes the GZIP trailer, so it must run before toByteArray(). Otherwise the
        // result would be truncated.
        ByteArrayOutputStream byteArr = new ByteArrayOutputStream(htmlData.length << 4);
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArr);
        gzipOutputStream.write(htmlData);
        gzipOutputStream.close();
        byteArr.close();

        return byteArr.toByteArray();
    }

    /**
    * Return a deflated version of htmlData
    * @param htmlData byte[]
    * @return deflated data
    * @exception java.io.IOException
    * @see java.util.zip.DeflaterOutputStream
    */
    static public byte[] deflateData(byte[] htmlData) throws java.io.IOException
    {
        ByteArrayOutputStream byteArr = new ByteArrayOutputStream(htmlData.length << 4);
        // Raw deflate (nowrap=true), which is what inflateData expects.
        Deflater def = new Deflater(Deflater.DEFAULT_COMPRESSION, true);

        DeflaterOutputStream defOutputStream = new DeflaterOutputStream(byteArr, def);
        try
        {
            defOutputStream.write(htmlData);
        }
        finally{
            try{
                // close() flushes the final deflate block. The Deflater belongs to this method, so
                // it is ended here to free native memory.
                defOutputStream.close();
                byteArr.close();
            }
            catch(IOException e){}
            def.end();
        }

        return byteArr.toByteArray();
    }
    
    /**
     * Return the CRC32 of the given file
     * @param filename
     * @return long 
     */
    public static long crcFile(String filename){
        // Any failure, including a missing file, returns -1. A CRC32 value is always in 0..2^32-1,
        // so -1 never collides with a real checksum.
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(filename, "r"); //$NON-NLS-1$
            byte data[] = new byte[(int)raf.length()];
            
            raf.readFully(data);
            
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.reset();
            crc.update(data);
            return crc.getValue();
        }
        catch(Exception ex){
            ex.printStackTrace(); 
            return -1;
        }
        finally{
            if (raf != null){
                try{
                    raf.close();
                }
                catch(IOException e){}
            }
        }
    }
    
    /**
     * Return the Adler-32 checksum of the given file
     * @param filename
     * @return long 
     */
    public static long adler32File(String filename){
        // As with crcFile, -1 is the failure value and is outside the unsigned 32-bit checksum
        // range.
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(filename, "r"); //$NON-NLS-1$
            byte data[] = new byte[(int)raf.length()];
            
            raf.readFully(data);
            
            Adler32 adler32 = new Adler32();
            adler32.reset();
            adler32.update(data);
            return adler32.getValue();
        }
        catch(Exception ex){
            ex.printStackTrace(); 
            return -1;
        }
        finally{
            if (raf != null){
                try{
                    raf.close();
                }
                catch(IOException e){}
            }
        }
    }
    
    /**
    * Save the given data in a file
    * @param htmlData byte[]
    * @param fileName String
    * @exception java.io.IOException
    */
    public static void saveToFile(byte[] htmlData, String fileName) throws java.io.IOException
    {
        FileOutputStream fo = null;
    
        try
        {
            // Creates the file or truncates an existing one.
            fo = new FileOutputStream(fileName);
            fo.write(htmlData);
            fo.flush();
        }
        finally{
            if (fo != null){
                fo.close();
            }
        }
    }

    /**
     * Read the contents of a file into a byte array.
     * @param filename 
     * @return the file contents as a byte array 
     * @throws IOException if file does not exist or it was not possible to read the whole file
     */
    public static byte[] readFile(String filename) throws IOException {
        File f = new File(filename);
        
        return readFile(f);
    }

    /**
     * Read the contents of a file into a byte array.
     * @param f 
     * @return the file contents as a byte array 
     * @throws IOException if file does not exist or it was not possible to read the whole file
     */
    public static byte[] readFile(File f) throws IOException {
        // Existence is checked first so a missing file gets a message with the absolute path.
        if (!f.exists()) {
            throw new IOException("File '" + f.getAbsolutePath() + "' does not exist");
        }
        
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            int fileSize = (int) f.length();
            byte[] fileBuf = new byte[fileSize];
            
            // A single read() is used. If it returns fewer bytes than the file length, the call
            // fails instead of returning a partly filled array.
            int readBytes = in.read(fileBuf);
            if (readBytes < fileSize) {
                throw new IOException("Unable to read all of the file '" + f.getAbsolutePath() + "', read only " + readBytes + " out of " + fileSize + " bytes");
            }
            
            return fileBuf;
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    /**
     * Decodes only the first 100 chars of buf[0..len) and guesses from the first tag. A BOM
     * overrides the given charset. An empty or undecodable buffer, a non-'<' start or an unknown
     * first tag gives false. Undecided cases (only whitespace, fewer than 6 chars, only an XML
     * header or comment, unexpected exceptions) give true.
     */
    public static boolean isHtmlFastCheck(byte[] buf, int len, String charset, Logger log, String uri){
        try {
            String unicodeCharset = getUnicodeCharsetByBOM(buf, len);
            
            if (unicodeCharset != null){
                charset = unicodeCharset;
                if (log.isLoggable(Level.FINE)){
                    log.fine(new StringBuffer().append("found unicode BOM of ").append(unicodeCharset).append(". Using it.").toString());
                }
            }
            
            char[] chars = new char[100];
            int offset = 0;
            if (unicodeCharset != null){
                // The BOM bytes are skipped so they are not decoded as a leading character.
                offset = CharEncByteSet.getUnicodeBomLength(charset);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(buf, offset, len - offset);
            InputStreamReader isr;
            try
            {
                isr = new InputStreamReader(bais, charset);
            }
            catch (UnsupportedEncodingException e1)
            {
                if (log.isLoggable(Level.FINE)){ 
                    log.fine("Invalid encoding '" + charset + "' , can't validate HTML " + uri);
                }
                return false;
            }
            
            int charCount;
            try
            {
                charCount = isr.read(chars);
            }
            catch (IOException e)
            {
                charCount = -1;
            }
            
            if (charCount == -1){
                if (log.isLoggable(Level.FINE)){ 
                    log.fine("buffer is empty, can't validate HTML " + uri);
                }
                return false;
            }
            
            //skip spaces
            int i=0;
            for (; i < charCount; i++){
                if (!Character.isWhitespace(chars[i])){
                    break;
                }
            }
            
            if (i == charCount){
                if (log.isLoggable(Level.FINE)){
                    log.fine("buffer full of whitespaces, can't decide if valid HTML. Assuming it is. " + uri);
                }
                return true;
            }
            
            // Lower-cased so the tag checks below match any letter case.
            String str = String.valueOf(chars, i, charCount - i).toLowerCase();
            
            //file doesn't start with '<', probably not a valid HTML
            if (!str.startsWith("<")){  
                if (log.isLoggable(Level.FINE)){
                    log.fine("File doesn't start with '<', probably not a valid HTML. Aborting check. " + uri);
                }
                return false;
            }
            
            int strLen = str.length();
            //we don't have enough info for accepting this as a valid HTML
            if (strLen < 6){
                if (log.isLoggable(Level.FINE)){
                    log.fine("Buffer is less than 6 characters length, can't decide if valid HTML. Assuming it is. " + uri);
                }
                return true;
            }
            
            //the tag we are currently checking (not taking comments into account)
            int nextTagInd = 0;
            int lastTagInd = -1;
            // Each pass either returns, breaks, or moves nextTagInd to a later '<'. Because the
            // index only grows, the loop ends. Every continue guarantees at least 5 chars remain,
            // so charAt(nextTagInd + 1) stays in range.
            LOOP: while(nextTagInd > lastTagInd){ 
                lastTagInd = nextTagInd;
                
                switch(str.charAt(nextTagInd + 1)){ 
                    case '?':
                        if (str.startsWith("xml", nextTagInd + 2)){ 
                            nextTagInd = str.indexOf("<", nextTagInd + "<?xml".length());
                            
                            if (nextTagInd != -1 && strLen - nextTagInd >= "<html".length()){
                                continue LOOP; //next tag was found - continue;
                            }
                            
                            if (log.isLoggable(Level.FINE)){
                                log.fine("found only xml header in the checked chars, can't decide if valid HTML. Assuming it is. " + uri);
                            }
                            return true;
                        }
                        
                        if (log.isLoggable(Level.FINE)){
                            log.fine("File starts with '<?', but not <?xml, probably not a valid HTML. Aborting check. " + uri);
                        }
                        return false;
                        
                    case '!':
                        if (str.startsWith("<!--", nextTagInd)){
                            // If the comment is not closed within the decoded chars, there is
                            // nothing more to check, and the page is assumed to be HTML.
                            int commentEndInd = strLen > (nextTagInd + "<!--".length()) ? str.indexOf("-->", nextTagInd + "<!--".length()) : -1;
                            if (commentEndInd != -1){
                                nextTagInd = str.indexOf('<', commentEndInd);
                                
                                if (nextTagInd != -1 && strLen - nextTagInd >= "<html>".length()){
                                    continue LOOP; //next tag was found - continue;
                                }
                            }
                            
                            if (log.isLoggable(Level.FINE)){ 
                                log.fine("found html/xml comment, can't decide if valid HTML. Assuming it is. " + uri);
                            }
                            return true;
                        }
                        
                        //<!doctype html>, <!doctype HTML PUBLIC "...">, etc.
                        if (str.startsWith("<!doctype", nextTagInd)){ 
                            // Whitespace after "<!doctype" is skipped so "<!doctype   html" still
                            // matches.
                            for (i=nextTagInd + "<!doctype".length(); i < strLen; i++){
                                if (!Character.isWhitespace(str.charAt(i))){
                                    break;
                                }
                            }
                            
                            if (i == strLen){
                                if (log.isLoggable(Level.FINE)){
                                    log.fine("found <!doctype but not the html, can't decide if valid HTML. Assuming it is. " + uri);
                                }
                                return true;
                            }
                            
                            if (str.startsWith("html", i)){
                                if (log.isLoggable(Level.FINE)){
                                    log.fine("found <!doctype html, This is a valid HTML. " + uri);
                                }
                                return true;
                            }
                            
                            if (log.isLoggable(Level.FINE)){
                                log.fine("non HTML DOCTYPE, probably not a valid HTML. Aborting check. " + uri);
                            }
                            return false;
                        }
                        
                        if (log.isLoggable(Level.FINE)){ 
                            log.fine("found '<!' without any valid tag, probably not a valid HTML. Aborting check. " + uri);
                        }
                        return false;
                }
                //we are looking for html/head/body/script
                break LOOP;
            }
            
            boolean isHtml = str.startsWith("<html", nextTagInd) || 
                             str.startsWith("<head", nextTagInd) || 
                             str.startsWith("<body", nextTagInd) || 
                             str.startsWith("<scrip", nextTagInd);
            if (isHtml){
                if (log.isLoggable(Level.FINE)){ 
                    log.fine("This is a valid HTML. " + uri);
                }
            }
            else{
                if (log.isLoggable(Level.FINE)){
                    log.fine("no html/head/body/script tag. This is probably not a valid HTML. " + uri);
                }
            }
            return isHtml;
        }
        catch (Exception e) {
            if (log.isLoggable(Level.FINE)){ 
                log.log(Level.FINE, "Unhandled exception, Can't tell whether this is a valid HTML. " + uri, e);
            }
            return true;
        }
    }

    
    /**
     * @param buf The bytes buffer to search in. 
     * @param len The length to search in.
     * @return The encoding scheme according to the Unicode BOM record.<br/>
     *         null is returned if there is no Unicode BOM record.
     */
    public static String getUnicodeCharsetByBOM(final byte[] buf, final int len){
        // The two-byte UTF-16 marks are checked before the three-byte UTF-8 mark. len guards reads
        // past the valid data even if buf is longer.
        if (len >= 2 && startsWith(buf, 0, 2, CharEncByteSet.BE_BOM)){
            return "UTF-16BE";
        }
        if (len >= 2 && startsWith(buf, 0, 2, CharEncByteSet.LE_BOM)){
            return "UTF-16LE";
        }
        if (len >= 3 && startsWith(buf, 0, 3, CharEncByteSet.UTF_8_BOM)){
            return "UTF-8";
        }
        return null;
    }
    
    /**
     * Finds the first prefix pattern directly followed by a suffix pattern. text1 holds bytes
     * before text2[off2..off2+len), and a match may begin in text1 and run on into text2. With
     * instrumentAfterTag the result is the index just past the next closing-tag bytes. Otherwise
     * it is the match start. -1 means no match.
     */
    public static int getFirstScriptInsertionIndex(byte[] text1, byte[] text2, int off2, int len, 
                                          byte[][] prefixSearchPatts, byte[][] suffixSearchPatts, byte[] closingTagCharBytes, boolean instrumentAfterTag)
    {
        int endIndex2 = off2 + len;
        if (text1 != null) {
        //lookup prefixes in text1 and suffixes in text1 or in text 2
        for (int i=0; i<text1.length; i++){ //search start index
            for (int prefixIndex=0; prefixIndex<prefixSearchPatts.length; prefixIndex++){
                if (startsWith(text1, i, text2, off2, endIndex2, prefixSearchPatts[prefixIndex])){ //match prefix
                    // newOff2 = newOff1 - text1.length is how far the prefix reaches into text2
                    // (relative to off2). A value of 0 or less means the suffix starts inside
                    // text1.
                    int newOff1 = i + prefixSearchPatts[prefixIndex].length;
                    int newOff2 = newOff1 - text1.length;
                    
                    if (newOff2 > 0){
                        //lookup suffix in text2
                        newOff2 += off2;
                        for (int suffixIndex=0; suffixIndex<suffixSearchPatts.length; suffixIndex++){
                            byte[] searchPatt = suffixSearchPatts[suffixIndex];
                            if (startsWith(text2, newOff2, endIndex2, searchPatt)){ //match suffix
                                if (!instrumentAfterTag){ 
                                    // Equals i - text1.length, so a match starting in text1 gives
                                    // a negative index counted back from the end of text1. With
                                    // text1.length 10 and the prefix at 8, the result is -2.
                                    return newOff2 - off2 - prefixSearchPatts[prefixIndex].length;
                                }
                                
                                int closingTagInd = newOff2 + searchPatt.length;
                                return findClosingTagCharIndex(text2, closingTagCharBytes, closingTagInd, endIndex2);
                            }
                        }
                    }
                    else{
                        //lookup suffix in text1
                        int rc = newOff1 - text1.length;
                        for (int j=0; j<suffixSearchPatts.length; j++){
                            byte[] searchPatt = suffixSearchPatts[j];
                            if (startsWith(text1, newOff1, text2, off2, endIndex2, searchPatt)){ //match suffix
                                if (!instrumentAfterTag){ 
                                    // Also i - text1.length, so it is negative because the prefix
                                    // began in text1.
                                    return rc - prefixSearchPatts[prefixIndex].length;
                                }
                                
                                rc += searchPatt.length;
                                
                                //lookup on text1
                                if (rc < 0){
                                    // The closing tag is first searched from the end of the suffix
                                    // to the end of text1. It may itself run on into text2.
                                    for (int k=rc + text1.length; k < text1.length; k++){
                                        //find the closing tag on text1
                                        if (startsWith(text1, k, text2, off2, endIndex2, closingTagCharBytes)){
                                            rc = k - text1.length;
                                            rc += closingTagCharBytes.length;
                                            return rc + off2;
                                        }
                                    }
                                    // Not found in text1, so the search continues from the start
                                    // of text2's range.
                                    rc = 0;
                                }
                                
                                //lookup on text2
                                rc += off2;
                                int closingTagInd = rc;
                                return findClosingTagCharIndex(text2, closingTagCharBytes, closingTagInd, endIndex2);
                            }
                        }
                    }
                }
            }
        }
        }
        
        //lookup prefixes and suffixes in text2
        for (int i=off2; i<endIndex2; i++){ //search start index
            for (int prefixIndex=0; prefixIndex<prefixSearchPatts.length; prefixIndex++){
                if (startsWith(text2, i, endIndex2, prefixSearchPatts[prefixIndex])){ //match prefix
                    int newOff = i + prefixSearchPatts[prefixIndex].length;
                    
                    for (int suffixIndex=0; suffixIndex<suffixSearchPatts.length; suffixIndex++){
                        byte[] searchPatt = suffixSearchPatts[suffixIndex];
                        if (startsWith(text2, newOff, endIndex2, searchPatt)){ //match suffix
                            if (!instrumentAfterTag){ 
                                return i;
                            }
                            
                            int closingTagInd = newOff + searchPatt.length;
                            return findClosingTagCharIndex(text2, closingTagCharBytes, closingTagInd, endIndex2);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 
     * @param text1 
     * @param text2
     * @param off2
     * @param len
     * @param instrumentAtTag
     * @param instrumentAfterTag
     * @param charEncBytesSet
     * @return Returns the index to instrument at or -1 if it can't be determined.
     */
    public static int getFirstScriptInsertionIndex(byte[] text1, byte[] text2, int off2, int len, String instrumentAtTag, boolean instrumentAfterTag, CharEncByteSet charEncBytesSet){
        Object[] patterns = charEncBytesSet.getAllSearchPatterns(instrumentAtTag);
        if (patterns == null){ 
            return -1;
        }
        // Index 0 holds the prefix patterns and index 1 the suffix patterns. Fewer than two
        // entries means nothing to search for.
        if (patterns.length >= 2){
            byte[][] prefixSearchPatts = (byte[][])patterns[0];
            byte[][] suffixSearchPatts = (byte[][])patterns[1];
            return getFirstScriptInsertionIndex(text1, text2, off2, len, prefixSearchPatts, suffixSearchPatts, charEncBytesSet.closingTagCharBytes, instrumentAfterTag);
        }
        return -1;
    }
    
    /**
     * Search the buffer for the closing tag chars.<br>
     * @param buff The buffer to search in.
     * @param closingTagCharBytes 
     * @param searchFromInd The buffer index (inclusive) to start searching from.
     * @param searchUpTo The buffer index (exclusive) to finish searching at.
     * @return the index just after the closing tag chars, or just after the buffer end if the closing tag wasn't found.
     */
    public static int findClosingTagCharIndex(byte[] buff, byte[] closingTagCharBytes, int searchFromInd, int searchUpTo){
        // Matching is limited to searchUpTo, so a tag that crosses the end is not found.
        for(; searchFromInd<searchUpTo; searchFromInd++){
            //found </tag> notation
            if (startsWith(buff, searchFromInd, searchUpTo, closingTagCharBytes)){
                searchFromInd += closingTagCharBytes.length;
                return searchFromInd;
            }
        }
        // Not found gives searchUpTo + 1, one past the range, so it cannot be confused with a tag
        // ending exactly at searchUpTo.
        return searchUpTo + 1;
    }
    
    /**
     * 
     * @param text
     * @param offset
     * @param len
     * @param prefixSearchPatts
     * @param suffixSearchPatts
     * @param closingTagCharBytes
     * @param instrumentAfterTag
     * @return The function returns the index to insert the script at or -1 if no match was found.
     */
    public static int getFirstScriptInsertionIndex(byte[] text, int offset, int len, byte[][] prefixSearchPatts, byte[][] suffixSearchPatts, byte[] closingTagCharBytes, boolean instrumentAfterTag){
        return getFirstScriptInsertionIndex(null, text, offset, len, prefixSearchPatts, suffixSearchPatts, closingTagCharBytes, instrumentAfterTag);
    }
    
    /**
     * Check if the pattern starts at off1 in text1, continuing into text2 (from startIndex2 up to endIndex2)
     * when the end of text1 is reached.
     * @param text1
     * @param off1
     * @param text2
     * @param startIndex2
     * @param endIndex2
     * @param patt
     * @return true if the whole pattern was matched.
     */
    public static boolean startsWith(byte[] text1, int off1, byte[] text2, int startIndex2, int endIndex2, byte[] patt){
        int i1 = off1;
        int i2 = startIndex2;
        int pattIndex = 0;
        // Match as far as text1 allows. Only if text1 is used up does matching go on in text2 from
        // startIndex2.
        for(; i1<text1.length && pattIndex<patt.length && text1[i1]==patt[pattIndex]; i1++, pattIndex++){}
        if (i1==text1.length){
            for(; i2<endIndex2 && pattIndex<patt.length && text2[i2]==patt[pattIndex]; i2++, pattIndex++){}
        }
        return pattIndex==patt.length;

    }
    
    /**
     * Check if the given text contains the given pattern at the given index.
     * @param text
     * @param startIndex The index in text to start testing against patt.
     * @param patt
     * @return true if the pattern is contained withing the text at the startIndex.
     */
    public static boolean startsWith(byte[] text, int startIndex, int endIndex, byte[] patt){
        int j= 0;
        // Bytes at or after endIndex never match, even if text is longer.
        for(int i=startIndex; i < endIndex && j<patt.length && (text[i] == patt[j]); i++, j++){}
        return j == patt.length;
    }
    
    /**
     * Reconstruct the URL as the client requested it from the server
     * @param hreq incoming request
     * @return string of the URI on the server including the query string
     */
    public static String getUriWithQueryString(String uri, HttpServletRequest hreq){
        String queryString = hreq.getQueryString();
        
        return (queryString == null) ? uri : uri+"?"+queryString;
    }
    

    /**
     * Determine the server type according to its type string
     * @param serverInfo Server Info String
     * @return integer representing the server type
     */
    public static int determineServerType(String serverInfo)
    {
        // Index 0 is skipped because it is the result when no identifier occurs in serverInfo.
        // When several identifiers occur, the lowest index wins.
        for(int i=1; i<Constants.SERVER_TYPE_IDENTIFIER_STRINGS.length; i++){ 
            if (serverInfo.indexOf(Constants.SERVER_TYPE_IDENTIFIER_STRINGS[i]) != -1)
                return i;
        }
        return Constants.SERVER_TYPE_GENERIC;
    }
    
    /**
     * Convert the server type int inticator to String (e.g. "WebLogic").
     * @param server
     * @return
     */
    public static String serverTypeIntToString(int server){
        // The argument must be a valid index into the identifier table. Values from
        // determineServerType always are.
        return Constants.SERVER_TYPE_IDENTIFIER_STRINGS[server];
    }
    
    /**
     * An acceleration value, to "false", "default" or "true".
     * @param acc 
     * @return
     */
    public static String accIntToStr(int acc){
        // 0, 1 and 2 map to "false", "default" and "true". Any other value gives "Error".
        switch(acc){
            case Constants.INSTR_STREAM_METHOD_NO_ACCUMULATION:
                return "false";
            case Constants.INSTR_STREAM_METHOD_ON_THE_FLY_IF_POSSIBLE:
                return "default";
            case Constants.INSTR_STREAM_METHOD_FORCE_ACCUMULATION:
                return "true";
            default:
                return "Error";
        }

    }
    
    
    /**
     * Return whether the Content-Type which we received represents Text HTML
     * @param contentType String
     * @return boolean
     */
    public static boolean isTextContentType(String contentType)
    {
        if (contentType == null)
            return false;
        //Content-Type could be "text/html" or "text/html; charset=UTF-8"
        return contentType.indexOf("text/html") != -1;
    }
    
    
    /**
     * Returns true if the contentType or uri refer to an javascript file
     * @param contentType
     * @return
     */
    public static boolean isJavascript(String contentType, String uri){
        if (contentType == null){
            // With no content type, the URI extension decides. With a content type, the URI is not
            // checked at all.
            return uri.endsWith(".js");
        }
        return contentType.indexOf("application/x-javascript") != -1 || contentType.indexOf("text/javascript") != -1;
    }
    
    /**
     * 
     * @param contentType
     * @return true if the contentType is the contentType of a javascript file
     */
    public static boolean isJavascriptContentType(String contentType){
        if (contentType == null){
            return false;
        }
        return contentType.indexOf("application/x-javascript") != -1 || contentType.indexOf("text/javascript") != -1;
    }
    
    /**
     * @param ce
     * @return true if the Content encoding value represents compression
     */
    public static boolean isCompressedContentEncoding(int ce){
        // Only codes 1 and 2 count as compressed.
        return ce == Constants.CONTENT_ENCODIG_GZIP || ce == Constants.CONTENT_ENCODIG_DEFLATE;
    }
    
    /**
     * Search the class path for the filter JAR. 
     * @param jarNames - JAR name to search for.
     * @return The complete path of first found JAR file, or null if no JAR was found.
     */
    public static String getJARPath(String []jarNames)
    {
        String sJARPath = null;
        boolean bFound = false;

        try
        {
            String token;
            String cp = System.getProperty("java.class.path");
            StringTokenizer tokenizer = new StringTokenizer(cp, File.pathSeparator);

            while(tokenizer.hasMoreTokens())
            {
                boolean bFoundOneJar = false;
                token = tokenizer.nextToken();
                // Empty tokens are skipped. StringTokenizer never returns them, but the check
                // costs nothing.
                if (null == token || true == token.equals(""))
                {
                    continue;
                }

                for (int i = 0; i < jarNames.length; i++)
                {
                    // A substring match against any of the names, so a name can match any part of
                    // the path.
                    if (-1 != token.indexOf(jarNames[i]))
                    {
                        bFoundOneJar = true;
                    }
                }
                
                //We found that the jarFile isn't our JAR file
                if (!bFoundOneJar){
                    continue;
                }
                
                //we already found one jar
                if (bFound)
                {
                    ErrorDB.warn("Found another filter JAR '" + token + "' . Ignoring.");
                    continue;
                }
                
                bFound = true;
                sJARPath = token;
            } // While
        } // try
        catch (Exception ex)
        {
            ErrorDB.error("Can't find filter JAR file in class path", ex);
        }
        
        return sJARPath;
    }
    
    /**
     * Determine if the given URI is a i4web Filter JavaScript handling Request.
     * @param uri - request URI
     * @return 0 if it is not an i4web Filter JavaScript request, otherwise the request type (1 or 2).
     */
    public static int isFilterJsRequest(String uri){
        int uriLen = uri.length();
        // URIs shorter than JS_MAX_LEN are rejected before the two fixed-position checks below.
        if (uriLen < Constants.JS_MAX_LEN){
            return Constants.NOT_JS_REQUEST;
        }
        
        //we check both options of (query string and no query string). 
        //We start from known common value, and then if no match is found check its
        //other root (with query string / no query string)
        int searchStartIndex = uriLen - Constants.JS_MIN_LEN;
        int charIndex;
        if (uri.startsWith("pssift_s", searchStartIndex)){
            charIndex = searchStartIndex + Constants.JS_PREFIX_SEARCH_STR_LEN;
        }
        else{
            searchStartIndex = uriLen - Constants.JS_MAX_LEN;
            if (uri.startsWith("pssift_s", searchStartIndex)){
                charIndex = searchStartIndex + Constants.JS_PREFIX_SEARCH_STR_LEN;
            }
            else{
                return Constants.NOT_JS_REQUEST;
            }
        }
        
        // The char right after the marker picks the request type. Only '1' and '2' are recognized.
        char ch = uri.charAt(charIndex);
        switch(ch){
            case '2': return Constants.SECOND_JS_REQUEST; 
            case '1': return Constants.FIRST_JS_REQUEST; 
        }
        return Constants.NOT_JS_REQUEST; 
    }
    
    
    public static Cookie getI4webCookie(String instanceId){
        // Null or blank ids give no cookie. The value is trimmed so surrounding spaces are not
        // stored.
        if (instanceId == null || instanceId.trim().equals("")){
            return null;
        }
        
        final Cookie cookie = new Cookie("I4WEB_IID", instanceId.trim());
        // Path "/" makes the browser send the cookie with every request to this host.
        cookie.setPath("/");
        return cookie;
    }
    /**
     * Return the request headers
     * @param request
     * @return headers as string
     */
    public static String getRequestHeaders(final HttpServletRequest request)
    {
        Enumeration headerNames = request.getHeaderNames();
        if (null == headerNames)
        {
            // Null, not "", when the container exposes no header names.
            return null;
        }

        final StringBuffer sb = new StringBuffer(512);

        while (headerNames.hasMoreElements())
        {
            String headerName = (String)headerNames.nextElement();
            if (headerName != null){
                Enumeration headerValues = request.getHeaders(headerName);
                
                if (headerValues == null){
                    sb.append(headerName + ": ''");
                    continue;
                }
                else{
                    // All values of one header are written on the same line with no separator
                    // between them. Each header name ends with a newline, even if it is null or
                    // has no values.
                    while (headerValues.hasMoreElements())
                    {
                        String headerValue = (String)headerValues.nextElement();
                        if (headerValue!= null){
                            sb.append(headerName + ": '" + headerValue + "'");
                        }
                    }
                }
            }
            
            sb.append(Constants.NEW_LINE_STR);
        }
        return sb.toString();
    }
    
    /**
     * Return the request cookies
     * @param request
     * @return cookies as a string
     */
    public static String getRequestCookies(final HttpServletRequest request)
    {
        Enumeration cookies = request.getHeaders("Cookie");
        if (null == cookies)
        {
            return null;
        }

        final StringBuffer sb = new StringBuffer(512);
        
        while (cookies.hasMoreElements())
        {
           String cookie = (String)cookies.nextElement();
           if (cookie != null){
               int sbLen = sb.length();
               // Cookie header values are joined with "; ". No separator is added if the text so
               // far already ends with ';'.
               if (sbLen != 0 && sb.charAt(sbLen -1) != ';'){ 
                   sb.append("; ");
               }
               sb.append(cookie);
           }
        }
        return sb.toString();
    }
    
    /**
     * Return the i3/i4web root path according to the filter class path.
     * @param sJARPath
     * @return
     */
    public static String getI3RootFromFilterPath(String sJARPath)
    {
        String sI3Root = "";
        try
        {
            // Everything before the first occurrence of the instances directory name is the root.
            // If the name is absent, "" is returned. A null path throws, is logged and also gives
            // "".
            int pos = sJARPath.indexOf(BaseConstants.I4W_INSTANCES_DIR);
            if (-1 == pos)
            {
                return "";
            }
            
            sI3Root = sJARPath.substring(0, pos);
        }
        catch (Exception ex)
        {
            ErrorDB.error("Can't find I3 path", ex);
        }
        return sI3Root;
    }



    /**
     * Return the i3/i4web instance identifier from the filter's JAR location.
     * 
     * @param sJARPath
     * @return
     */
    public static String getInstanceIdFromFilterPath(String sJARPath)
    {
        String sInstanceId = "";
        int pos1 = -1;
        try
        { 
            pos1 = sJARPath.indexOf(BaseConstants.I4W_INSTANCES_DIR);
            if (-1 == pos1)
            {
                return "";
            }
            
            // The id is the path segment right after the instances directory name, up to the next
            // separator. If no separator follows, substring throws and "" is returned after
            // logging.
            pos1 += BaseConstants.I4W_INSTANCES_DIR.length();
            int pos2 = sJARPath.indexOf(File.separatorChar, pos1);
            sInstanceId = sJARPath.substring(pos1, pos2);
        }
        catch (Exception ex)
        {
            ErrorDB.error("Can't find instance name", ex);
        }
        return sInstanceId;
    }
}
