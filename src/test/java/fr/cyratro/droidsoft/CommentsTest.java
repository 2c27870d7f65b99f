/*
 * Covers an article's comment screen: its list, the dialog that posts a comment or a reply, and
 * the reload once a post succeeds. Each test opens a row's article and taps its comment button,
 * then builds DialogPostComment from the intent that screen started, so the dialog gets the same
 * extras. The result code the dialog sets is handed back to the comment screen by hand, and that
 * is what makes it fetch the article again and show the new comment. The second test goes through
 * the dialog's field checks, none of which may reach the server, and a server refusal that leaves
 * the result cancelled.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import fr.cyratro.droidsoft.activity.DialogPostComment;
import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.fragment.ListCommentFragment;
import fr.cyratro.droidsoft.util.C;

/** Job 7: the comment list, the comment dialog, and the list refreshed after posting. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestBase {

	/**
	 * Opens the article at the given row, taps its comment button and lets the comment screen
	 * load.
	 */
	private KeyUpActivity openCommentsOfRow(int position) throws Exception {
		KeyUpActivity activity = launchHomeWithCarousel();
		touchRow(articleList(activity), position);
		shownPage(activity).findViewById(R.id.btComment).performClick();
		idleFor(300);
		return activity;
	}

	/**
	 * Builds the row view for comment i and returns its text without surrounding spaces.
	 */
	private static String comment(ListView list, int i) {
		return text(list.getAdapter().getView(i, null, list), R.id.lblCommentText).trim();
	}

	/**
	 * Runs the dialog activity through its start-up so its fields are filled from the extras and
	 * the saved preferences before the test reads them.
	 */
	private static DialogPostComment dialog(Intent intent) {
		return Robolectric.buildActivity(DialogPostComment.class, intent).setup().get();
	}

	/** Fills the fields and taps "Envoyer". */
	private static void send(DialogPostComment dialog, String pseudo, String email, String comment) {
		((EditText) dialog.findViewById(R.id.txtPseudo)).setText(pseudo);
		((EditText) dialog.findViewById(R.id.txtEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.txtComment)).setText(comment);
		// The send button is found by its label in the window's view tree, so changing that text
		// breaks this lookup.
		ArrayList<View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, "Envoyer", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void commentsListedThenAReplyIsPostedAndShowsAfterRefresh() throws Exception {
		KeyUpActivity activity = openCommentsOfRow(6);
		// Name and e-mail are saved before the dialog is built; the dialog prefills its fields
		// from them.
		activity.getSharedPreferences(C.PREFERENCES, 0).edit().putString(C.PREF_USERNAME, "Zoé").putString(C.PREF_EMAIL, "zoe@exemple.fr").commit();
		ListView list = (ListView) activity.findViewById(R.id.listComments);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Elle gère plusieurs comptes en même temps ?", comment(list, 0));
		assertTrue(comment(list, 1).startsWith("@Bastien : "));

		// a tap on a comment answers it
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// The reply is started for a result, and its parent extra names the author of the comment
		// being answered.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("Julien Marchand", request.getStringExtra("parent"));
		DialogPostComment dialog = dialog(request);
		assertEquals("Zoé", text(dialog.getWindow().getDecorView(), R.id.txtPseudo));
		assertEquals("zoe@exemple.fr", text(dialog.getWindow().getDecorView(), R.id.txtEmail));
		send(dialog, "Zoé", "zoe@exemple.fr", "Merci pour la réponse rapide");
		// The wait covers the post to the server; the request log then shows submit_comment was
		// sent for post 1021.
		waitFor(() -> shadowOf(dialog).getResultCode() == 24);
		assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("submit_comment") && r.contains("post_id=1021")));

		// The dialog was built on its own, so its result is delivered to the comment screen by
		// hand; that triggers a get_post reload, and the reply appears fourth with the parent's
		// name in front.
		shadowOf(activity).receiveResult(request, 24, null);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("@Julien Marchand : Merci pour la réponse rapide", comment(list, 3));
		assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("get_post") && r.contains("post_id=1021")));

		// rebuilt by the system, the comment list has lost its article: the app starts again
		controller.recreate();
		// The recreated comment screen finishes itself and starts KeyUpActivity again.
		assertTrue(controller.get().isFinishing());
		assertEquals(KeyUpActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noCommentsLayoutAndTheDialogRefusesBadFieldsAndAServerRefusal() throws Exception {
		KeyUpActivity activity = openCommentsOfRow(3);
		// The article at row 3 has no comments, so the empty layout is shown instead of a list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_comments).getVisibility());

		shadowOf(activity).clickMenuItem(ListCommentFragment.ID_COMMENT);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A new comment carries the post id, 1024 for this article, and no parent extra.
		assertEquals("1024", request.getStringExtra("postID"));
		assertFalse(request.hasExtra("parent"));
		DialogPostComment dialog = dialog(request);
		// Fields are checked in order (name, then e-mail, then length), and each failing send
		// shows its own toast; "Trop court" has 10 characters, below the minimum of 15.
		send(dialog, "", "zoe@exemple.fr", "Un commentaire assez long");
		assertEquals("Veuillez saisir un pseudo", ShadowToast.getTextOfLatestToast());
		send(dialog, "Zoé", "zoe.exemple.fr", "Un commentaire assez long");
		assertEquals("Veuillez saisir une adresse e-mail valide", ShadowToast.getTextOfLatestToast());
		send(dialog, "Zoé", "zoe@exemple.fr", "Trop court");
		assertEquals("Le commentaire doit contenir au moins 15 caractères", ShadowToast.getTextOfLatestToast());
		// None of the refused sends reached the server.
		assertFalse(server.getRequests().stream().anyMatch(r -> r.contains("submit_comment")));

		// the site refuses a comment on a post it does not have
		DialogPostComment refused = dialog(new Intent(request).putExtra("postID", "999"));
		send(refused, "Zoé", "zoe@exemple.fr", "Un commentaire assez long");
		waitFor(() -> "Une erreur est survenue".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the dialog stays open with its result cancelled, so the comment screen
		// would not reload.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
	}
}
