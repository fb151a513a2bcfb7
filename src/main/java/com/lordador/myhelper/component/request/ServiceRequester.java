/*
 * Passes the raw JSON text to onResult and prints any exception from it, then lets the parent
 * parse the response as usual.
 */
package com.lordador.myhelper.component.request;

import com.lordador.myhelper.utils.http.JsonHttpResponseHandler;

import org.json.JSONException;

public abstract class ServiceRequester extends JsonHttpResponseHandler {

	@Override
	protected Object parseResponse(String jsonStr) throws JSONException {
		try{
			onResult(jsonStr);
		}catch(Exception e){
			e.printStackTrace();
		}
		return super.parseResponse(jsonStr);
	}
	
	abstract public void onResult(String json);	
}
