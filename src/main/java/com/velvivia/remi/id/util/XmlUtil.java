/*
 * Reads values from DOM elements parsed from an XML string. getChildText finds the first immediate
 * child with a matching node name and returns its text, or "" when there is none. The int and
 * boolean readers build on it and fall back to 0 or false.
 */
package com.velvivia.remi.id.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlUtil {

    /**
     * Only direct children are checked, not deeper descendants.
     */
    public static String getChildText(String name, Element parent) {
        NodeList nodes = parent.getChildNodes();
        if (nodes.getLength() == 0)
            return "";

        String result = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeName().equals(name)) {
                result = ((Element) nodes.item(i)).getTextContent();
                break;
            }
        }

        return result == null ? "" : result;
    }

    /**
     * Parses the whole string with the default DocumentBuilderFactory settings.
     */
    public static Document parseXml(String contents) throws IOException, ParserConfigurationException,
            SAXException {
        return DocumentBuilderFactory.newInstance()
                .newDocumentBuilder()
                .parse(new InputSource(new StringReader(contents)));
    }

    /**
     * parseInt does not trim, so text " 5" throws and yields 0, just as a missing child does.
     */
    public static int getChildInt(String name, Element parent) {
        String val = getChildText(name, parent);
        try {
            return Integer.parseInt(val);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * parseBoolean returns true only for "true" in any letter case; any other text, including "",
     * gives false.
     */
    public static boolean getChildBoolean(String name, Element parent) {
        String val = getChildText(name, parent);

        try {
            return Boolean.parseBoolean(val);
        } catch (Exception ex) {
            return false;
        }
    }
}
