/*
 * Reads the userId, sourceId and version tags, in any letter case, from an XML stream into a new
 * SourceInfo, using a pull parser that walks every start tag up to the end of the document.
 * Malformed XML or a value that will not parse as a number gives null, while I/O errors are thrown
 * to the caller.
 */
package com.weldeno.utils;

import android.util.Xml;

import com.weldeno.internal.data.SourceInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析SourceInfo.xml，例如：
 * &lt;SourceInfo&gt;&lt;UserId&gt;12&lt;/UserId&gt;&lt;SourceId&gt;34&lt;/SourceId&gt;&lt;Version&gt;1.5&lt;/Version&gt;&lt;/SourceInfo&gt;
 * 标签名不区分大小写；格式错误（不是xml或数值不合法）返回null
 */
public class XmlUtil {

    public static SourceInfo sourceInfodataParser(InputStream is) throws IOException {
        // A tag missing from the input leaves that field as SourceInfo initialises it, and a
        // repeated tag overwrites the earlier value.
        SourceInfo info = new SourceInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("userId".equalsIgnoreCase(name)) {
                        // nextText needs the element to hold only text; a nested child element
                        // throws XmlPullParserException, which yields null. trim lets " 12 " parse
                        // as 12.
                        info.userId = Integer.parseInt(parser.nextText().trim());
                    } else if ("sourceId".equalsIgnoreCase(name)) {
                        info.sourceId = Integer.parseInt(parser.nextText().trim());
                    } else if ("version".equalsIgnoreCase(name)) {
                        info.version = Float.parseFloat(parser.nextText().trim());
                    }
                }
                // After nextText the parser is on the end tag, so next() moves past it to the
                // following event.
                event = parser.next();
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            LogUtil.e(e, "sourceInfodataParser");
            return null;
        }
        return info;
    }
}
