package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Map;

/**
 * What the program knows of the machine it runs on: names, operating system,
 * network address, environment variables and the program's own folder.
 */
public class Environment {

	/** environment variables of the process **/
	public static final Map<String, String> e = System.getenv();
	public static final String userName = System.getProperty("user.name", "");
	public static final String osName = System.getProperty("os.name", "");
	public static final String osVersion = System.getProperty("os.version", "");
	public static final String osArchitecture = System.getProperty("os.arch", "");
	public static final String computerName = readComputerName();
	/** hardware address of the first network interface that has one, as hex digits **/
	public static final String macAddress = readMacAddress();

	protected static String[] controlFlags = null;

	public static String[] getControlFlags() {
		return controlFlags;
	}

	public static void setControlFlags(String[] flags) {
		controlFlags = flags;
	}

	/** true when the program runs under a debugger **/
	public static boolean getIsDebug() {
		try {
			for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
				if (argument.startsWith("-agentlib:jdwp") || argument.startsWith("-Xrunjdwp")) {
					return true;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	/** folder that holds the program's classes or jar **/
	public static String getExecuteableDirectory() {
		try {
			File location = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.isDirectory() ? location.getAbsolutePath() : location.getParentFile().getAbsolutePath();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return new File("").getAbsolutePath();
	}

	protected static String readComputerName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception ex) {
			return "";
		}
	}

	protected static String readMacAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				byte[] address = interfaces.nextElement().getHardwareAddress();
				if (address == null || address.length == 0) {
					continue;
				}
				StringBuilder text = new StringBuilder();
				for (byte b : address) {
					text.append(String.format("%02X", b));
				}
				return text.toString();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return "";
	}
}
