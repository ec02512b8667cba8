/*
 * Holds one parsed XML DOM and answers XPath queries on it. loadFile reads a file and parseXml
 * reads a string. Each parses with namespace awareness and external entities off. On success it
 * returns 1 and replaces the held document. On failure it returns 0 and keeps any document already
 * held. The query methods compile each expression anew against that document, and with no document
 * loaded they return null, an empty string or -1 instead of throwing.
 */
package com.dorvinix.printerlib.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDocumentHelper {
	/**
	 * This is set only by a successful loadFile or parseXml, and until then every query takes its
	 * no-document branch.
	 */
	private Document document = null;

	public XmlDocumentHelper() {

	}

	public int loadFile(String xmlFile) {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		builderFactory.setNamespaceAware(true);
		// Do not resolve external entities
		try {
			// If the parser rejects a feature, the error is only printed and parsing goes on with
			// the default setting.
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder;
		Document xmlDocument = null;
		FileInputStream filestream = null;

		try {
			filestream = new FileInputStream(xmlFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or unreadable file returns 0 before any parsing.
		if (filestream == null) {
			return 0;
		}
		try {
			builder = builderFactory.newDocumentBuilder();
			xmlDocument = builder.parse(filestream);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// The stream is closed after the parse attempt, whether or not the parse succeeded.
			filestream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (xmlDocument == null) {
			return 0;
		} else {
			document = xmlDocument;
			return 1;
		}
	}

	public NodeList selectNodes(String path) {
		NodeList nodeList = null;
		
		// The result is null both when no document is loaded and when the expression is invalid.
		// An expression that matches nothing gives an empty list.
		if (document != null) {
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			XPathExpression expr;
			try {
				expr = xpath.compile(path);
				Object result = expr.evaluate(document,
						XPathConstants.NODESET);
				nodeList = (NodeList) result;
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		return nodeList;
	}

	/**
	 * Returns -1 when no document is loaded, which keeps that case apart from zero matches; an
	 * invalid expression gives 0, as no match.
	 */
	public int countNodes(String path) {
		NodeList nodeList = null;
		if (document == null) {
			return -1;
		} else {
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			XPathExpression expr;
			try {
				expr = xpath.compile(path);
				Object result = expr.evaluate(document,
						XPathConstants.NODESET);
				nodeList = (NodeList) result;
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			return nodeList == null ? 0 : nodeList.getLength();
		}
	}

	public String getElementText(String element) {
		String result = "";
		if (document == null) {
			return result;
		}
		// The name is inserted unescaped, so it must itself be valid XPath. For example, "name"
		// gives //name/text().
		String path = "//" + element + "/text()";

		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		XPathExpression expr;
		try {
			expr = xpath.compile(path);
			// STRING evaluation yields the text of the first matching node in document order, or
			// an empty string when nothing matches.
			result = (String) expr.evaluate(document, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	public String selectString(String path) {
		if (document == null) {
			return "";
		}

		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		XPathExpression expr;
		String result;
		try {
			expr = xpath.compile(path);
			// An expression that matches nothing and an invalid expression both give an empty
			// string, so callers cannot tell them apart.
			result = (String) expr.evaluate(document, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	public Node selectNode(String path) {
		Node node = null;
		if (document != null) {
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			XPathExpression expr;

			try {
				expr = xpath.compile(path);
				// NODE evaluation returns the first match in document order, or null when nothing
				// matches.
				Object result = expr
						.evaluate(document, XPathConstants.NODE);
				node = (Node) result;
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		return node;
	}

	public int parseXml(String xmlString) {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		builderFactory.setNamespaceAware(true);
		// Do not resolve external entities
		try {
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder;
		Document xmlDocument = null;
		String new_xmlString = null;
		StringReader xmlStringReader = null;
		try {
			// The string is encoded with the platform default charset and the bytes are decoded as
			// UTF-8. A null xmlString throws NullPointerException here.
			new_xmlString = new String(xmlString.getBytes(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		xmlStringReader = new StringReader(new_xmlString);
		InputSource xmlInputSource = new InputSource(xmlStringReader);

		try {
			builder = builderFactory.newDocumentBuilder();
			xmlDocument = builder.parse(xmlInputSource);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// StringReader.close declares no checked exception, so it needs no try block.
		xmlStringReader.close();

		// On failure, the document held before this call stays in place.
		if (xmlDocument == null) {
			return 0;
		} else {
			document = xmlDocument;
			return 1;
		}
	}
}
