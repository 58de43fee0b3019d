// Stand-in for the AdWhirl SDK's manager: no ad configuration is fetched; it keeps the expiry it is given.
package com.adwhirl;

public class AdWhirlManager {

	private static long configExpireTimeout = 0;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}

	public static long getConfigExpireTimeout() {
		return configExpireTimeout;
	}
}
