/*
 * Holds one compile-time flag, DEBUG, which is set to false.
 */
package com.lordador.androidutils.component.imagechooser.api.config;

public interface Config {
	public static final boolean DEBUG = false;

}
