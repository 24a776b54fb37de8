// Stand-in for the FlexLM licence client library (com.macrovision.flexlm), which can't be had here.
// This stand-in always refuses a licence checkout.
package com.macrovision.flexlm;

/**
 * Thrown when the licence client refuses a request; the message says why.
 */
public class FlexlmException extends Exception {
	public FlexlmException(String message) {
		super(message);
	}
}
