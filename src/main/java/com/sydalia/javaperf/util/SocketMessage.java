package com.sydalia.javaperf.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Usage example:
 * <br>
 * <br><code>SocketMessage message = new SocketMessage("localhost", 11791);
 * <br>String response = message.sendMessageAndClose("How are you?");
 * <br>System.out.println(response);</code>
 * <br>
 */
public class SocketMessage {

	
	private Socket _socket = null;
	private int _portNumber = 8181;
	private String _hostName = "localhost";
	private PrintWriter _out;
	
	/**
	 * Constructor requires host name and port number.
	 * @param hostName
	 * @param portNumber
	 * @throws java.io.IOException
	 */
	public SocketMessage(String hostName, int portNumber) throws java.io.IOException {
		this._hostName = hostName;
		this._portNumber = portNumber;
		// The connection is opened in the constructor, so an unreachable host fails here with
		// IOException.
		_socket = new Socket(_hostName, _portNumber);
	}
	
	/**
	 * Non-blocking send.  Does not close output stream.
	 * @param message
	 * @throws java.io.IOException
	 */
	public void sendMessage(String message) throws java.io.IOException {
		if (_out == null) {
			// Auto-flush is on, so each println is sent immediately.
			_out = new PrintWriter(_socket.getOutputStream(), true);
		}
		_out.println(message);
	}

	/**
	 * Blocking send.  Closes output stream.  Returns response from server as string.
	 * @param message
	 * @return String response
	 * @throws java.io.IOException
	 */
	public String sendMessageAndClose(String message) throws java.io.IOException {
		StringBuffer response = new StringBuffer();
		PrintWriter out = new PrintWriter(_socket.getOutputStream(),true);
		try {
			out.println(message);
			// Reads until the server closes its side; a server that keeps the connection open
			// blocks this call.
			return toString(_socket.getInputStream());
		} finally {
			// Closing the writer and socket here means this instance cannot send again afterwards.
			out.close();
			_socket.close();
		}
	}
	
	/**
	 * Closes the internal resources.
	 */
	public void cleanup() {
		if (_out != null) {
			_out.close();
		}
		try {
			if (_socket != null) {
				_socket.close();
			}
		} catch (java.io.IOException ioe) {
			System.err.println("SocketMessage: Unable to close socket.");
		}
	}

	/**
	 * Read the text from the given input stream and return a string.
	 * @param in
	 * @return String text from the given input stream
	 */
	protected String toString(InputStream in) throws java.io.IOException {
		StringBuffer response = new StringBuffer();
		BufferedReader reader = null;
		String line;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			line = reader.readLine();
			while (line != null) {
				// Lines are joined without their line breaks, so "a\nb" comes back as "ab".
				response.append(line);
				line = reader.readLine();
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (java.io.IOException ioe) {
					System.err.println("SocketMessage: Error closing input : " + ioe.getMessage());
				}
			}
		}
		return response.toString();
	}

	public static void main(String args[]) {
        if (args.length < 1) {
            System.out.println("Usage: java SocketMessage <message>");
            System.exit(0);
		}

		String msg = args[0];
		
		try {
			SocketMessage message = new SocketMessage("localhost", 20761);
			System.err.println(message.sendMessageAndClose(msg));
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
