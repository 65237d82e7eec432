package com.ibm.ad.db.createdb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a process' output to its end in a thread of its own, so that the process never blocks on a full pipe.
 */
public class StreamConsumer extends Thread {

	private static final Logger L = LoggerFactory.getLogger(StreamConsumer.class);

	private final InputStream in;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public StreamConsumer(InputStream in) {
		this.in = in;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			in.transferTo(out);
		} catch (IOException e) {
			L.error("Exception when reading the process output: " + e);
		}
	}

	/**
	 * Waits until the stream has been read to its end.
	 * @return all that was read
	 */
	public String getOutput() {
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return out.toString(Charset.defaultCharset());
	}
}
