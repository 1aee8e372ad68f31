/*
 * Runs a serializable Action in a separate JVM and returns its result, or rethrows its failure, in
 * the caller. On the parent side, ActionCommandContext sends a length-prefixed serialized action
 * ahead of the caller's input on the child's stdin. A daemon thread decodes the child's stdout as
 * tagged frames, forwarding out and err frames to the caller's context and keeping the response
 * frame. On the child side, main tags everything printed to System.out and System.err, reads and
 * runs the action, and writes one response frame. execute starts the child, waits for the
 * response, then waits for the process to exit.
 */
package com.sydalia.javaperf.util.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;

public class ActionCommand extends JavaCommand {

	public static void main(String[] arguments) throws Exception {

		DataOutputStream out = new DataOutputStream(System.out);

		// Printing by the action must go through tagged frames, since raw bytes on stdout would
		// break the frame stream the parent decodes.
		System.setOut(new PrintStream(new MultiplexOutputStream(
				MESSAGE_TYPE_OUT, out)));
		System.setErr(new PrintStream(new MultiplexOutputStream(
				MESSAGE_TYPE_ERR, out), true));

		DataInputStream data = new DataInputStream(System.in);
		int length = data.readInt();
		byte[] buffer = new byte[length];
		data.readFully(buffer);
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				buffer));
		Action action = (Action) in.readObject();

		try {
			Object result = action.run();
			// Locking the shared stream keeps the response frame from interleaving with frames
			// written by other threads through the multiplexing streams.
			synchronized (out) {
				buffer = toByteArray(false, result);
				out.writeByte(MESSAGE_TYPE_RESPONSE);
				out.writeInt(buffer.length);
				out.write(buffer);
				out.flush();
			}
		} catch (Throwable cause) {
			synchronized (out) {
				// The trace goes through the replaced System.err, so it reaches the parent as err
				// frames before the response; the lock is reentrant, so the nested writes do not
				// block.
				cause.printStackTrace();
				buffer = toByteArray(true, cause);
				out.writeByte(MESSAGE_TYPE_RESPONSE);
				out.writeInt(buffer.length);
				out.write(buffer);
				out.flush();
			}
		}

		System.out.flush();
		System.err.flush();

		out.close();
		// Exits explicitly so the child ends even if the action left non-daemon threads running.
		System.exit(0);
	}

	/**
	 * Response payload layout read back by waitForAction: an error flag followed by the result or
	 * the throwable.
	 */
	private static byte[] toByteArray(boolean error, Object object)
			throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(buffer);
		out.writeBoolean(error);
		out.writeObject(object);
		out.close();
		return buffer.toByteArray();
	}

	public ActionCommand(Action action) {
		this.action = action;
		// The child JVM runs this class's main.
		setMainClass(ActionCommand.class.getName());
	}

	public Object execute(CommandContext commandContext) throws Exception {
		CommandHandle commandHandle = start(commandContext);
		Object result = waitForAction(commandHandle);
		commandHandle.waitForExit();
		return result;
	}

	public Object waitForAction(CommandHandle commandHandle) throws Exception {
		if (commandHandle == null)
			return null;
		CommandContext commandContext = commandHandle.getCommandContext();
		if (commandContext instanceof ActionCommandContext)
			return ((ActionCommandContext) commandContext).waitForAction();
		return null;
	}

	public CommandHandle start(CommandContext commandContext)
			throws IOException {
		return super.start(new ActionCommandContext(action, commandContext));
	}

	private static class MultiplexOutputStream extends OutputStream {

		MultiplexOutputStream(byte tag, DataOutputStream out) {
			this.tag = tag;
			this.out = out;
		}

		/**
		 * Single-byte frame: tag, true, then the byte; multi-byte frames carry false and an int
		 * length instead, matching what ActionCommandContext.run decodes.
		 */
		public void write(int value) throws IOException {
			synchronized (out) {
				out.writeByte(tag);
				out.writeBoolean(true);
				out.write(value);
			}
		}

		public void write(byte[] bytes) throws IOException {
			if (bytes == null || bytes.length == 0)
				return;
			synchronized (out) {
				out.writeByte(tag);
				out.writeBoolean(false);
				out.writeInt(bytes.length);
				out.write(bytes);
			}
		}

		public void write(byte[] bytes, int offset, int length)
				throws IOException {
			if (bytes == null || bytes.length == 0 || length == 0)
				return;
			byte test = bytes[offset + length - 1];
			synchronized (out) {
				out.writeByte(tag);
				out.writeBoolean(false);
				out.writeInt(length);
				out.write(bytes, offset, length);
			}
		}

		public void flush() throws IOException {
			synchronized (out) {
				out.flush();
			}
		}

		public void close() throws IOException {
			synchronized (out) {
				out.flush();
			}
		}

		private final byte tag;
		private final DataOutputStream out;
	}

	/**
	 * Parent-side context that also decodes the child's stdout. getOut hands CommandHandle a piped
	 * stream, so the child's stdout pumped into it is read back through pipe by run on this daemon
	 * thread, which starts in the constructor.
	 */
	private static class ActionCommandContext extends Thread
			implements
				CommandContext {

		ActionCommandContext(Action action, CommandContext commandContext)
				throws IOException {

			setDaemon(true);

			this.commandContext = commandContext;

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(buffer);
			out.writeObject(action);
			out.close();
			byte[] bytes = buffer.toByteArray();
			// The buffer is reused to build the frame the child's main expects: an int length
			// followed by the serialized action.
			buffer.reset();
			DataOutputStream data = new DataOutputStream(buffer);
			data.writeInt(bytes.length);
			data.write(bytes);
			data.close();

			ByteArrayInputStream in = new ByteArrayInputStream(
					buffer.toByteArray());

			// The child reads the action frame first and then the caller's own input.
			this.in = new SequenceInputStream(in, commandContext.getIn());

			this.out = new PipedOutputStream();
			this.pipe = new PipedInputStream(this.out);

			start();
		}

		public InputStream getIn() throws IOException {
			return in;
		}

		public OutputStream getOut() throws IOException {
			return out;
		}

		public OutputStream getErr() throws IOException {
			return commandContext.getErr();
		}

		/**
		 * Blocks until run has stored a response or ended. An Error or Exception from the action
		 * is rethrown as is; any other Throwable is printed and replaced by a RuntimeException.
		 */
		public Object waitForAction() throws Exception {
			if (!done) {
				synchronized (result) {
					while (!done)
						result.wait();
				}
			}
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(result.toByteArray()));
			boolean error = in.readBoolean();
			if (error) {
				Throwable cause = (Throwable) in.readObject();
				if (cause instanceof Error)
					throw (Error) cause;
				else if (cause instanceof Exception)
					throw (Exception) cause;
				cause.printStackTrace();
				throw new RuntimeException();
			}
			return in.readObject();
		}

		public void run() {
			try {
				DataInputStream data = new DataInputStream(pipe);
				byte[] buffer = new byte[256];
				// Stops after the first response frame; a failed read ends the loop, and in that
				// case waitForAction() fails instead of waiting.
				while (true) {
					int tag = data.readByte();
					if (tag == MESSAGE_TYPE_RESPONSE) {
						int length = data.readInt();
						if (length > buffer.length)
							buffer = new byte[length];
						data.readFully(buffer, 0, length);
						synchronized (result) {
							result.write(buffer, 0, length);
							done = true;
							result.notifyAll();
						}
						break;
					} else if (tag == MESSAGE_TYPE_OUT) {
						boolean one = data.readBoolean();
						if (one) {
							commandContext.getOut().write(data.readByte());
							continue;
						}
						int length = data.readInt();
						if (length > buffer.length)
							buffer = new byte[length];
						data.readFully(buffer, 0, length);
						commandContext.getOut().write(buffer, 0, length);
					} else if (tag == MESSAGE_TYPE_ERR) {
						boolean one = data.readBoolean();
						if (one) {
							commandContext.getErr().write(data.readByte());
							continue;
						}
						int length = data.readInt();
						if (length > buffer.length)
							buffer = new byte[length];
						data.readFully(buffer, 0, length);
						commandContext.getErr().write(buffer, 0, length);
						// Err frames are flushed at once, while out frames are not.
						commandContext.getErr().flush();
					}
				}
			} catch (Throwable cause) {
				cause.printStackTrace();
			} finally {
				synchronized (result) {
					done = true;
					result.notifyAll();
				}
			}
		}

		private CommandContext commandContext;
		private SequenceInputStream in;
		private ByteArrayOutputStream result = new ByteArrayOutputStream();
		private boolean done;
		private PipedOutputStream out;
		private PipedInputStream pipe;
	}

	private Action action;

	private static ObjectOutputStream out;

	/**
	 * Tag values shared by both sides of the frame protocol; the child and the parent must agree
	 * on them.
	 */
	private static final byte MESSAGE_TYPE_OUT = 1;
	private static final byte MESSAGE_TYPE_ERR = 2;
	private static final byte MESSAGE_TYPE_RESPONSE = 0;
}
