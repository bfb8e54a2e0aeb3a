/*
 * Records recent search queries under a fixed authority in query-only mode; MathHandbook saves
 * each search query through it.
 */
package net.ralrera.mathhandbook;

import android.content.SearchRecentSuggestionsProvider;

public class MathHandbookSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	
	public final static String AUTHORITY = "net.ralrera.mathhandbook.MathHandbookSearchSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public MathHandbookSearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
