/*
 * Replacement for the MX framework's XML helper, not its code: one request or answer document
 * of the wap-provisioningdoc format, parsed by the JDK's XML parser, and the pieces of XML text
 * that the plug-in writes its answer with.
 */
package com.symbol.tool.xmlparser;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class XmlDoc {
    public static final String TAG_CHAR = "characteristic";
    public static final String TAG_CHAR_ERROR = "characteristic-error";
    public static final String TAG_CHAR_QUERY_ERROR = "characteristic-query-error";
    public static final String TAG_TYPE = "type";
    public static final String TAG_VERSION = "version";
    public static final String TAG_DESC = "desc";

    /**
     * The element this document stands for, or null when the text was not well-formed XML.
     */
    final Element root;

    public XmlDoc(String xml) {
        Element parsed = null;
        try {
            DocumentBuilder builder = newBuilder();
            builder.setErrorHandler(new DefaultHandler());
            parsed = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (SAXException | IOException e) {
            // not well-formed: a document without characteristics
        }
        root = parsed;
    }

    XmlDoc(Element root) {
        this.root = root;
    }

    static DocumentBuilder newBuilder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String formDocOpen() {
        return "<wap-provisioningdoc>";
    }

    public static String formDocClose() {
        return "</wap-provisioningdoc>";
    }

    public static String formCharClose() {
        return "</" + TAG_CHAR + ">";
    }

    public static String formCharErrorClose() {
        return "</" + TAG_CHAR_ERROR + ">";
    }

    public static String formCharQueryErrorClose() {
        return "</" + TAG_CHAR_QUERY_ERROR + ">";
    }

    public static String formParm(String name, String value) {
        return "<parm name=\"" + escape(name) + "\" value=\"" + escape(value) + "\"/>";
    }

    public static String formParmError(String name, String value, String desc) {
        return "<parm-error name=\"" + escape(name) + "\" value=\"" + escape(value) + "\" "
                + TAG_DESC + "=\"" + escape(desc) + "\"/>";
    }

    public static String formParmQueryError(String name, String desc) {
        return "<parm-query-error name=\"" + escape(name) + "\" " + TAG_DESC + "=\"" + escape(desc)
                + "\"/>";
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        if (root == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(root), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
