package com.ti.ccstudio.core.internal.language;

import org.eclipse.cdt.core.dom.parser.c.GCCScannerExtensionConfiguration;

/**
 * The GCC scanner configuration with the TI C keywords, each defined as a macro that expands to
 * nothing so that code using them parses.
 */
public class TIGCCScannerExtensionConfiguration extends GCCScannerExtensionConfiguration {
	/** The TI C keywords, also listed by {@link TICLanguageKeywords} */
	public static final String[] TI_KEYWORDS = { "__interrupt", "interrupt", "__cregister", "cregister", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"__near", "near", "__far", "far" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final TIGCCScannerExtensionConfiguration INSTANCE = new TIGCCScannerExtensionConfiguration();

	public static TIGCCScannerExtensionConfiguration getInstance() {
		return INSTANCE;
	}

	public TIGCCScannerExtensionConfiguration() {
		for (String keyword : TI_KEYWORDS) {
			addMacro(keyword, ""); //$NON-NLS-1$
		}
	}
}
