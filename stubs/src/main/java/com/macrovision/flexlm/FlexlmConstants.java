// Stand-in for the FlexLM licence client library (com.macrovision.flexlm), which can't be had here.
// This stand-in always refuses a licence checkout.
package com.macrovision.flexlm;

/**
 * Constants of the FlexLM client. The program's classes implement this interface but use none of
 * its constants, so the stand-in declares none.
 */
public interface FlexlmConstants {
}
