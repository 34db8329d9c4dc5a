/*
 * Static registry shared by the messaging classes. It holds per-user Handlers, per-user queues of
 * received packets, the main-thread Handler and the logged-in user's credentials. initData must
 * run before the other methods. After clearData, the handler methods and setMyInfo throw,
 * getMyInfo returns null, and the packet methods do nothing or return null until initData runs
 * again.
 */
package com.zalrorix.rdbase.message;

import android.os.Handler;

import com.zalrorix.rdbase.message.contact.MyInfo;
import com.zalrorix.rdbase.message.packet.InPacket;

import java.util.Hashtable;
import java.util.Vector;

public class GlobalData {

	// Handler(hash)
	private static Hashtable<String, Handler> m_hashHandler = null;
	// 数据包(hash)
	private static Hashtable<String, Vector<InPacket>> m_hashPacket = null;
	// Handler(主线程)
	private static Handler m_MainHandler = null;

	// 我的信息
	private static MyInfo m_MyInfo = null;

	public static void initData() {
		// Handler(hash)
		m_hashHandler = new Hashtable<String, Handler>();
		// 数据包(hash)
		m_hashPacket = new Hashtable<String, Vector<InPacket>>();
		// 我的信息
		m_MyInfo = new MyInfo();
	}

	public static void clearData() {
		if (m_hashHandler != null) {
			// 清空Handler
			m_hashHandler.clear();
		}
		if (m_hashPacket != null) {
			// 清空数据包
			m_hashPacket.clear();
		}
		m_hashHandler = null;
		m_hashPacket = null;
		// The main-thread Handler is not reset here and survives clearData.
		m_MyInfo = null;
	}

	//
	// Handler(hash)相关
	//

	public static Handler getHandler(String strUserID) {
		// Hashtable rejects null keys, so a null user id throws here and in addHandler and
		// delHandler.
		return m_hashHandler.get(strUserID);
	}

	public static void addHandler(String strUserID, Handler handler) {
		m_hashHandler.put(strUserID, handler);
	}

	public static void delHandler(String strUserID) {
		m_hashHandler.remove(strUserID);
	}

	//
	// Handler(主线程)相关
	//

	public static void setMainHandler(Handler handler) {
		m_MainHandler = handler;
	}

	public static Handler getMainHandler() {
		return m_MainHandler;
	}

	//
	// 数据包(hash)相关
	//

	public static void addPacket(InPacket inPacket) {

		String strUID = inPacket.getUID();
		if (strUID == null || strUID.equals("")) {
			return;
		}

		Vector<InPacket> vectPacket = null;

		try {
			vectPacket = m_hashPacket.get(strUID);
		} catch (Exception e) {
		}

		// A packet is queued only if addPacketUser registered its user id first; otherwise it is
		// discarded.
		if (vectPacket != null) {
			vectPacket.add(inPacket);
		}
	}

	public static Vector<InPacket> getPacket(String strUID) {

		Vector<InPacket> vectPacket = null;

		try {
			vectPacket = m_hashPacket.get(strUID);
		} catch (Exception e) {
		}

		return vectPacket;
	}

	public static void addPacketUser(String strUID) {
		try {
			// Registering a user again replaces the queue with an empty one, dropping any packets
			// it held.
			m_hashPacket.put(strUID, new Vector<InPacket>());
		} catch (Exception e) {
		}
	}

	//
	// 我的信息
	//

	public static void setMyInfo(String strUserId, String strUserPwd) {
		m_MyInfo.setUserID(strUserId);
		m_MyInfo.setUserPwd(strUserPwd);
	}

	public static MyInfo getMyInfo() {
		return m_MyInfo;
	}

}
