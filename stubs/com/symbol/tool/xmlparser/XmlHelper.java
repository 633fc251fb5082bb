/*
 * Replacement for the MX framework's XML helper, not its code: reads the parts of a request
 * document that the plug-in asks for. Each call works on the first characteristic of the given
 * type in the document (its own element included) and looks at that characteristic's direct
 * children only.
 */
package com.symbol.tool.xmlparser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class XmlHelper {
    private static final String TAG_CHAR_QUERY = "characteristic-query";
    private static final String TAG_PARM = "parm";
    private static final String TAG_PARM_QUERY = "parm-query";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";

    private static Element find(XmlDoc doc, String type) {
        if (doc.root == null) {
            return null;
        }
        if (XmlDoc.TAG_CHAR.equals(doc.root.getTagName())
                && type.equals(doc.root.getAttribute(XmlDoc.TAG_TYPE))) {
            return doc.root;
        }
        NodeList all = doc.root.getElementsByTagName(XmlDoc.TAG_CHAR);
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if (type.equals(element.getAttribute(XmlDoc.TAG_TYPE))) {
                return element;
            }
        }
        return null;
    }

    private static List<Element> children(XmlDoc doc, String type, String tag) {
        List<Element> list = new ArrayList<>();
        Element characteristic = find(doc, type);
        if (characteristic != null) {
            for (Node n = characteristic.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && tag.equals(n.getNodeName())) {
                    list.add((Element) n);
                }
            }
        }
        return list;
    }

    private static String[] attributes(XmlDoc doc, String type, String tag, String attribute) {
        List<Element> list = children(doc, type, tag);
        String[] values = new String[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i).getAttribute(attribute);
        }
        return values;
    }

    public static String getDSDVersion(XmlDoc doc, String type) {
        Element characteristic = find(doc, type);
        if (characteristic == null || !characteristic.hasAttribute(XmlDoc.TAG_VERSION)) {
            return null;
        }
        return characteristic.getAttribute(XmlDoc.TAG_VERSION);
    }

    public static String[] getInnerCharQueries(XmlDoc doc, String type) {
        return attributes(doc, type, TAG_CHAR_QUERY, XmlDoc.TAG_TYPE);
    }

    public static String[] getParmQueryTypes(XmlDoc doc, String type) {
        return attributes(doc, type, TAG_PARM_QUERY, ATTR_NAME);
    }

    public static String[] getNormalParmNamesByCharacteristic(XmlDoc doc, String type) {
        return attributes(doc, type, TAG_PARM, ATTR_NAME);
    }

    public static String getParmValue(XmlDoc doc, String type, String name) {
        for (Element parm : children(doc, type, TAG_PARM)) {
            if (name.equals(parm.getAttribute(ATTR_NAME))) {
                return parm.getAttribute(ATTR_VALUE);
            }
        }
        return null;
    }

    public static XmlDoc[] getXmlDocForInnerCharacteristics(XmlDoc doc, String type) {
        List<Element> list = children(doc, type, XmlDoc.TAG_CHAR);
        XmlDoc[] docs = new XmlDoc[list.size()];
        for (int i = 0; i < docs.length; i++) {
            docs[i] = new XmlDoc(list.get(i));
        }
        return docs;
    }

    public static String[] getInnerCharTypesOneLvl(XmlDoc doc, String type) {
        return attributes(doc, type, XmlDoc.TAG_CHAR, XmlDoc.TAG_TYPE);
    }

    /**
     * A document whose characteristic-error of the given type carries desc, keeping the
     * request's version of that characteristic.
     */
    public static XmlDoc createCharErrorDoc(XmlDoc doc, String type, String desc) {
        Document out = XmlDoc.newBuilder().newDocument();
        Element top = out.createElement("wap-provisioningdoc");
        Element error = out.createElement(XmlDoc.TAG_CHAR_ERROR);
        error.setAttribute(XmlDoc.TAG_TYPE, type);
        String version = getDSDVersion(doc, type);
        if (version != null) {
            error.setAttribute(XmlDoc.TAG_VERSION, version);
        }
        error.setAttribute(XmlDoc.TAG_DESC, desc);
        out.appendChild(top).appendChild(error);
        return new XmlDoc(top);
    }
}
