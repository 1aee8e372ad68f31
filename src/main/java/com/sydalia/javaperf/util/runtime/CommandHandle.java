/*
 * Joins a started process to a CommandContext using three daemon pump threads, one each for
 * stdout, stderr and stdin, plus a ProcessThread that waits for the process. When the process
 * ends, ProcessThread waits for the stdout and stderr pumps to finish and closes their sources and
 * the stdin pump's source. Only then does it set exited and wake callers of waitForExit. The same
 * exited flag ends the pump loops.
 */
package com.sydalia.javaperf.util.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommandHandle {

	CommandHandle(Command command, Process process,
			CommandContext commandContext) throws IOException {

		this.process = process;
		this.commandContext = commandContext;

		outHandlerThread = new StreamHandlerThread(process.getInputStream(),
				commandContext.getOut(), "out");
		outHandlerThread.start();

		errHandlerThread = new StreamHandlerThread(process.getErrorStream(),
				commandContext.getErr(), "err");
		errHandlerThread.start();

		inHandlerThread = new StreamHandlerThread(commandContext.getIn(),
				process.getOutputStream(), "in");
		inHandlerThread.start();

		processThread = new ProcessThread(process);
		processThread.start();
	}

	public Process getProcess() {
		return process;
	}

	public CommandContext getCommandContext() {
		return commandContext;
	}

	/**
	 * Blocks like waitForExit after destroy, so the pumps have finished when it returns.
	 */
	public void stop() {
		process.destroy();
		waitForExit();
	}

	/**
	 * An interrupt is swallowed, so this may return before the process has exited.
	 */
	public void waitForExit() {
		try {
			processThread.waitForExit();
		} catch (InterruptedException cause) {
		}
	}

	public void detach() {
	}

	private class ProcessThread extends Thread {

		ProcessThread(Process process) {
			setDaemon(true);
			this.process = process;
		}

		/**
		 * Whether waitFor returns, is interrupted or fails, the same cleanup runs and exited is
		 * set; only an unexpected Throwable is rethrown afterwards.
		 */
		public void run() {
			try {
				process.waitFor();
			} catch (InterruptedException cause) {
				try {
					outHandlerThread.waitForDone();
					outHandlerThread.close();
				} catch (Throwable ignored) {
				}
				try {
					errHandlerThread.waitForDone();
					errHandlerThread.close();
				} catch (Throwable ignored) {
				}
				try {
					inHandlerThread.close();
				} catch (Throwable ignored) {
				}
				synchronized (exitLock) {
					exited = true;
					exitLock.notifyAll();
				}
				return;
			} catch (Throwable e) {
				try {
					outHandlerThread.waitForDone();
					outHandlerThread.close();
				} catch (Throwable ignored) {
				}
				try {
					errHandlerThread.waitForDone();
					errHandlerThread.close();
				} catch (Throwable ignored) {
				}
				try {
					inHandlerThread.close();
				} catch (Throwable ignored) {
				}
				synchronized (exitLock) {
					exited = true;
					exitLock.notifyAll();
				}
				throw e;
			}
			// Output and error are drained before exited is set so waiters see all of it; the
			// stdin pump is not waited for, and only its source is closed.
			try {
				outHandlerThread.waitForDone();
				outHandlerThread.close();
			} catch (Throwable ignored) {
			}
			try {
				errHandlerThread.waitForDone();
				errHandlerThread.close();
			} catch (Throwable ignored) {
			}
			try {
				inHandlerThread.close();
			} catch (Throwable ignored) {
			}
			synchronized (exitLock) {
				exited = true;
				exitLock.notifyAll();
			}
		}

		public void waitForExit() throws InterruptedException {
			if (!exited) {
				synchronized (exitLock) {
					while (!exited)
						exitLock.wait();
				}
			}
		}

		private Process process;
	}

	private class StreamHandlerThread extends Thread {
		StreamHandlerThread(InputStream in, OutputStream out, String name) {
			super(name);
			setDaemon(true);
			this.in = in;
			this.out = out;
		}

		/**
		 * When nothing is available, it blocks on a one-byte read instead of spinning, then reads
		 * at most 256 bytes that available reports. The loop ends on end of stream, on exited, or
		 * on any exception.
		 */
		public void run() {
			byte[] buffer = new byte[256];
			try {
				while (!exited) {
					int available = in.available();
					if (available <= 0) {
						int b = in.read();
						if (b < 0)
							break;
						out.write(b);
						out.flush();
					}
					available = Math.min(in.available(), 256);
					if (available <= 0)
						continue;
					int n = in.read(buffer, 0, available);
					if (n <= 0)
						break;
					out.write(buffer, 0, n);
					out.flush();
				}
			} catch (Throwable unexpected) {
			}
			synchronized (this) {
				done = true;
				notifyAll();
			}
			// Closing the sink passes end of stream on: for the stdin pump it closes the process
			// input, and for the others it closes the context's streams.
			try {
				out.close();
			} catch (Throwable ignored) {
			}
		}

		public void waitForDone() throws InterruptedException {
			if (!done) {
				synchronized (this) {
					while (!done)
						wait();
				}
			}
		}

		public void close() throws IOException {
			in.close();
		}

		private InputStream in;
		private OutputStream out;
		private boolean done;
	}

	private Process process;
	private StreamHandlerThread outHandlerThread;
	private StreamHandlerThread errHandlerThread;
	private StreamHandlerThread inHandlerThread;
	private ProcessThread processThread;
	private CommandContext commandContext;
	private boolean exited;
	private Object exitLock = new Object() {
	};
}
