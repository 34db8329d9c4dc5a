/*
 * Package-private contract: outgoing XML, test response XML, and parsing of responses.
 */
package com.zalrorix.framework.parser;

import com.zalrorix.framework.entity.BaseEntity;

interface BaseParser {
	
	String getBackTestXML();
	
	String getSendXML();
	
	public BaseEntity parser(String result);
}
