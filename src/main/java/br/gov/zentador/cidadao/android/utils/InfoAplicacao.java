/*
 * Static helpers that read facts about the app and the device. getToken builds a hex token from a
 * plate string. getAppName and getAppVersion read the app label and version name through
 * PackageManager and return "" if the lookup fails. getIpAddress returns the device's first
 * non-loopback IPv4 address.
 */
package br.gov.zentador.cidadao.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import b.a.a;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class InfoAplicacao {

	private static String TAG = InfoAplicacao.class.getName();
	
	/**
	 * Passes the plate through a.b, Base64-decodes that result, converts the bytes with
	 * Hash.bytesToHex and keeps at most the first 40 characters. A longer hex string is cut to 40,
	 * and a shorter one is returned unchanged.
	 */
	public static String getToken(String placa) {
		a decoder = new a();
		String tokenSemHash = decoder.b(placa); 
		byte[] decode = Base64.decode(tokenSemHash, Base64.DEFAULT);
		String hexString = Hash.bytesToHex(decode);
		if (hexString.length() > 40) {
			hexString = hexString.substring(0, 40);
		}
		return hexString;
	}
	
	public static String getAppName(Context context) {
		String appName = "";
		PackageManager pkgManager = context.getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pkgManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
			appName = pkgManager.getApplicationLabel(appInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// On a failed lookup the error is logged, and the caller gets the empty string set
			// above.
			Log.e(TAG, e.getMessage(), e);
		}
		return appName;
	}
	
	public static String getAppVersion(Context context) {
		String appVersion = "";
		PackageManager pkgManager = context.getPackageManager();
		PackageInfo pkgInfo;
		try {
			pkgInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
			appVersion = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return appVersion;
	}
	
	/**
	 * Walks the interfaces and their addresses in enumeration order and returns the first IPv4
	 * address that is not loopback. It returns null when no such address exists, and "" when
	 * listing the interfaces throws SocketException.
	 */
	public static String getIpAddress() {
		String ip = "";
		try {
			List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
			if(nilist.size()>0)
			{
				for (NetworkInterface ni: nilist)
				{
					List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
					if(ialist.size()>0)
					{
						for (InetAddress address: ialist){
							if (!address.isLoopbackAddress())
								if((address instanceof Inet4Address))
									return address.getHostAddress();
						}
					}
				}
			}
			// No non-loopback IPv4 address was found
			ip = null;
		} catch (SocketException ex) {}
		return ip;
	}
}
