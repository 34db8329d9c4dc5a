/*
 * Builds the request XML that sends a mobile number, company id, product id and ask text under a
 * dns root, and reads the reply into a QuestionResult. The constructor fixes the four values that
 * getSendXML writes out. myParser walks the pull-parser events of the reply, opening a
 * QuestionResult on the mode element and storing the text of the result element. getBackTestXML
 * returns a sample reply in the shape myParser reads.
 */
package com.zalrorix.rdbase.question;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Questionparser extends AbstractBaseParser {
    /**
     * Element names that myParser compares against the current tag.
     */
    private final String MODE = "mode";
    private final String RESULT = "result";
    private String companyId = "";
    private String productId = "";
    private String mobileNum = "";
    private String ask = "";

    /**
     * 构造方法
     */
    public Questionparser(String companyid, String productid,String mobilenum,String ask) {
        companyId= companyid;
        productId= productid;
        mobileNum= mobilenum;
        this.ask= ask;
    }
    
    @Override
    public BaseEntity myParser(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int type = parser.getEventType();
        String tag = "";
        // Stays null, and is returned as null, when the reply holds no mode element.
        QuestionResult quresult  = null;
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
            case XmlPullParser.START_TAG:
                tag = parser.getName();

                //节点
                if (MODE.equals(tag)) {
                	quresult = new QuestionResult();
                }
                break;

            case XmlPullParser.TEXT:
                String text = parser.getText();
                    //提问结果
                    if (RESULT.equals(tag)) {
                    	quresult.setResult(text);
                    }
                // Clearing the tag means only the first text event after a start tag can match, so
                // the whitespace after result's end tag does not overwrite the stored value.
                tag = null;
                parser.getName();
                break;
            case XmlPullParser.END_TAG:
                parser.getName();
                break;

            default:
                break;
            }
            type = parser.next();
        }
        return quresult;
    }

    @Override
    public String getSendXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        buf.append("<dns version=\"\">");
        
        // The mode and from values are fixed; only the four constructor values vary between
        // requests.
        buf.append("<mode>1.1</mode>");
        buf.append("<from>android</from>");
        
        buf.append("<mobile_num>");
        // Values are escaped so markup characters cannot break the document, so "A&B" is sent as
        // "A&amp;B".
        buf.append(escapeXml(mobileNum));
        buf.append("</mobile_num>");
        
        buf.append("<company_id>");
        buf.append(escapeXml(companyId));
        buf.append("</company_id>");
        
        buf.append("<product_id>");
        buf.append(escapeXml(productId));
        buf.append("</product_id>");
        
        buf.append("<ask>");
        buf.append(escapeXml(ask));
        buf.append("</ask>");
        
        buf.append("</dns>");
        return buf.toString();
    }

    // 转义XML特殊字符
    private static String escapeXml(String value) {
        // A null value stays null, and StringBuffer.append then writes the text null into the
        // element.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first; otherwise "<" would become "&lt;" and then "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public String getBackTestXML() {
        // The reply contains a mode element followed by a result element, matching the order
        // myParser needs to fill the result.
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        buf.append("<dns version=\"\">");
        buf.append("<mode>1.1</mode>");
        buf.append("<result>yes/no</result>");
        buf.append("</dns>");
        return buf.toString();
    }

}
