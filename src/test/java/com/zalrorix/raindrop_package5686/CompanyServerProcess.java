package com.zalrorix.raindrop_package5686;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the company server stand-in (`java stubs/CompanyServer.java`) on the ports the app's
 * settings name, 127.0.0.1 only, and reads what it prints: READY, and the verification codes
 * it stands in the text message for.
 */
public class CompanyServerProcess {

	private final Process process;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final CountDownLatch ready = new CountDownLatch(1);

	public CompanyServerProcess() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// Merging stderr lets one reader drain both streams, so the process never stalls on a full
		// pipe.
		process = new ProcessBuilder(java, "stubs/CompanyServer.java").redirectErrorStream(true).start();
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						if (line.startsWith("READY")) {
							ready.countDown();
						} else if (line.startsWith("CODE ")) {
							// Lines look like "CODE <number> <code>". A later code for the same
							// number replaces the earlier one.
							String[] parts = line.split(" ");
							synchronized (codes) {
								codes.put(parts[1], parts[2]);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// As a daemon, the reader does not keep the JVM alive after the tests end.
		reader.setDaemon(true);
		reader.start();
		// 60 s leaves time to compile and start the source file. On timeout the process is killed.
		if (!ready.await(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new IllegalStateException("the company server stand-in did not start");
		}
	}

	/** The last verification code the stand-in gave this number, or null. */
	public String codeFor(String number) {
		synchronized (codes) {
			return codes.get(number);
		}
	}

	/** Pushes a message to the number's message connection; returns the HTTP status. */
	public int push(String number, String text, String image) throws Exception {
		// number and image are sent without URL encoding, so they must hold only form-safe
		// characters.
		String body = "number=" + number + "&text=" + URLEncoder.encode(text, "UTF-8")
				+ (image == null ? "" : "&image=" + image);
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18686/push").openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// An error status is returned here rather than thrown.
		int status = conn.getResponseCode();
		conn.disconnect();
		return status;
	}

	public void stop() throws Exception {
		process.destroy();
		// This waits at most 10 s and does not force a kill, so the process may still be running
		// when it returns.
		process.waitFor(10, TimeUnit.SECONDS);
	}
}
