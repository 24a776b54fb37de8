// Stand-in for the FlexLM licence client library (com.macrovision.flexlm), which can't be had here.
// This stand-in always refuses a licence checkout.
package com.macrovision.flexlm;

/**
 * Identifies the vendor whose features are checked out. A vendor name is required.
 */
public class VendorInfo {
	protected String vendorName;

	public VendorInfo(String vendorName) throws FlexlmException {
		if (vendorName == null || vendorName.trim().length() == 0) {
			throw new FlexlmException("No vendor name given to the licence client");
		}
		this.vendorName = vendorName;
	}

	public String getVendorName() {
		return this.vendorName;
	}
}
