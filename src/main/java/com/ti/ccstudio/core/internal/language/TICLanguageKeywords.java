package com.ti.ccstudio.core.internal.language;

import java.util.Arrays;

import org.eclipse.cdt.core.dom.parser.CLanguageKeywords;
import org.eclipse.cdt.core.dom.parser.IScannerExtensionConfiguration;
import org.eclipse.cdt.core.parser.ParserLanguage;

/**
 * The C keywords of the TI GCC language: those of the base class and the TI keywords.
 */
public class TICLanguageKeywords extends CLanguageKeywords {

	public TICLanguageKeywords(ParserLanguage language, IScannerExtensionConfiguration config) {
		super(language, config);
	}

	@Override
	public String[] getKeywords() {
		String[] keywords = super.getKeywords();
		String[] tiKeywords = TIGCCScannerExtensionConfiguration.TI_KEYWORDS;
		String[] all = Arrays.copyOf(keywords, keywords.length + tiKeywords.length);
		System.arraycopy(tiKeywords, 0, all, keywords.length, tiKeywords.length);
		return all;
	}
}
