package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.Env;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class is a singletone that holds all the error description
 * it is a a cross layer class, it knows error messages from the resource file.
 * however it also knows errors which are "internal" and doesn't exists in
 * the resource file
 */
public class ErrorManager {
	/** singletone instance */
	private static ErrorManager em = null;

	/** Holds the mapping between the message codes and the description */
	private Map messages = new HashMap();

	/** Holds the message code and an error block for each message */
	private Map errorBlocks = new HashMap();

	/**
	 * The ErrorManager is a singletone, so we have to get the reference
	 * to it with this call.
	 *
	 * @return The Error Manager singletone.
	 */
	public static ErrorManager getInstance() {
		// Not synchronized, so concurrent first calls may each parse the resource file.
		if (em == null) {
			em = new ErrorManager();
		}

		return em;
	}

	/**
	 * private constructor.
	 */
	private ErrorManager() {
		// Get the full path for the resource file.
		BufferedReader br = null;
		String resourceFileName = Env.get("ivp-resource-file","infra/logger/resources/include/insight/psis_msg_resource.ini");

		try {
			br = new BufferedReader(new FileReader(resourceFileName));
			String line;
			String resId = null;    // id of the resource we're reading

			// main loop: reads all lines, where the '#" means a comment.
			while ((line = br.readLine()) != null) {
				// Numeric keys become ErrorBlocks, other keys become plain messages. "param=" and
				// continuation lines attach to the most recent key. If that key was non-numeric,
				// no ErrorBlock exists for it and the lookup returns null.
				if (line.length() > 0) {
					// Emptiness is tested before trimming, so a whitespace-only line is trimmed to
					// "" and then treated as a continuation line.
					line = line.trim();

					// check for a key = value line. If the key is a number,
					// then it's an error codem and we should create an ErrorBlock
					// if the value is a string, it should be a message identifier and
					// should be inserted to the messages Map..
					if ((line.indexOf('=') >= 0) && (line.startsWith("param=") == false)) {
						resId = line.substring(0, line.indexOf('=')).trim();
						String msg = line.substring(line.indexOf('=') +1).trim();
						if (StringUtils.isNumeric(resId)) {
							errorBlocks.put(resId, new ErrorBlock(resId, msg, new String[0]));
						} else {
							messages.put(resId, msg);
						}
					} else if (line.startsWith("param=")) {
						// this line starts with 'param=' -
						// this means we should parse the params from it and set them in the parameter set.
						if (resId != null) {
        					// if we got the key, parse the params to the last error block.
							ErrorBlock eb = (ErrorBlock)errorBlocks.get(resId);

							// get the param tokenizer and initialize the number of tokens.
							StringTokenizer st = new StringTokenizer(line.substring(line.indexOf('=')+1), ",");
							// Params are comma-separated and empty tokens are skipped, so "a,,b"
							// yields two params.
							String[] params = new String[st.countTokens()];

							// read the tokens to the correct locations.
							for (int i=0; i < params.length && st.hasMoreTokens(); ++i) {
								params[i] = st.nextToken();
							}

							// set the resource params
							eb.setMsgParams(params);
						}
					} else if (line.startsWith("#") == false) {
						// multi-line message description, -
						//  concat next line to the MsgDesc property of the last message found
						if (resId != null) {
							ErrorBlock eb = (ErrorBlock)errorBlocks.get(resId);
							if (eb != null) {
								eb.setMsgDesc( eb.getMsgDesc() + ErrorBlock.getCR() + line);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// illegal file. message to log
			PsiLog.logWarning( new PsiLogMsg("3010014",new String[]{resourceFileName}));
		}

		if (br != null) {
			GeneralUtil.safeClose(br);
		}
	}

	public String getMessage(String resId) {
		String message = (String)messages.get(resId);
		if (message != null)
			return message;
		else
			return "Internal IVP Error";
	}

	/**
	 * Unknown codes get a fresh block with code "1" and no params. Known codes return the shared
	 * block, so values set on it are seen by every later caller.
	 */
	public ErrorBlock getErrorBlock(String resId) {
		ErrorBlock errBlock = (ErrorBlock)errorBlocks.get(resId);
		if (errBlock != null)
			return errBlock;
		else
			return new ErrorBlock("1","Internal IVP Error", new String[0]);
	}

	public static void main(String args[]) {

	}
}
