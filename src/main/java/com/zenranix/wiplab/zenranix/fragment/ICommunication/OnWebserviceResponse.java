/*
 * Callback that receives a web service result as an untyped object.
 */
package com.zenranix.wiplab.zenranix.fragment.ICommunication;

public interface OnWebserviceResponse {

    public void handleResponse(Object data);
}
