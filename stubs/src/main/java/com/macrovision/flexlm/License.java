// Stand-in for the FlexLM licence client library (com.macrovision.flexlm), which can't be had here.
// This stand-in always refuses a licence checkout: no licence server is available to it.
package com.macrovision.flexlm;

/**
 * A licence for one feature, looked for in the given licence source. The stand-in checks its
 * arguments and keeps them, but every checkout is refused, whatever the arguments.
 */
public class License {
	protected FeatureSpecifier featureSpecifier;
	protected LicenseSource licenseSource;
	protected VendorInfo vendorInfo;

	/**
	 * @param featureSpecifier the feature and version asked for
	 * @param licenseSource    licence file paths and servers to look in
	 * @param vendorInfo       the vendor of the feature
	 * @param context          further client settings; the program passes none (null)
	 */
	public License(FeatureSpecifier featureSpecifier, String licenseSource, VendorInfo vendorInfo,
			Object context) throws FlexlmException {
		if (featureSpecifier == null) {
			throw new FlexlmException("No feature given to the licence client");
		}
		if (licenseSource == null || licenseSource.length() == 0) {
			throw new FlexlmException("No licence source given to the licence client");
		}
		if (vendorInfo == null) {
			throw new FlexlmException("No vendor information given to the licence client");
		}
		this.featureSpecifier = featureSpecifier;
		this.licenseSource = new LicenseSource(licenseSource);
		this.vendorInfo = vendorInfo;
	}

	/**
	 * Asks for the given number of licences of the feature. The stand-in has no licence server
	 * to ask, so it always refuses.
	 */
	public boolean checkout(int count) throws FlexlmException {
		throw new FlexlmException("No licence server is available: cannot check out " + count
				+ " licence(s) of feature '" + this.featureSpecifier.getName() + "' version "
				+ this.featureSpecifier.getVersion() + " of vendor " + this.vendorInfo.getVendorName()
				+ " from " + this.licenseSource.getName()
				+ " (this FlexLM client is a stand-in that refuses every checkout)");
	}

	public FeatureSpecifier getFeatureSpecifier() {
		return this.featureSpecifier;
	}

	public LicenseSource getLicenseSource() {
		return this.licenseSource;
	}
}
