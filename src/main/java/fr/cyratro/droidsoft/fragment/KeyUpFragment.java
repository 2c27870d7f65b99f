/*
 * Acts as the base fragment of the screens: it caches the host activity once that activity exists,
 * pushes a title to it on start, and gives subclasses shortcuts for view lookup and private shared
 * preferences. Every host must be a KeyUpActivity, because getSuperActivity casts to it.
 */
package fr.cyratro.droidsoft.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.util.C;

public class KeyUpFragment extends Fragment {
	
	private Activity superActivity;
	protected String title;
	
	protected KeyUpActivity getSuperActivity() {
		// Before onActivityCreated has cached the activity, this falls back to getActivity(). Both
		// branches cast, so a host of another type throws ClassCastException.
		return (superActivity!=null)?(KeyUpActivity)superActivity:(KeyUpActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_default, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is cached here so later calls don't depend on getActivity().
		superActivity = getActivity();
	}
	
	@Override
	public void onStart() {
		// A null title leaves the activity's current title unchanged.
		if (title != null) {
			getSuperActivity().setCustomTitle(title);
		}
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	protected View findViewById(int id) {
		// This works only while the fragment has a view, that is between onCreateView and view
		// destruction. Otherwise getView() is null.
		return getView().findViewById(id);
	}
	
	protected SharedPreferences getPrefs() {
		return getActivity().getSharedPreferences(C.PREFERENCES, Context.MODE_PRIVATE);
	}

	public String getTitle() {
		return title;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

}
