/*
 * Stand-in for SoapUI's Operation: SoapUI's own jars can't be had here, so stubs/ holds a small
 * replacement for just the SoapUI members that XPathGen2 calls.
 */
package com.eviware.soapui.model.iface;

public interface Operation {
	String getName();
}
