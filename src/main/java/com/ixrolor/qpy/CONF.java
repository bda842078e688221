/*
 * Holds compile-time constants for the qpy package on top of the shared CONF base: a notification
 * flag, storage path segments, the product code, a QR size kept as text, and remote site and
 * update addresses.
 */
package com.ixrolor.qpy;

public class CONF extends com.taldeza.config.CONF{
	public static final int	PY_NOTI_FLAG = 123400;
	
	public static final String BASE_PATH = "com.ixrolor.qpy";
	public static final String DFROM_QPY = "scripts";
	public static final String	SOFT_CODE = "qpy";
	public static final String QR_WH = "250"; // 二维码 width and height 大小
	
	public static final String	QR_APP = "http://portal.example/";
	
	public static final String	SCRIPT_SITE = "http://portal.example/docs/"; // 在线学习网站

	// QPY_GOOGLE Tracker ID
	public static final String GOOGLE_TRACKER_ID = "UA-XXXXXXXX-X";
	
	public static final String UPDATE_URL		 = "http://update.example/muser.php";
}
