/*
 * Base class for XML parsers. parser() feeds a response string into an XmlPullParser and lets the
 * subclass's myParser build the entity from it.
 */
package com.zalrorix.framework.parser;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.entity.ErrorCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML解析基类
 */
public abstract class AbstractBaseParser implements BaseParser {
	
	public abstract BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException;
	
	/**
	 * 获取发送XML
	 */
	public abstract String getSendXML();

	/**
	 * 解析XML
	 *
	 * @return BaseEntity
	 */
	public BaseEntity parser(String result) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
					result.getBytes());
			InputStreamReader sr = new InputStreamReader(tInputStringStream);
			parser.setInput(sr);
			// 调用子类实现方法，生成需要的实体
			BaseEntity be = myParser(parser);
			// A null entity from the subclass becomes ErrorCode "16" instead; parser() returns
			// null only when parsing throws.
			if(be == null){//处理特定实体为空的错误返回
				be = new ErrorCode("16");
				return be;
			}else{
				return be;
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
