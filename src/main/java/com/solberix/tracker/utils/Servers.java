package com.solberix.tracker.utils;

import java.net.URI;

/**
 * The one setting for outside addresses. When the system property {@value #PROPERTY} holds a base
 * address on this machine (for example "http://127.0.0.1:8765"), every outside address the app
 * names is sent there instead, its host kept as the first path segment so that the stand-ins can
 * tell the services apart ("https://www.cloudsync.example/users.json" becomes
 * "http://127.0.0.1:8765/www.cloudsync.example/users.json"). Unset, the addresses stand as written.
 */
public class Servers {
	public static final String PROPERTY = "tracker.servers";

	public static String base() {
		return System.getProperty(PROPERTY);
	}

	public static String at(String url) {
		String base = base();
		if (base == null || url == null) {
			return url;
		}
		URI uri = URI.create(url);
		String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
		return base + "/" + uri.getHost() + uri.getRawPath() + query;
	}
}
