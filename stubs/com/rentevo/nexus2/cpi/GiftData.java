/*
 * Stand-in for the offerwall SDK's session data: the values that connect and the session calls
 * collect.
 */
package com.rentevo.nexus2.cpi;

public class GiftData {
	public static String uuid;
	public static String mdn;
	public static String udid;
	public static String macAdd;
	public static String carriorCode;
	public static String platform;
	public static String locale;
	public static String gmt;
	public static long startTime;
	public static long playTime;
	public static String model;
	public static String packageName;
	public static int gid;
	public static byte saleCode;
	public static byte marketCode;
	public static String appVersion;
}
