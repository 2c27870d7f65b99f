/*
 * Shows the settings screen: when the activity is created it fills the username and e-mail fields
 * and the push and font checkboxes from the shared preferences, then wires rows to clearing the
 * article cache, rating the app and sharing it. Ticking the push box registers or unregisters push
 * at once, but every edited value is written back only in onStop, in one commit. onStop therefore
 * relies on prefs and the views having been set in onActivityCreated. The options menu is enabled
 * only on tablets in landscape, where it hides the refresh, comment, favourite and share items
 * declared by the list, detail and comment fragments.
 */
package fr.cyratro.droidsoft.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.push.GCMUtil;
import fr.cyratro.droidsoft.util.C;
import fr.cyratro.droidsoft.util.Fonts;
import fr.cyratro.droidsoft.util.VersionUtil;

public class ReglageFragment extends KeyUpFragment {
	private EditText txtPseudo, txtEmail;
	private CheckBox cbPush, cbFont;
	/**
	 * Set in onActivityCreated and reused in onStop; null before the first onActivityCreated.
	 */
	private SharedPreferences prefs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's layout_ attributes are not resolved
		// against container.
		return inflater.inflate(R.layout.fragment_reglages, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Assigned before the superclass call so the title is already set when that call runs.
		title = getString(R.string.menu_reglages);
		
		super.onActivityCreated(savedInstanceState);
		
		// Without this call onCreateOptionsMenu below is never invoked for this fragment, so
		// phones and portrait tablets keep the menu unchanged.
		if (VersionUtil.isTablet(getSuperActivity()) && VersionUtil.isLandScape(getSuperActivity()))
			setHasOptionsMenu(true);
		
		getSuperActivity().trackEvent(C.GA_FORUM, "", "");
		
		txtPseudo = (EditText) getView().findViewById(R.id.txtPseudo);
		txtEmail = (EditText) getView().findViewById(R.id.txtEmail);
		cbPush = (CheckBox) getView().findViewById(R.id.cb_push);
		cbFont = (CheckBox) getView().findViewById(R.id.cb_font);
		
		prefs = getPrefs();
		// Missing keys fall back to an empty name and e-mail, push on and custom font off.
		txtPseudo.setText(prefs.getString(C.PREF_USERNAME, ""));
		txtEmail.setText(prefs.getString(C.PREF_EMAIL, ""));
		cbPush.setChecked(prefs.getBoolean(C.PREF_PUSH, true));
		cbFont.setChecked(prefs.getBoolean(C.PREF_FONT, false));
		
		// vider cache
		LinearLayout layoutCache = (LinearLayout) getView().findViewById(R.id.layout_cache);
		layoutCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSuperActivity().getArticleAdapter().clearCache();
				Toast.makeText(getSuperActivity(), R.string.alert_clear_cache, Toast.LENGTH_SHORT).show();
			}
		});
		
		// noter the app
		LinearLayout layoutNoterApp = (LinearLayout) getView().findViewById(R.id.layout_noter);
		layoutNoterApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSuperActivity().noteApp();
			}
		});
		
		// partager the app
		LinearLayout layoutPartagerApp = (LinearLayout) getView().findViewById(R.id.layout_partager);
		layoutPartagerApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSuperActivity().shareApp();
			}
		});
		
		// Attached after setChecked above, so restoring the saved state does not trigger a
		// register or unregister call.
		cbPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts immediately, while the checkbox value itself reaches the preferences only
				// in onStop.
				if (isChecked)
					GCMUtil.registerToPush(getSuperActivity());
				else 
					GCMUtil.unRegisterToPush(getSuperActivity());
			}
		});
		
		cbFont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		
		// Section titles get the bold face and their subtitles the light face.
		Fonts.setBoldFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblTitleViderCache));
		Fonts.setBoldFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblTitleIdentite));
		Fonts.setBoldFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblTitlePush));
		Fonts.setBoldFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblTitleNoter));
		Fonts.setBoldFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblTitlePartager));
		
		Fonts.setLightFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblSubTitleViderCache));
		Fonts.setLightFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblSubTitleNoter));
		Fonts.setLightFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblSubTitlePartager));
		
		cbPush.setTypeface(Fonts.getLightFont(getSuperActivity()));
		txtPseudo.setTypeface(Fonts.getLightFont(getSuperActivity()));
		txtEmail.setTypeface(Fonts.getLightFont(getSuperActivity()));
	}
	
	@Override
	public void onStart() {
		// Done before super.onStart so the activity already knows the settings API is current.
		getSuperActivity().hideSplashScreen();
		getSuperActivity().setCurrentApi(C.API_REGLAGE);
		super.onStart();
	}

	@Override
	public void onStop() {
		// commit() writes synchronously on the UI thread, so the values are stored before
		// super.onStop runs.
		prefs.edit()
		.putString(C.PREF_USERNAME, txtPseudo.getText().toString())
		.putString(C.PREF_EMAIL, txtEmail.getText().toString())
		.putBoolean(C.PREF_PUSH, cbPush.isChecked())
		.putBoolean(C.PREF_FONT, cbFont.isChecked())
		.commit();
		
		super.onStop();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Each item is hidden in its own try, so a missing item (findItem returns null and
		// setVisible throws) does not stop the later items from being hidden.
		try {
			menu.findItem(ListArticleFragment.ID_REFRESH).setVisible(false);
		} catch(Exception e) {}
		
		try {
			menu.findItem(SlidingDetailArticleFragment.ID_COMMENT).setVisible(false);
		} catch(Exception e) {}
		
		try {
			menu.findItem(SlidingDetailArticleFragment.ID_FAVORIS).setVisible(false);
		} catch(Exception e) {}
		
		try {
			menu.findItem(SlidingDetailArticleFragment.ID_SHARE).setVisible(false);
		} catch(Exception e) {}
		
		try {
			menu.findItem(ListCommentFragment.ID_COMMENT).setVisible(false);
		} catch(Exception e) {}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
}
