/*
 * Checks that the TI GCC language parses a C source that plain GCC can't, by counting problem
 * declarations in each parsed translation unit, and that its keyword list holds both GCC and TI
 * keywords.
 */
package com.ti.ccstudio.core.internal.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.gnu.c.GCCLanguage;
import org.eclipse.cdt.core.model.ICLanguageKeywords;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.junit.jupiter.api.Test;

class TIGCCLanguageTest {

	/**
	 * Counts the top-level declarations the parser could not make sense of, with no include files
	 * and an empty scanner setup; the source path is relative to the working directory.
	 */
	private static long problems(GCCLanguage language) throws Exception {
		FileContent source = FileContent.createForExternalFileLocation("src/test/resources/example.c");
		return Arrays.stream(language.getASTTranslationUnit(source, new ScannerInfo(),
				IncludeFileContentProvider.getEmptyFilesProvider(), null, 0, new DefaultLogService()).getDeclarations())
				.filter(IASTProblemDeclaration.class::isInstance).count();
	}

	@Test
	void tiKeywordsParseOnlyInTheTILanguage() throws Exception {
		assertEquals(0, problems(new TIGCCLanguage()));
		// Plain GCC must report at least one problem, so the source really holds TI-only syntax
		// and the zero above means something.
		assertTrue(problems(GCCLanguage.getDefault()) > 0);
	}

	@Test
	void keywordsAreGCCsAndTIs() {
		ICLanguageKeywords keywords = (ICLanguageKeywords) new TIGCCLanguage().getAdapter(ICLanguageKeywords.class);
		List<String> list = Arrays.asList(keywords.getKeywords());
		// Samples one GCC keyword and TI keywords with and without underscores; the whole list is
		// printed if the check fails.
		assertTrue(list.containsAll(List.of("__attribute__", "__interrupt", "cregister", "__near", "far")), list.toString());
	}
}
