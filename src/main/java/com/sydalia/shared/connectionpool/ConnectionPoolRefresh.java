/*
 * Answers a server request by writing a rowsets XML wrapper to the request's output stream,
 * holding an error block whose code is 0. If any step throws, returnError builds a replacement
 * error block that carries the connection pool error code and the stack trace as its description.
 * When the exception has a cause, the block also gets a message parameter. That block is then
 * written, followed by the closing rowsets tag. Any exception raised while writing the error is
 * swallowed, so nothing escapes from the failure path.
 */
package com.sydalia.shared.connectionpool;

import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.retriever.OutputStreamWriter;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.jdom.Element;

/**
 * Answers a connection pool refresh request with a success code
 */
public class ConnectionPoolRefresh implements ServerClassInterface {

	
	@Override
	public void serverClassFunction(ServerClassDataInterface myData) throws CommunicationException {

		OutputStream os = null;
		OutputStreamWriter osWriter = null;
		
		try {
			os = myData.getOutputStream();
			osWriter = new OutputStreamWriter(os);
			osWriter.writeOutput("<rowsets>");

			Element error = new Element("error");
			error.addContent(new Element("code").setText("0"));
			osWriter.writeOutputElement(error);

			osWriter.writeOutput("</rowsets>");
			
		} catch (Exception exp) {
			// The opening tag may already be written, so only the error block and closing tag
			// follow; if the failure came before osWriter was created, nothing is written.
			try {
				Element error = returnError(exp.getMessage(), os, exp);
				if (osWriter != null) {
					osWriter.writeOutputElement(error);
					osWriter.writeOutput("</rowsets>");
				}
			} catch (Exception e) {

			}
		}
		

	}

	
	private Element returnError(String message, OutputStream os,
			Exception exception) {

		// The cause only decides what goes into the parameters block; without a cause the error
		// carries just the code and the description.
		Throwable cause = exception.getCause();
		String desc = null;
		int code = ErrorCodesHolder.CONNECTION_POOL_ERROR_CODE;

		StringWriter sw = new StringWriter();
		PrintWriter print = new PrintWriter(sw);
		// The full stack trace, not only the message, becomes the description, so desc is set
		// before the null check below, which therefore adds it.
		exception.printStackTrace(print);			
		desc = sw.toString();

		Element error = new Element("error");
		String strReturnCode = Integer.toString(code);
		Element codeElem = new Element("code").setText(strReturnCode);
		error.addContent(codeElem);

		if (null != desc) {
			Element errorElement = new Element("description").setText(desc);
			error.addContent(errorElement);
		}

		if (cause != null) {
			// For an SQLException cause the driver's vendor code and message are reported
			// separately and joined in the parameter, e.g. code 1017 gives the value "1017 : "
			// followed by the message.
			if (cause instanceof SQLException) {
				String SQLCode = Integer
						.toString(((SQLException) cause).getErrorCode());
				String SQLMsg = ((SQLException) cause).getMessage();
				error.addContent(new Element("external-code").setText(SQLCode));
				error.addContent(new Element("external-description")
						.setText(SQLMsg));

				Element params = new Element("parameters");
				Element param = new Element("parameter");
				param.setAttribute("name", "message");
				param.setAttribute("value", SQLCode + " : " + SQLMsg);
				params.addContent(param);
				error.addContent(params);
			} else {
				Element params = new Element("parameters");
				Element param = new Element("parameter");
				param.setAttribute("name", "message");
				// Non-SQL causes report the outer exception's message, not the cause's.
				param.setAttribute("value", exception.getMessage());
				params.addContent(param);
				error.addContent(params);
			}
		}
		
		return error;
		
	}


}
