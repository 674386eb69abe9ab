package net.norbenix.bean.xmlparser;

/**
 * 对平台接口中xml内容的处理
 */
public class XmlParser extends net.norbenix.util.xmlparser.XmlParser {

}
