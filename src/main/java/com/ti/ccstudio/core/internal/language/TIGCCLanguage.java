package com.ti.ccstudio.core.internal.language;

import org.eclipse.cdt.core.dom.ast.gnu.c.GCCLanguage;
import org.eclipse.cdt.core.dom.parser.IScannerExtensionConfiguration;
import org.eclipse.cdt.core.dom.parser.c.ICParserExtensionConfiguration;
import org.eclipse.cdt.core.model.ICLanguageKeywords;
import org.eclipse.cdt.core.parser.IScannerInfo;

/**
 * The implementation of the TI GCC CDT language
 */
public class TIGCCLanguage extends GCCLanguage {
    /** CDT Language ID for TI GCC Language */
    public static final String ID = "com.ti.ccstudio.core.TIGCCLanguage";
    
	/**
	 * The scanner and parser configurations are fetched once at class load and shared by every
	 * instance of this language.
	 */
	protected static final IScannerExtensionConfiguration TI_SCANNER_EXTENSION = TIGCCScannerExtensionConfiguration.getInstance();
	protected static final ICParserExtensionConfiguration TI_PARSER_EXTENSION = TIGCCParserExtensionConfiguration.getInstance();
	
	@Override
	public String getId() {
		return ID;
	}
	
	/*
	 * The following 3 overrides supply the TI specific scanner and parser extension
	 * configurations in place of the GCC ones.
	 */
	
	@Override
	protected IScannerExtensionConfiguration getScannerExtensionConfiguration() {
		return TI_SCANNER_EXTENSION;
	}
	
	@Override
	protected IScannerExtensionConfiguration getScannerExtensionConfiguration(IScannerInfo info) {
		return TI_SCANNER_EXTENSION;
	}
	
	@Override
	protected ICParserExtensionConfiguration getParserExtensionConfiguration() {
		return TI_PARSER_EXTENSION;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (ICLanguageKeywords.class.equals(adapter)) {
			// A new keywords object is built on every call from the TI scanner configuration, so
			// keyword queries see the TI extensions rather than the plain GCC set.
			return new TICLanguageKeywords(getParserLanguage(), getScannerExtensionConfiguration());
		}
		return super.getAdapter(adapter);
	}
}
