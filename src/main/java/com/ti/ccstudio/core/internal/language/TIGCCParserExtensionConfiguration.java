package com.ti.ccstudio.core.internal.language;

import org.eclipse.cdt.core.dom.parser.c.GCCParserExtensionConfiguration;

/**
 * The parser configuration of the TI GCC language: the GCC settings as they are.
 */
public class TIGCCParserExtensionConfiguration extends GCCParserExtensionConfiguration {
	private static final TIGCCParserExtensionConfiguration INSTANCE = new TIGCCParserExtensionConfiguration();

	public static TIGCCParserExtensionConfiguration getInstance() {
		return INSTANCE;
	}
}
