package com.lordador.myhelper.utils.http;

import java.util.LinkedHashMap;

/**
 * Parameters of a request, by name.
 */
public class RequestParams extends LinkedHashMap<String, String> {

	/**
	 * LinkedHashMap keeps parameters in insertion order; putting a name again replaces its value.
	 */
	private static final long serialVersionUID = 1L;
}
