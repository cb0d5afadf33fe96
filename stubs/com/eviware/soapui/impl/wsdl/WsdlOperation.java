/*
 * Stand-in for SoapUI's WsdlOperation: SoapUI's own jars can't be had here, so stubs/ holds a small
 * replacement for just the SoapUI members that XPathGen2 calls. Messages are document/literal: the
 * Body holds a sample, made by Apache XMLBeans, of each global element that the message's parts name.
 */
package com.eviware.soapui.impl.wsdl;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.xsd2inst.SampleXmlUtil;

import com.eviware.soapui.model.iface.Operation;

public class WsdlOperation implements Operation {
	private final String name;
	private final SchemaTypeSystem typeSystem;
	private final QName envelope;
	private final List<QName> inputElements;
	private final List<QName> outputElements;

	public WsdlOperation(String name, SchemaTypeSystem typeSystem, QName envelope, List<QName> inputElements, List<QName> outputElements) {
		this.name = name;
		this.typeSystem = typeSystem;
		this.envelope = envelope;
		this.inputElements = inputElements;
		this.outputElements = outputElements;
	}

	public String getName() {
		return name;
	}

	// The samples always hold the optional elements, as buildOptional true asks
	public String createRequest(boolean buildOptional) throws XmlException {
		return createMessage(inputElements);
	}

	/**
	 * buildOptional is ignored here too. SoapUI leaves optional elements out when it is false.
	 */
	public String createResponse(boolean buildOptional) throws XmlException {
		return createMessage(outputElements);
	}

	private String createMessage(List<QName> elements) throws XmlException {
		XmlObject message = XmlObject.Factory.newInstance();
		XmlCursor cursor = message.newCursor();
		cursor.toNextToken();
		cursor.beginElement(envelope);
		cursor.insertElement(new QName(envelope.getNamespaceURI(), "Header", envelope.getPrefix()));
		cursor.beginElement(new QName(envelope.getNamespaceURI(), "Body", envelope.getPrefix()));
		for (QName element : elements) {
			XmlCursor sample = XmlObject.Factory.parse(SampleXmlUtil.createSampleForType(typeSystem.findElement(element))).newCursor();
			// Without their own namespace declarations, the body's elements get theirs on the Envelope
			while (!sample.toNextToken().isEnddoc()) {
				while (sample.isNamespace()) {
					sample.removeXml();
				}
			}
			sample.toStartDoc();
			sample.toFirstChild();
			sample.copyXml(cursor);
			sample.close();
		}
		cursor.close();
		return message.xmlText(new XmlOptions().setSavePrettyPrint().setSaveAggressiveNamespaces());
	}
}
