package fr.cyratro.droidsoft.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.http.HTTPRequest;
import fr.cyratro.droidsoft.http.HTTPSender;
import fr.cyratro.droidsoft.model.Comment;
import fr.cyratro.droidsoft.util.C;
import fr.cyratro.droidsoft.util.VersionUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Activité pour la popup permettant de poster un commentaire
 *
 */
public class DialogPostComment extends Activity {

	// Layout container
	private LinearLayout layoutPopup;
	
	// Champs éditables
	private EditText txtPseudo;
	private EditText txtComment;
	private EditText txtEmail;
	private LinearLayout layoutLoading;
	
	// Autres variables
	private SharedPreferences prefs;
	
	// Id du post à commenter
	private String postID;
	
	// Pseudo du commentaire à répondre
	private String parent;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_post_comment);

		// Ouverture des préférences de l'application
		prefs = getSharedPreferences(C.PREFERENCES, Context.MODE_PRIVATE);

		// Initialisation des layouts
		layoutPopup = (LinearLayout) findViewById(R.id.dialog_post_comment);

		// Initialisations des champs textes
		txtPseudo = (EditText) findViewById(R.id.txtPseudo);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtComment = (EditText) findViewById(R.id.txtComment);
		
		// Init du chargement
		layoutLoading = (LinearLayout) findViewById(R.id.layoutChargements);

		// Chargement des animations
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
		
		// Lancement des animations
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) { layoutPopup.setVisibility(View.VISIBLE); }
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {}

		});
		layoutPopup.startAnimation(anim);

		// Récupération des extras contenues dans l'intent
		Bundle extras = getIntent().getExtras();
		// Without a postID there is nothing to comment on, so the popup shows an error and closes.
		// Pseudo and email are prefilled only when a postID is present.
		if (extras != null && extras.containsKey("postID")) { 
			postID = extras.getString("postID");
			if(extras.containsKey("parent")) {
				parent = extras.getString("parent");
			}
			// Remplissage automatique avec les préférences
			txtPseudo.setText(prefs.getString(C.PREF_USERNAME, ""));
			txtEmail.setText(prefs.getString(C.PREF_EMAIL, ""));
		}
		else {
			Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
			pseudoFinish();
		}
	}

	/**
	 * Lorsque le bouton d'envoi est cliqué
	 * @param v
	 */
	public void submit(View v) {

		// Récupération des données
		String pseudo = txtPseudo.getText().toString();
		String email = txtEmail.getText().toString();
		String comment = txtComment.getText().toString();
		
		// Vérification des données
		if(pseudo.equals("")) { Toast.makeText(this, R.string.error_no_pseudo, Toast.LENGTH_SHORT).show(); }
		else if(email.equals("") || !email.contains("@") || !email.contains(".")) { Toast.makeText(this, R.string.error_no_email, Toast.LENGTH_SHORT).show(); }
		else if(comment.length() < 15) { Toast.makeText(this, R.string.error_no_comment, Toast.LENGTH_SHORT).show(); }
		else {
			
			// Mise à jour des préférences
			prefs.edit().putString(C.PREF_USERNAME, txtPseudo.getText().toString())
			.putString(C.PREF_EMAIL, txtEmail.getText().toString()).commit();

			// Construction de la requête HTTP
			HTTPRequest request = new HTTPRequest("https://news.example/", 1, this);

			// Paramètres de la requête
			request.addGetParameter("json", "respond.submit_comment");
			request.addGetParameter("post_id", this.postID);
			// The device type is appended to the name: "abc" becomes "abc - tablette" or "abc -
			// mobile".
			request.addGetParameter("name",pseudo+(VersionUtil.isTablet(this) ? " - tablette":" - mobile"));
			request.addGetParameter("email", email);

			// Si le commentaire est une réponse à un autre
			if(this.parent != null) {
				// The reply prefix is added after the length check, so it never counts toward the
				// 15 characters. With parent "abc", "text" becomes "@abc : text".
				comment = "@"+this.parent+" : "+comment;
			}

			// Paramètre du commentaire
			request.addGetParameter("content", comment);

			// Construction de l'HTTPSender
			HTTPSender sender = new HTTPSender(request);

			////////////////////////////////////////////////////////
			//////////////////// EVENTS ////////////////////////////
			////////////////////////////////////////////////////////

			// OnStart
			sender.setOnStart(new HTTPRequest.OnStart() {
				@Override
				public void onStart(HTTPRequest request) {
					// Démarrage du chargement
					layoutLoading.setVisibility(LinearLayout.VISIBLE);
					
					// On cache le clavier quand la tâche est lancée
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// On cache sur chaque champ texte (au lieu de tout cacher d'un coup)
					mgr.hideSoftInputFromWindow(txtComment.getWindowToken(), 0);
					mgr.hideSoftInputFromWindow(txtPseudo.getWindowToken(), 0);
					mgr.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
				}
			});

			sender.setOnFinish(new HTTPRequest.OnFinish() {
				@Override
				public void onSuccess(String content, HTTPRequest request) {
					try {
						// Parsing JSON
						Gson gson = new Gson();
						Comment mComment = gson.fromJson(content, Comment.class);

						// Si le commentaire existe
						if(mComment.getId() != 0) {
							// On envoie le toast
							Toast.makeText(request.getContext(), R.string.alert_comment_sent, Toast.LENGTH_SHORT).show();

							// Code de résultat pour l'activité appelante
							DialogPostComment.this.setResult(24);
							layoutLoading.setVisibility(LinearLayout.GONE);
							pseudoFinish();
						} else {
							Toast.makeText(request.getContext(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
							layoutLoading.setVisibility(LinearLayout.GONE);
						}
					}
					// /!\ Si on a un souci au moment du parsing gson...
					catch (Exception e) {
						Toast.makeText(request.getContext(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
						layoutLoading.setVisibility(LinearLayout.GONE);
					}
				}

				@Override
				public void onFailed(HTTPRequest request) {
					Toast.makeText(request.getContext(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
					layoutLoading.setVisibility(LinearLayout.GONE);
					// A failed request closes the popup. A parse failure or an unknown result
					// keeps it open.
					pseudoFinish();
				}
			}); 

			sender.setOnErrorOccured(new HTTPRequest.OnErrorOccured() {

				@Override
				public void onNoInternetFound(HTTPRequest request) {
					// Network errors only hide the loader: the popup stays open with its text.
					Log.e("ERROR", "NO INTERNET");
					layoutLoading.setVisibility(LinearLayout.GONE);
				}
				@Override
				public void onIOException(HTTPRequest request, IOException e) {
					Log.e("ERROR", "IO");
					layoutLoading.setVisibility(LinearLayout.GONE);
				}
				@Override
				public void onClientProtocolException(HTTPRequest request,
						ClientProtocolException e) {
					Log.e("ERROR", "PROTOCOL");
					layoutLoading.setVisibility(LinearLayout.GONE);
				}

			});

			// Démarrage de l'HTTPSender
			sender.start();
		}
	}

	/**
	 * Lorsque le bouton d'annulation est cliqué
	 * @param v
	 */
	public void cancel(View v) { pseudoFinish(); }

	/**
	 * Lors de la mise en pause de l'activité
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause finishes the activity, so typed text is not kept when the user leaves the
		// screen.
		this.finish();
	}

	/**
	 * Animation permettant de "supprimer" la popup
	 */
	private void pseudoFinish() {
		// The loader is hidden first so that it does not fade out with the popup.
		layoutLoading.setVisibility(LinearLayout.GONE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				layoutPopup.setVisibility(View.INVISIBLE);
				// finish() waits for the end of the fade-out so that the animation is seen. Back
				// and cancel go through here.
				DialogPostComment.this.finish();
			}
		});
		layoutPopup.startAnimation(anim);
	}

	/**
	 * Lorsqu'on clique sur le bouton back
	 */
	@Override
	public void onBackPressed() { pseudoFinish(); }
}
