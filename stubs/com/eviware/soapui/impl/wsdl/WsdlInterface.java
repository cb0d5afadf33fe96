/*
 * Stand-in for SoapUI's WsdlInterface: SoapUI's own jars can't be had here, so stubs/ holds a small
 * replacement for just the SoapUI members that XPathGen2 calls. One interface is one SOAP binding.
 */
package com.eviware.soapui.impl.wsdl;

import java.util.List;

import com.eviware.soapui.model.iface.Operation;

public class WsdlInterface {
	private final List<WsdlOperation> operations;

	public WsdlInterface(List<WsdlOperation> operations) {
		this.operations = operations;
	}

	public Operation[] getAllOperations() {
		return operations.toArray(new Operation[0]);
	}
}
