/*
 * Adds nothing to RequestParams; it gives service requests their own type.
 */
package com.lordador.myhelper.component.request;

import com.lordador.myhelper.utils.http.RequestParams;

public class ServiceParams extends RequestParams {
	
}
