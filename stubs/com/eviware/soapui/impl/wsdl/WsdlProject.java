/*
 * Stand-in for SoapUI's WsdlProject: SoapUI's own jars can't be had here, so stubs/ holds a small
 * replacement for just the SoapUI members that XPathGen2 calls. The project holds nothing here.
 */
package com.eviware.soapui.impl.wsdl;

public class WsdlProject {
	public WsdlProject() {
	}
}
