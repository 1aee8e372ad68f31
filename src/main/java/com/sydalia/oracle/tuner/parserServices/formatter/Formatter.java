package com.sydalia.oracle.tuner.parserServices.formatter;

import com.sydalia.db.tuner.DmlValidator;
import com.sydalia.db.tuner.ExplainConsts;
import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerCountInputBinds;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.Parser;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.util.RegistryManager;
import com.sydalia.oracle.tuner.util.TunerException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.shared.connectionpool.ConnectionManager;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Formats SQL text for display and always masks a clear-text password first.
 */
public final class Formatter {
	// splits a statement text into whitespace-separated tokens when looking for a clear-text password
	private static Pattern whiteSpacesPattern = Pattern.compile("\\s");
	public static final String IDENTIFIED = "IDENTIFIED";
	private boolean m_statusOk = false;
	/**
	 * Tri-state cache: -1 unread, 0 formatting on, 1 off. The registry is read once per instance,
	 * and a read failure means formatting stays on.
	 */
	private int m_disableFormatting = -1;
	
	private static final String HEADER_LINE = "=====================================";
	private int m_bindsCnt = 0;
	private PrintStream m_out = System.out;; 
	
	public String doFormat(String txt) {
		// Masking runs before the disable check, so even unformatted output never shows the
		// password.
		txt = hideClearTextPassword(txt);
		
		if (m_disableFormatting < 0) {
			try {
				boolean disableFormatting = RegistryManager.getInstance().disableFormatting();
				if (disableFormatting) {
					m_disableFormatting = 1 ;
				} else {
					m_disableFormatting = 0 ;
				}
			} catch (TunerException te) {
				m_disableFormatting = 0 ;
			}
		}
		
		if (m_disableFormatting == 1) {
			return txt;
		}
		
		// Reset per call so getBindCnt reflects only this statement; it stays 0 if parsing is
		// skipped or fails.
		m_bindsCnt = 0;
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Formatt the text: " + txt);
		String r = null;
		
		try {
			DmlValidator dv = new DmlValidator(txt);
		
			// Only statements whose action flags include bit 2 are parsed; others come back
			// unchanged but still count as OK.
			if ((dv.getSqlAvailActions() & ExplainConsts.DML_PARSEABLE) == ExplainConsts.DML_PARSEABLE) {
				r = getParsedText(txt);
			} else {
				r = txt;
			}
			m_statusOk = true;
		} catch (ParserException pe) {
			m_statusOk = false;
			r = txt;
		} catch (Exception e) {
			m_statusOk = false;
			r = txt;			
		} catch (Throwable t) {
			m_statusOk = false;
			r = txt;
		}
		
		return r;
	}
	
	public boolean isLastFormatOk() {
		return m_statusOk;
	}	
	
	public int getBindCnt() {
		return m_bindsCnt;
	}
	
	/**
	 * Returns null for null input; otherwise masks the password, then strips whitespace.
	 */
	public static String doUnformat(String statmentText) {
		if (statmentText == null) 
			return null;
		
		return StringManipulation.stripWhiteSpace(Formatter.hideClearTextPassword(statmentText));
	}
	
    /*
     * This function takes an Oracle sql statement text
     * as an input and checks to see if there is any clear-text passwords
     * If there are any, it would hide them.
     * 
     * The input parameter: a text
     * 
     * The function returns a string with hidden clear-text passwords in it.
     * If the input parameter doesn't contain a clear-text password,
     * the function returns the reference to the input parameter.   
     * 
     * 
     * For example, if the input is
     *      create user dbuser identified by secret …
     * the output should be
     * 		create user dbuser identified by ? …
     * 
     * 
     */
    public static String hideClearTextPassword(String statmentText) {
        if (statmentText == null) {
        	return statmentText;
        }
        
        try {
            // The whole text is split with no limit, so an IDENTIFIED anywhere in it is seen.
            // Consecutive whitespace yields empty tokens, which the loops skip.
            String[] statmentTokens = whiteSpacesPattern.split(statmentText, -1);
            
            int identifiedOffset = 0;
            final int searchedTokenLen = IDENTIFIED.length();
            
            // a loop that finds the offset of the 'identified' token
            // the loop compares the length of the token first and only then its full text
            for(int ii = 0; ii < statmentTokens.length; ii++) {
                if(     statmentTokens[ii].length() == searchedTokenLen &&
                        statmentTokens[ii].toUpperCase(Locale.ENGLISH).equals(IDENTIFIED)) {
                    
                    identifiedOffset = ii;
                    break;
                }
            }
            
            // no 'identified' token was found (or it is the very first token),
            // or it is the last token so nothing can follow it
            if( identifiedOffset == 0 || identifiedOffset > statmentTokens.length - 2) {
                return statmentText;
            }
 
            // we skip all the white-space tokens until we get a non-empty token.
            int nextTokenOffset = getNextTokenOffset(statmentTokens, identifiedOffset + 1);
            
            // check that the next token after the 'identified' is 'by'.
            // if it isn't then this means that only the keyword 'identified' is used, so there isn't any password in clear-text
            if( !statmentTokens[nextTokenOffset].equalsIgnoreCase("by")) {
                return statmentText;
            }
            
            // find the next token, which should contain the password in clear-text 
            int passwordTokenOffset = getNextTokenOffset(statmentTokens, nextTokenOffset + 1);
            
            // from here on we know for sure that we found a password clear-text in the input text
            // a new text output is now being built....
            StringBuilder statmentTextOutBuilder = new StringBuilder();
            
            // append all the tokens until the start of the password's token
            for(int ii = 0; ii < passwordTokenOffset; ii++) {
                if(statmentTokens[ii].length() > 0) {
                    statmentTextOutBuilder.append(statmentTokens[ii]).append(" ");
                }
            }
                        
            // concat '?' instead of the password
            statmentTextOutBuilder.append("?");
            
            // check if the token that follows the password token is "replace"
            nextTokenOffset = getNextTokenOffset(statmentTokens, passwordTokenOffset + 1);
            if( statmentTokens[nextTokenOffset].equalsIgnoreCase("replace") ) {
            	// concat the 'replace' keyword + ?
            	statmentTextOutBuilder.append(" ").append(statmentTokens[nextTokenOffset]).append(" ?");
            	
            	// set the password token to be the one that follows the 'replace' keyword
            	passwordTokenOffset = getNextTokenOffset(statmentTokens, nextTokenOffset + 1);
            }
            
            // concat the rest of the tokens until the end of the input text
            for(int ii = passwordTokenOffset + 1; ii < statmentTokens.length; ii++) {
                if(statmentTokens[ii].length() > 0) {
                    statmentTextOutBuilder.append(" ").append(statmentTokens[ii]);
                }
            }
            
            return statmentTextOutBuilder.toString();
        } catch(Throwable t) {
            // if there was any unexpected exception while trying to hide the password... return the original text to avoid functionality failure
            return statmentText;
        }
    }

    /*****************************
     * Returns the offset of the next non-empty token starting from the fromOffset offset
     ****************************/
    private static int getNextTokenOffset(String[] statmentTokens, int fromOffset) {
        int ret = fromOffset;
        
        while(ret < statmentTokens.length && statmentTokens[ret].length() == 0) {
            ret++;
        }
        
        if( ret < statmentTokens.length ) {
            return ret;
        }
       
        // this means that there isn't a non-empty token after the specified offset, so return the last one
        return statmentTokens.length - 1;
    }
    
    public void setOutputStream(PrintStream out) {
    	m_out = out;
    }
    
	private String getParsedText(String statementText) throws ParserException{
		Parser p;
		ParserObject o;
		
		try {
			// Logging is muted during parsing and always unmuted in finally, even when parsing
			// fails.
			TunerLoggerManager.getInstance().setMuteOn();
			p = new Parser(statementText);
			o = p.parseStatement().getParsedObject();
		} catch (TimeOutParserException e) {
			throw new ParserException("Statement's text parse failed (Time-out)", e);
		} catch (Exception e) {
			throw new ParserException("Statement's text parse failed.", e);
		} finally {
			TunerLoggerManager.getInstance().setMuteOff();
		}
		
		ModelScan s = new ModelScan();
		s.setTextOptions(p.getFormatData(), true, false);
		
		// One scanner is registered as both start and end scanner to count input binds during the
		// scan.
		ScannerCountInputBinds binds = new ScannerCountInputBinds();
		s.addStartScanner(binds);
		s.addEndScanner(binds);
		
		s.scan(o);

		m_bindsCnt = binds.getBindsCnt();
		
		// The scan writes its formatting into the parser's format data, which is then read back as
		// text.
		String parsed = p.getFormatData().getFormattedText();

		return parsed;
	}

	/**
	 * Batch tool: with the argument "update" it rewrites stored texts with masked passwords;
	 * otherwise it only reports them.
	 */
	public static void main(String[] args) throws Exception {
		int hideExceptions = 0;
		int recommitEvery = 100;
		int totalPwProtsFound = 0;
		
		boolean isUpdateMode = false;
		if (args.length == 1) {
			isUpdateMode = args[0].equalsIgnoreCase("update");
		}
		
		ConnectionManager cm = ConnectionManager.getInstance();
		Connection updConn = null;
		PreparedStatement updPstmt = null;
		if (isUpdateMode) {
			updConn = cm.getConnection("pw");
			updConn.setAutoCommit(false);
		    String updSql = "update PW_ORST_STATEMENTS set ORST_TEXT_VARCHAR = ?, ORST_TEXT = ? where ORST_SHV = ?";
		    updPstmt = updConn.prepareStatement(updSql);
		}
		
		Connection conn = cm.getConnection("pw");
		Statement stmt = conn.createStatement();
	    // The filter uses the constant IDENTIFIED, not input values, so concatenation is used
	    // here.
	    String sql = "select ORST_SHV, ORST_TEXT from PW_ORST_STATEMENTS where upper(ORST_TEXT_VARCHAR) like '%" + IDENTIFIED + "%'"; 
	    ResultSet rs = stmt.executeQuery(sql);
	  
	    int cnt = 0;
	    String fullSql, shv, checkSql;
	    while (rs.next()) {
	    	shv = rs.getString(1);
	    	fullSql = rs.getString(2);
	    	cnt++;
	    	
	    	try {
	    		checkSql = hideClearTextPassword(fullSql);
	    		// a different reference means a password was hidden
	    		if(checkSql != fullSql) {
	    			totalPwProtsFound++;
	    			if (isUpdateMode) {
		    			updPstmt.setString(1, checkSql);
		    			updPstmt.setString(2, checkSql);
		    			updPstmt.setString(3, shv);
		    			
		    			updPstmt.addBatch();	    				
	    			} else {
	    				System.out.println("Password found for SHV: " + shv + "  Original Text: " + fullSql + ".  Hidden Text: " + checkSql);
	    			}
	    		}
	    	} catch (Exception e) {
	    		hideExceptions++;
	    		System.out.println("Hide Exception for SHV: " + shv + "  TEXT: " + fullSql);
	    		e.printStackTrace();
	    	}
	    	
	    	// Also true while the count is 0, so it prints and runs an empty batch until the first
	    	// hit. A row that is not a hit leaves an exact multiple unchanged, so the same batch
	    	// point repeats on every following row until the count moves.
	    	if (totalPwProtsFound % recommitEvery == 0) {
	    		System.out.println("Passwords found: " + totalPwProtsFound);
	    		if (isUpdateMode) {
			    	updPstmt.executeBatch();
			    	updConn.commit();
	    		}
	    	}
	    }
	    
	    if (isUpdateMode) {
			//final batch
	    	if (totalPwProtsFound % recommitEvery > 0) {
	    		updPstmt.executeBatch();
		    	updConn.commit();
	    	}
			updPstmt.close();
			cm.freeConnection(updConn);
	    	
	    	System.out.println("\nTotal rows fetched: " + cnt + "\nPasswords Were Hidden: " + totalPwProtsFound);	    	
	    } else {
	    	System.out.println("\nTotal rows fetched: " + cnt + "\nHide Exceptions: " + hideExceptions + "\nPasswords to be hidden: " + totalPwProtsFound);
	    }
	    
	    rs.close();
	    stmt.close();
	    cm.freeConnection(conn);
	}  
}
