/*
 * Writes info-level log messages tagged "Logr", but only while BuildConfig.DEBUG is true; the
 * varargs overload formats the message with String.format before logging.
 */
package com.lordador.androidutils.component.timessquare;

import android.util.Log;

import com.lordador.myhelper.BuildConfig;

final class Logr {
     public static	void d(String msg, Object... args){
            if(BuildConfig.DEBUG){
            	 msg = String.format(msg,args);
                  Log.i(Logr.class.getSimpleName(), msg);
            }
     }
     public static void d(String msg){
            if(BuildConfig.DEBUG){
                  Log.i(Logr.class.getSimpleName(), msg);
            }
     }
}
