/*
 * Holds one reply from the Wi-Fi printer search as public ip, type and mac strings, with equality
 * and hash code both following mac alone so a set or indexOf keeps one entry per printer.
 */
package com.dorvinix.printerlib;

/**
 * A Wi-Fi printer found by the UDP broadcast search. Two instances are equal when their MAC
 * addresses are equal, so repeated replies from the same printer compare equal.
 */
public class DeviceInfo {
	public String ip;
	public String type;
	public String mac;

	public DeviceInfo() {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DeviceInfo)) {
			return false;
		}
		DeviceInfo other = (DeviceInfo) obj;
		// Two null MACs count as equal, so every reply without a MAC matches every other one.
		return mac == null ? other.mac == null : mac.equals(other.mac);
	}

	@Override
	public int hashCode() {
		return mac == null ? 0 : mac.hashCode();
	}
}
