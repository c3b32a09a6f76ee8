/*
 * Stores cookies parsed from a semicolon-separated string as name-to-value pairs and rebuilds the
 * string from them. toString joins entries in the Hashtable's enumeration order, not the order
 * they were set.
 */
package com.fenrivia.yhlib.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Cookies implements Serializable {
	private static final long serialVersionUID = -6296247210105106455L;
	private Hashtable<String, String> cookieContainer= new Hashtable<String, String>();

	public void setCookie(String cookie) {
		if(cookieContainer==null)
		{
			cookieContainer=new Hashtable<String, String>();
		}
		String[] cookies = cookie.split(";");
		for (int i = 0, ii = cookies.length; i < ii; i++) {
			String[] nameValue = cookies[i].split("=");
			// String.split drops trailing empty strings, so both "b" and "b=" arrive here with one
			// part and are stored as b with an empty value.
			if (nameValue.length == 1) {
				cookieContainer.put(nameValue[0], "");
				continue;
			} else if ("".equalsIgnoreCase(nameValue[1])
					&& cookieContainer.containsKey(nameValue[0])) {
				cookieContainer.remove(nameValue[0]);
				continue;
			}
			cookieContainer.put(nameValue[0], nameValue[1]);
		}
	}

	@Override
	public String toString() {
		if (cookieContainer == null)
			return null;
		StringBuilder cookies = new StringBuilder();
		Enumeration<String> keys = cookieContainer.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String value = cookieContainer.get(key);
			if (value.equalsIgnoreCase("")) {
				cookies.append(";" + key);
				continue;
			}
			cookies.append(";" + key + "=" + value);
		}
		// With no entries returns the empty string; otherwise the leading semicolon is dropped.
		if (cookies.length() == 0)
			return "";
		return cookies.substring(1, cookies.length());
	}

}
