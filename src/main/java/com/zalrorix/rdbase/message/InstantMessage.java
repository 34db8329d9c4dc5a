/*
 * Runs the client side of a socket messaging session. It owns a CommThread connected to the
 * configured host on port 9088, plus a Handler that treats what 1 as an InPacket to handle and
 * what 2 as an OutPacket to send. Login replies and text or picture messages are reported through
 * GetMessageInfo. Message packets are also queued in GlobalData and announced to any Handler
 * registered for their user id. Construction calls GlobalData.initData, so registrations made
 * there earlier are discarded.
 */
package com.zalrorix.rdbase.message;

import android.os.Handler;
import android.os.Message;

import com.zalrorix.rdbase.message.comm.CommThread;
import com.zalrorix.rdbase.message.packet.InPacket;
import com.zalrorix.rdbase.message.packet.OutPacket;
import com.zalrorix.rdbase.message.util.Base64;

import java.util.Vector;

public class InstantMessage {

	// 我的用户名
	private String mUserName = "";
	// 我的密码
	private String mPassWord = "";

	// 接口
	private GetMessageInfo mGMI = null;

	// Handler
	private Handler gHandler = null;

	// Message Vector
	private Vector<String[]> messages = new Vector<String[]>(3);

	// 通信线程；服务器地址由系统属性 raindrop.im.host 设定，默认本机
	private final String SERVER_IP = System.getProperty("raindrop.im.host", "127.0.0.1");
	private final int SERVER_PORT = 9088;
	private CommThread gCommThread = null;

	/**
	 * 构造函数
	 * 
	 * @param myGMI
	 */
	public InstantMessage(GetMessageInfo myGMI) {
		mGMI = myGMI;
		initMessage();
	}

	/**
	 * 使消息可以工作
	 */
	private void initMessage() {
		GlobalData.initData();
		// new Handler() binds to the constructing thread's Looper, so this object must be created
		// on a thread that has one. All packet handling then runs on that thread.
		gHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					handleRecvPacket((InPacket) msg.obj);
				} else if (msg.what == 2) {
					handleSendPacket((OutPacket) msg.obj);
				}
			}
		};
		GlobalData.setMainHandler(gHandler);
	}

	/**
	 * 登录通信
	 * 
	 * @param strUID
	 * @param strPWD
	 */
	public void LoginIn(String strUID, String strPWD) {
		// Unlike connectIM, this also records the credentials in GlobalData before connecting.
		GlobalData.setMyInfo(strUID, strPWD);
		startComm(strUID, strPWD);
	}

	/**
	 * 即时通讯连接
	 * 
	 * @param strUID
	 * @param strPWD
	 */
	public void connectIM(String strUID, String strPWD) {
		startComm(strUID, strPWD);
	}

	/**
	 * 是否连接到即时通讯
	 * 
	 * @return
	 */
	public boolean isConnectIM() {
		// True only while a comm thread exists and is still running.
		return (gCommThread == null || !gCommThread.isAlive()) ? false : true;
	}

	/**
	 * 断开即时通讯连接
	 */
	public void leaveIM() {
		stopComm();
	}

	// 处理发送消息
	private void handleSendPacket(OutPacket outPacket) {
		// Base64编码处理
		outPacket.setCnt(Base64.encode(outPacket.getCnt()));

		if (null != gCommThread) {
			// 增加到待发送列表
			gCommThread.send(outPacket);
		}
	}

	// 处理接收消息
	private void handleRecvPacket(InPacket inPacket) {
		if (inPacket.getCmd().equals("Login")) {
			// An error code of exactly "0" is reported as "yes"; any other code is reported as
			// "no".
			if (!inPacket.getErr().equals("0")) {
				// 接口
				mGMI.getMessageInfo_Login("no");
			} else {
				// 接口
				mGMI.getMessageInfo_Login("yes");
			}
		} else if (inPacket.getCmd().equals("Message")) {
			if (inPacket.getType().equals("M")) {
				String strUID = inPacket.getUID();
				if (!strUID.equals("")) {
					// The shared messages vector is cleared first, so the callback always gets a
					// one-element vector that the next message empties. The element holds the
					// decoded content with carriage returns removed and an empty image URL.
					try {
						// 接口
						messages.clear();
						inPacket.setCnt(Base64.decode(inPacket.getCnt()));
						inPacket.setCnt(inPacket.getCnt().replace("\r", ""));
						String messageinfo[] = { inPacket.getCnt().replace(
								"\r", ""), "" };
						messages.add(messageinfo);
						mGMI.getMessageInfo_GetMessage(messages);
					} catch (Exception e) {
						// A message that can't be decoded or handed on is neither stored nor
						// forwarded.
						e.printStackTrace();
						return;
					}

					// The per-user Handler gets a what 1 message with no payload; the packet
					// itself is reachable only through GlobalData.getPacket.
					GlobalData.addPacket(inPacket);
					Handler handler = GlobalData.getHandler(strUID);
					if (handler != null) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			}
		} else if (inPacket.getCmd().equals("Picture")) {
			if (inPacket.getType().equals("M")) {
				String strUID = inPacket.getUID();
				if (!strUID.equals("")) {
					try {
						// 接口
						messages.clear();
						inPacket.setCnt(Base64.decode(inPacket.getCnt()));
						inPacket.setCnt(inPacket.getCnt().replace("\r", ""));
						// Same as the text path, except that the second element carries the
						// packet's picture URL.
						String messageinfo[] = {
								inPacket.getCnt().replace("\r", ""),
								inPacket.getUrl() };
						messages.add(messageinfo);
						mGMI.getMessageInfo_GetMessage(messages);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					GlobalData.addPacket(inPacket);
					Handler handler = GlobalData.getHandler(strUID);
					if (handler != null) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	// 开始通信
	private void startComm(String strUID, String strPWD) {
		// A thread already running is stopped before the new one starts.
		stopComm();
		try {
			gCommThread = new CommThread(gHandler, SERVER_IP, SERVER_PORT,
					strUID, strPWD);
			// If construction or start throws, the error is swallowed and isConnectIM then reports
			// false.
			gCommThread.start();
		} catch (Exception e) {
		}
	}

	// 停止通信
	private void stopComm() {
		if (gCommThread != null) {
			try {
				// The thread is given up to about 600 ms to stop, then interrupted, and the
				// reference is dropped.
				gCommThread.setStop();
				int nTimeCount = 0;
				while (gCommThread.isAlive()) {
					Thread.sleep(200);
					nTimeCount++;
					if (nTimeCount > 2) {
						break;
					}
				}
				gCommThread.interrupt();
			} catch (Exception e) {
			}
			gCommThread = null;
		}
	}

}
