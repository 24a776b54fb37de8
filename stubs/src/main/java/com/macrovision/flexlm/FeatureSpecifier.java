// Stand-in for the FlexLM licence client library (com.macrovision.flexlm), which can't be had here.
// This stand-in always refuses a licence checkout.
package com.macrovision.flexlm;

/**
 * Names a licensed feature and the version asked for.
 */
public class FeatureSpecifier {
	protected String name;
	protected String version;

	public FeatureSpecifier(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return this.name;
	}

	public String getVersion() {
		return this.version;
	}
}
