/*
 * Shared constants for the TCP layer: timing values in milliseconds, key names for passing a
 * request code, sid, cid and data as parameters, an underscore separator, and HEADER_ values
 * grouped in MSB/LSB pairs.
 */
package com.netease.cc.common.tcp;

public class TCPConstants {
	//单位毫秒
	public static final int HEARTBEAT_INTERVAL = 20 * 1000;
	/**
	 * Unlike the heartbeat interval, the reconnect interval and timeout are not final, so other
	 * code can change them at run time.
	 */
	public static long TCP_RECONNECT_INTERVAL = 5 * 1000;
	public static long TCPTIMEOUT = 10 * 1000;
	//参数
	public static final String PARAM_REQUESTCODE = "param_requestCode";
	public static final String PARAM_SID         = "param_sid";
	public static final String PARAM_CID         = "param_cid";
	public static final String PARAM_DATA        = "param_data";

	public static final String SP  = "_";

	public static final int HEADER_WORDMSB = 0x01;
	public static final int HEADER_WORDLSB = 0x00;

	public static final int HEADER_DWORDMSB = 0x03;
	public static final int HEADER_DWORDLSB = 0x02;

	public static final int HEADER_BYTEMSB = 0x05;
	public static final int HEADER_BYTELSB = 0x04;

	public static final int HEADER_EBYTEMSB = 0x0B;
	public static final int HEADER_EBYTELSB = 0x0A;

	public static final int HEADER_EWORDMSB = 0x07;
	public static final int HEADER_EWORDLSB = 0x06;

	public static final int HEADER_EDWORDMSB = 0x09;
	public static final int HEADER_EDWORDLSB = 0x08;

	/**
	 * Evaluates to 0x0C, the bits at positions 2 and 3.
	 */
	public static final int   HEADER_DWORDMASK = (0x03 << 2);
}
