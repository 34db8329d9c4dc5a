package com.zalrorix.rdbase.message.comm;

import android.os.Handler;

import com.zalrorix.rdbase.message.packet.InPacket;
import com.zalrorix.rdbase.message.packet.OutPacket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 通信线程: keeps one socket to the message server.
 * <p>
 * Wire format: one UTF-8 line per packet ending in "\n", six fields separated by a tab in the
 * order cmd, err, type, uid, cnt, url; absent fields are empty. The thread logs in with
 * "Login\t\t\t&lt;uid&gt;\t&lt;pwd&gt;\t" and hands every line read to the handler as message
 * what 1 with the InPacket as obj.
 */
public class CommThread extends Thread {

	private static final String SEPARATOR = "\t";
	private static final int FIELD_COUNT = 6;
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private Handler mHandler = null;
	private String mIP = "";
	private int mPort = 0;
	private String mUID = "";
	private String mPWD = "";

	// Guards mSocket and mWriter between this thread, senders and setStop.
	private final Object mLock = new Object();
	private Socket mSocket = null;
	private Writer mWriter = null;
	private volatile boolean isStop = false;

	public CommThread(Handler handler, String ip, int port, String uid,
			String pwd) {
		mHandler = handler;
		mIP = ip;
		mPort = port;
		mUID = uid;
		mPWD = pwd;
	}

	@Override
	public void run() {
		try {
			Socket socket = new Socket();
			// isStop is checked under the lock before the socket is published. A setStop that runs
			// before this point therefore leaves no socket open.
			synchronized (mLock) {
				if (isStop) {
					return;
				}
				mSocket = socket;
			}
			// connect runs outside the lock, so setStop can close the socket during connect and
			// make it throw.
			socket.connect(new InetSocketAddress(mIP, mPort), CONNECT_TIMEOUT);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"));
			// The writer exists only after connect, so any send before that is dropped.
			synchronized (mLock) {
				mWriter = new BufferedWriter(new OutputStreamWriter(
						socket.getOutputStream(), "UTF-8"));
			}

			// 登录: the password travels as cnt
			OutPacket login = new OutPacket();
			login.setCmd("Login");
			login.setUID(mUID);
			login.setCnt(mPWD);
			// The login line is the first line written, before anything is read.
			send(login);

			String line;
			while (!isStop && (line = reader.readLine()) != null) {
				// Blank lines produce no packet.
				if (line.length() == 0) {
					continue;
				}
				// The handler delivers the packet on its own looper, not on this thread.
				mHandler.obtainMessage(1, toInPacket(line)).sendToTarget();
			}
		} catch (IOException e) {
			// Closing the socket in setStop also lands here; only other failures are printed.
			if (!isStop) {
				e.printStackTrace();
			}
		} finally {
			// Every exit, including the early return and a stop, closes the socket and drops the
			// writer.
			close();
		}
	}

	/**
	 * 发送一个数据包; nothing happens while not connected.
	 */
	public void send(OutPacket packet) {
		StringBuilder sb = new StringBuilder();
		// Fields must not contain a tab or line break, because each packet has to stay one line of
		// six columns.
		sb.append(packet.getCmd()).append(SEPARATOR);
		sb.append(packet.getErr()).append(SEPARATOR);
		sb.append(packet.getType()).append(SEPARATOR);
		sb.append(packet.getUID()).append(SEPARATOR);
		sb.append(packet.getCnt()).append(SEPARATOR);
		sb.append(packet.getUrl()).append("\n");
		// Writing under the lock keeps lines from different senders whole and keeps close from
		// running mid-write.
		synchronized (mLock) {
			if (mWriter == null) {
				return;
			}
			try {
				mWriter.write(sb.toString());
				mWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止通信: ends the read loop and closes the socket.
	 */
	public void setStop() {
		isStop = true;
		// Closing the socket unblocks readLine, which then throws into run's catch.
		close();
	}

	private void close() {
		synchronized (mLock) {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Once this is null, later sends are silently dropped.
			mWriter = null;
		}
	}

	// A line with fewer fields leaves the rest empty.
	private static InPacket toInPacket(String line) {
		// A limit of -1 keeps trailing empty fields. "a\tb" gives cmd a and err b with the rest
		// empty, and columns past the sixth are ignored.
		String[] parts = line.split(SEPARATOR, -1);
		String[] fields = new String[FIELD_COUNT];
		for (int i = 0; i < FIELD_COUNT; i++) {
			fields[i] = i < parts.length ? parts[i] : "";
		}
		InPacket packet = new InPacket();
		packet.setCmd(fields[0]);
		packet.setErr(fields[1]);
		packet.setType(fields[2]);
		packet.setUID(fields[3]);
		packet.setCnt(fields[4]);
		packet.setUrl(fields[5]);
		return packet;
	}
}
