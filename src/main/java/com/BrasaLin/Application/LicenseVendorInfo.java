package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;

/**
 * Vendor information handed to the FlexLM client when a feature is checked out
 */
public class LicenseVendorInfo extends VendorInfo {
	/** Name of the vendor whose features the program checks out **/
	protected static final String VENDOR_NAME = "BrasaLin";

	public LicenseVendorInfo() throws FlexlmException {
		super(VENDOR_NAME);
	}
}
