/*
 * Submits words through the menu's search field with the IME search action, then checks the listed
 * rows, the action-bar title and the get_search_results request, or, when nothing matches, the
 * no-content layout and its message.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import fr.cyratro.droidsoft.activity.KeyUpActivity;

/** Job 4: the menu's search field lists get_search_results, or says nothing was found. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

	private static void search(KeyUpActivity activity, String words) {
		TextView field = (TextView) activity.findViewById(R.id.txtRecherche);
		field.setText(words);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The field must be emptied once the search is sent.
		assertEquals("", field.getText().toString());
	}

	@Test
	public void searchListsResultsOrSaysNothingFound() throws Exception {
		KeyUpActivity activity = launchHome();
		search(activity, "android");
		waitFor(() -> homeRows(activity).size() == 3);
		// Rows come in the order the server returns them.
		assertEquals(Arrays.asList("Android 17 : les nouveautés de la bêta Quasar", "Tutoriel : activer le mode développeur sur Android",
				"Zapnote, le bloc-notes minimaliste pour Android"), homeRows(activity));
		assertEquals("Recherche : android", activity.getSupportActionBar().getTitle());
		assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("json=get_search_results") && r.contains("search=android")));

		search(activity, "Qwxyz");
		waitFor(() -> activity.findViewById(R.id.layout_no_content).getVisibility() == View.VISIBLE);
		assertEquals("Aucun article trouvé pour «Qwxyz»", ((TextView) activity.findViewById(R.id.lblNoContentTitle)).getText().toString());
		// When nothing is found, the message quotes the words and the list is left with no rows.
		assertEquals(0, homeRows(activity).size());
	}
}
