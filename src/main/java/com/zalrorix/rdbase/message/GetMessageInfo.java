/*
 * Callbacks through which InstantMessage reports login results and received messages.
 */
package com.zalrorix.rdbase.message;

import java.util.Vector;

public interface GetMessageInfo {

	void getMessageInfo_Login(String strReturn);

	void getMessageInfo_GetMessage(Vector<String[]> messages);
}
