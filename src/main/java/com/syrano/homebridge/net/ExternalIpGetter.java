/*
 * Static-only holder whose private constructor blocks instances. It exposes the UKNOWN marker
 * string and getIt, which returns a constant.
 */
package com.syrano.homebridge.net;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalIpGetter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExternalIpGetter.class);
	public static String UKNOWN = "UKNOWN";
	
	private ExternalIpGetter() {
		
	}

	public static String getIt() {
		return "";
	}
}
