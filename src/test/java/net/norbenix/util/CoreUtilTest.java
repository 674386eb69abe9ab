/*
 * Exercises the shared helpers for parsed JSON models, null-tolerant strings, server URLs and date
 * parsing under Robolectric. Each test calls the static helpers directly. The URL test writes the
 * host and port through the HttpInfo singleton before it builds any address.
 */
package net.norbenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

    @Test
    public void modelReadsParsedValuesAsTheCallersDo() throws Exception {
        BaseModel m = JsonUtil.getObjInfo("{\"score\":10,\"newscore\":\"5.5\",\"success\":\"true\","
                + "\"n\":null,\"info\":{\"name\":\"x\"},\"item\":[{\"name\":\"y\"}]}");
        // score arrives as a JSON number and newscore as a string, yet getDouble returns a number
        // for both. getInt reads the same 10 back as an Integer.
        assertEquals(10.0, m.getDouble("score"), 0);
        assertEquals(5.5, m.getDouble("newscore"), 0);
        assertEquals(Integer.valueOf(10), m.getInt("score"));
        assertEquals(Boolean.TRUE, m.getBoolean("success"));
        // An absent key gives null from getDouble and getStr, rather than an exception or a
        // default value.
        assertNull(m.getDouble("absent"));
        assertNull(m.getStr("absent"));
        // A JSON null read through getStr comes back as the four-letter text null, not as Java
        // null. StringUtil.isEmpty counts that text as empty.
        assertEquals("null", m.getStr("n"));
        // Nested JSON read back through getStr parses again (KnowledgeService.getAdminInfo).
        assertEquals("x", JsonUtil.getObjInfo(m.getStr("info")).getStr("name"));
        assertEquals("y", JsonUtil.getObjsInfo(m.getStr("item")).get(0).getStr("name"));
        // The text null parses to a null model, while a null list input gives an empty list rather
        // than null.
        assertNull(JsonUtil.getObjInfo("null"));
        assertTrue(JsonUtil.getObjsInfo(null).isEmpty());
    }

    @Test
    public void stringHelpersTreatNullAndShortTexts() {
        assertTrue(StringUtil.isEmpty("null"));
        assertTrue(StringUtil.isEmpty(" "));
        assertFalse(StringUtil.isEmpty("0"));
        assertEquals("匿名", StringUtil.ifnull(null, "匿名"));
        assertEquals("", StringUtil.ifnull("null"));
        // Taking 16 characters cuts the seconds off a timestamp. Input shorter than the limit is
        // returned whole, and null gives an empty string.
        assertEquals("2026-12-18 12:30", StringUtil.subStr("2026-12-18 12:30:45", 16));
        assertEquals("2026", StringUtil.subStr("2026", 10));
        assertEquals("", StringUtil.subStr(null, 10));
        // Characters 5 up to 16 (exclusive) drop the year and the seconds.
        assertEquals("12-18 12:30", StringUtil.subString("2026-12-18 12:30:45", 5, 16));
        assertEquals("a", TextUtil.ifnull("a", "b"));
    }

    @Test
    public void urlsFollowTheServerSetting() {
        HttpInfo.getInstance().setIp("10.1.2.3");
        HttpInfo.getInstance().setPort(8081);
        // The PC URL ends with a slash and the base URL does not. The base URL shows 9090, so the
        // port is read when the address is built, not fixed earlier.
        assertEquals("http://10.1.2.3:8081/", HttpUtil.getPCURL());
        HttpInfo.getInstance().setPort(9090);
        assertEquals("http://10.1.2.3:9090", HttpUtil.getBaseURL());
    }

    @Test
    public void datesInAnotherFormatGiveNoTime() {
        // A date without a time part gives the fixed no-time text instead of a span. A
        // slash-separated date gives a null stamp.
        assertEquals("暂无时间", DateUtil.getDateSpan("2026-12-18"));
        assertNull(DateUtil.dateToStamp("2026/12/18 08:00"));
    }
}
