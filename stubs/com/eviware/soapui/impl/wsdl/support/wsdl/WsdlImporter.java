/*
 * Stand-in for SoapUI's WsdlImporter: SoapUI's own jars can't be had here, so stubs/ holds a small
 * replacement for just the SoapUI members that XPathGen2 calls. It reads the WSDL, compiles the schemas
 * of its types section with Apache XMLBeans and gives one WsdlInterface per SOAP 1.1 or 1.2 binding.
 */
package com.eviware.soapui.impl.wsdl.support.wsdl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;

public class WsdlImporter {
	private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

	/**
	 * The project argument goes unused in this stub, whereas SoapUI's importer creates the
	 * imported interfaces in that project; only the types section of this one WSDL is compiled, so
	 * wsdl:import elements are not followed as SoapUI follows them.
	 */
	public static WsdlInterface[] importWsdl(WsdlProject project, String wsdlUrl) throws Exception {
		URL url;
		try {
			url = new URL(wsdlUrl);
		} catch (MalformedURLException e) {
			url = new File(wsdlUrl).toURI().toURL();
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element definitions = factory.newDocumentBuilder().parse(url.toString()).getDocumentElement();

		// Schemas that these import or include by schemaLocation are fetched relative to the WSDL
		List<XmlObject> schemas = new ArrayList<XmlObject>();
		NodeList schemaNodes = definitions.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema");
		NamedNodeMap definitionsAttributes = definitions.getAttributes();
		for (int i = 0; i < schemaNodes.getLength(); i++) {
			Element schema = (Element) schemaNodes.item(i);
			// The schema's types may use prefixes declared on wsdl:definitions
			for (int j = 0; j < definitionsAttributes.getLength(); j++) {
				Node attribute = definitionsAttributes.item(j);
				if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()) && !schema.hasAttribute(attribute.getNodeName())) {
					schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attribute.getNodeName(), attribute.getNodeValue());
				}
			}
			schemas.add(XmlObject.Factory.parse(schema, new XmlOptions().setDocumentSourceName(url.toString())));
		}
		SchemaTypeSystem typeSystem = XmlBeans.compileXsd(schemas.toArray(new XmlObject[0]), XmlBeans.getBuiltinTypeSystem(), new XmlOptions().setCompileDownloadUrls());

		List<WsdlInterface> interfaces = new ArrayList<WsdlInterface>();
		for (Element binding : children(definitions, WSDL_NS, "binding")) {
			QName envelope;
			if (!children(binding, "http://schemas.xmlsoap.org/wsdl/soap/", "binding").isEmpty()) {
				envelope = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Envelope", "soapenv");
			} else if (!children(binding, "http://schemas.xmlsoap.org/wsdl/soap12/", "binding").isEmpty()) {
				envelope = new QName("http://www.w3.org/2003/05/soap-envelope", "Envelope", "soap");
			} else {
				continue;
			}
			Element portType = named(children(definitions, WSDL_NS, "portType"), binding.getAttribute("type"));
			List<WsdlOperation> operations = new ArrayList<WsdlOperation>();
			for (Element bindingOperation : children(binding, WSDL_NS, "operation")) {
				String name = bindingOperation.getAttribute("name");
				Element operation = named(children(portType, WSDL_NS, "operation"), name);
				operations.add(new WsdlOperation(name, typeSystem, envelope, partElements(definitions, operation, "input"), partElements(definitions, operation, "output")));
			}
			interfaces.add(new WsdlInterface(operations));
		}
		return interfaces.toArray(new WsdlInterface[0]);
	}

	// The global elements that the parts of the operation's input or output message name
	private static List<QName> partElements(Element definitions, Element operation, String direction) {
		List<QName> elements = new ArrayList<QName>();
		for (Element io : children(operation, WSDL_NS, direction)) {
			Element message = named(children(definitions, WSDL_NS, "message"), io.getAttribute("message"));
			for (Element part : children(message, WSDL_NS, "part")) {
				String element = part.getAttribute("element");
				if (!element.equals("")) {
					String prefix = element.contains(":") ? element.substring(0, element.indexOf(":")) : null;
					elements.add(new QName(part.lookupNamespaceURI(prefix), element.substring(element.indexOf(":") + 1)));
				}
			}
		}
		return elements;
	}

	private static List<Element> children(Element parent, String namespace, String localName) {
		List<Element> children = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && namespace.equals(child.getNamespaceURI()) && localName.equals(child.getLocalName())) {
				children.add((Element) child);
			}
		}
		return children;
	}

	// The element whose name is the local part of the given qualified name
	private static Element named(List<Element> elements, String qualifiedName) {
		for (Element element : elements) {
			if (element.getAttribute("name").equals(qualifiedName.substring(qualifiedName.indexOf(":") + 1))) {
				return element;
			}
		}
		return null;
	}
}
