package com.zalrorix.rdbase.message.packet;

/**
 * 发送的数据包: one line written to the message server, with the fields of a received one.
 */
public class OutPacket extends InPacket {
}
