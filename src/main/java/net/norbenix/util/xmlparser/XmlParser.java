package net.norbenix.util.xmlparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * @功能描述 用pull解析服务器的版本文件:
 * &lt;versionCode&gt;, &lt;versionName&gt;, &lt;apkurl&gt;, &lt;updateTime&gt;, &lt;apksize&gt;, &lt;description&gt;
 */
public class XmlParser {

    public static UpdateInfo getUpdateInfo(InputStream is) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdateInfo info = new UpdateInfo();
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("versionCode".equals(name)) {
                info.setVersionCode(parser.nextText().trim());
            } else if ("versionName".equals(name)) {
                info.setVersionName(parser.nextText());
            } else if ("apkurl".equals(name)) {
                info.setApkurl(parser.nextText().trim());
            } else if ("updateTime".equals(name)) {
                info.setUpdateTime(parser.nextText());
            } else if ("apksize".equals(name)) {
                info.setApksize(parser.nextText());
            } else if ("description".equals(name)) {
                info.setDescription(parser.nextText());
            }
        }
        return info;
    }
}
