// Stand-in for the FlexLM licence client library (com.macrovision.flexlm), which can't be had here.
// This stand-in always refuses a licence checkout.
package com.macrovision.flexlm;

/**
 * Where a licence is looked for: the licence file paths and servers given to the client.
 */
public class LicenseSource {
	protected String name;

	public LicenseSource(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
