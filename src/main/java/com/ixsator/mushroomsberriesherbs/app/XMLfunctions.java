/*
 * Parses bundled XML text into a DOM document and then reads it item by item. Callers parse once,
 * count the item elements, and pull each field's text by tag name.
 */
package com.ixsator.mushroomsberriesherbs.app;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the bundled XML files: a list of <item> elements, each with one child element per field.
 */
public class XMLfunctions {

	/**
	 * Parses the text into a DOM document; text that is not well-formed XML throws.
	 */
	public static Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Text of the first element named tag inside item, "" when there is none.
	 */
	public static String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		// getElementsByTagName searches all descendants in document order, and getTextContent
		// joins the text of nested nodes; a field that is present but empty also gives an empty
		// string.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	/**
	 * Number of <item> elements in the document.
	 */
	public static int numResults(Document doc) {
		return doc.getElementsByTagName("item").getLength();
	}
}
