/*
 * Builds the side navigation menu and keeps at most one of its twelve rows highlighted. After the
 * host activity exists, initMenu looks up each row and its label, applies the regular font, and
 * gives each row a click handler. Each handler asks the activity to navigate, calls
 * clearBackgrounds to reset every row to the default background and white text, and then marks its
 * own row. The search field hides the keyboard, hands the typed text to the activity's search,
 * empties itself and clears every highlight. The row and label fields are only filled in initMenu,
 * so clearBackgrounds must not run before onActivityCreated.
 */
package fr.cyratro.droidsoft.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.util.Fonts;

public class SlidingMenuFragment extends KeyUpFragment{
	
	/**
	 * Labels pair with the rows in the next line by position, and clearBackgrounds resets both
	 * lists together, so a new row needs an entry in each list and in clearBackgrounds.
	 */
	private TextView lblAcceuil, lblMesFavoris, lblLaSelection, lblLesBonsPlans, lblLesApplications, lblLesJeuxVideos, lblLesAppareils, lblLesTutoriels, lblLesFondsDecran, lblIsoft, lblContactezNous, lblReglages;
	private LinearLayout menuAcceuil, menuMesFavoris, menuLaSelection, menuLesBonsPlans, menuLesApplications, menuLesJeuxVideos, menuLesAppareils, menuLesTutoriels, menuLesFondsDecran, menuIsoft, menuContactezNous, menuReglages;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout root's layout_* attributes are not resolved against the
		// container, and the view is not attached here; the fragment manager attaches the returned
		// view.
		return inflater.inflate(R.layout.fragment_sliding_menu, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// initMenu reads everything through getView(), which only returns the view from
		// onCreateView once that has run, so the lookups wait until this point.
		initMenu();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, not only the first, so the favourites count is recomputed every time
		// the menu fragment becomes visible again.
		getSuperActivity().updateNbFavoris();
	}
	
	
	
	/**
	 * Order matters here: fields are filled first, then fonts are applied, then listeners that
	 * read those fields are attached; a listener firing before its field is set would dereference
	 * null.
	 */
	private void initMenu(){
		//Init des menus
		menuAcceuil = (LinearLayout) getView().findViewById(R.id.menuAccueil);
		menuMesFavoris = (LinearLayout) getView().findViewById(R.id.menuMesFavoris);
		menuLaSelection = (LinearLayout) getView().findViewById(R.id.menuLaSelection);
		menuLesBonsPlans = (LinearLayout) getView().findViewById(R.id.menuLesBonsPlans);
		menuLesApplications = (LinearLayout) getView().findViewById(R.id.menuLesApplications);
		menuLesJeuxVideos = (LinearLayout) getView().findViewById(R.id.menuLesJeuxVideos);
		menuLesAppareils = (LinearLayout) getView().findViewById(R.id.menuLesAppareils);
		menuLesTutoriels = (LinearLayout) getView().findViewById(R.id.menuLesTutoriels);
		menuLesFondsDecran = (LinearLayout) getView().findViewById(R.id.menuLesFondsDecran);
		menuIsoft = (LinearLayout) getView().findViewById(R.id.menuISoft);
		menuReglages = (LinearLayout) getView().findViewById(R.id.menuReglages);
		menuContactezNous = (LinearLayout) getView().findViewById(R.id.menuContactezNous);
		
		lblAcceuil = (TextView) getView().findViewById(R.id.lblAccueil);
		lblMesFavoris = (TextView) getView().findViewById(R.id.lblMesFavoris);
		lblLaSelection = (TextView) getView().findViewById(R.id.lblLaSelection);
		lblLesBonsPlans = (TextView) getView().findViewById(R.id.lblLesBonsPlans);
		lblLesApplications = (TextView) getView().findViewById(R.id.lblLesApplications);
		lblLesJeuxVideos = (TextView) getView().findViewById(R.id.lblLesJeuxVideos);
		lblLesAppareils = (TextView) getView().findViewById(R.id.lblLesAppareils);
		lblLesTutoriels = (TextView) getView().findViewById(R.id.lblLesTutoriels);
		lblLesFondsDecran = (TextView) getView().findViewById(R.id.lblLesFondsDecran);
		lblIsoft = (TextView) getView().findViewById(R.id.lblISoft);
		lblReglages = (TextView) getView().findViewById(R.id.lblReglages);
		lblContactezNous = (TextView) getView().findViewById(R.id.lblContactezNous);
		
		//Init form
		EditText txtRecherche = (EditText) getView().findViewById(R.id.txtRecherche);
		// The search field is local; only the listener below keeps a reference to it.
		Fonts.setRegularFont(getSuperActivity(), txtRecherche);
		Fonts.setRegularFont(getSuperActivity(), lblAcceuil);
		Fonts.setRegularFont(getSuperActivity(), lblMesFavoris);
		Fonts.setRegularFont(getSuperActivity(), lblLaSelection);
		Fonts.setRegularFont(getSuperActivity(), lblLesBonsPlans);
		Fonts.setRegularFont(getSuperActivity(), lblLesApplications);
		Fonts.setRegularFont(getSuperActivity(), lblLesJeuxVideos);
		Fonts.setRegularFont(getSuperActivity(), lblLesAppareils);
		Fonts.setRegularFont(getSuperActivity(), lblLesTutoriels);
		Fonts.setRegularFont(getSuperActivity(), lblLesFondsDecran);
		Fonts.setRegularFont(getSuperActivity(), lblIsoft);
		Fonts.setRegularFont(getSuperActivity(), lblReglages);
		Fonts.setRegularFont(getSuperActivity(), lblContactezNous);
		// The two heading labels get the font but are not stored in fields, so clearBackgrounds
		// never recolours them.
		Fonts.setRegularFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblCategories));
		Fonts.setRegularFont(getSuperActivity(), (TextView) getView().findViewById(R.id.lblAutre));
		
		
		//Acceuil
        menuAcceuil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	// Navigation comes first, then the highlight swap, so the new row is marked even
            	// if the activity replaces the content fragment synchronously.
            	getSuperActivity().toAccueil(false, false);
            	// Clearing must precede the highlight; reversed, the reset would wipe the row just
            	// selected and leave none marked.
            	clearBackgrounds();
				menuAcceuil.setBackgroundResource(R.drawable.bg_menu_item_selected);
				// "#83C967" is a six-digit RGB string, so parseColor returns it fully opaque; it
				// is parsed again on every click.
				lblAcceuil.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
    	//Mes Favoris
        menuMesFavoris.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	// Same pattern as the home row: navigate, reset all rows, then mark this one.
            	getSuperActivity().toMesFavoris(false);
            	clearBackgrounds();
				menuMesFavoris.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblMesFavoris.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        //La Selection
        menuLaSelection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getSuperActivity().toLaSelection(false);
            	clearBackgrounds();
				menuLaSelection.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblLaSelection.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        //Les bons plans
        menuLesBonsPlans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getSuperActivity().toLesBonsPlans(false);
            	clearBackgrounds();
				menuLesBonsPlans.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblLesBonsPlans.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        


        //Les applications
        menuLesApplications.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getSuperActivity().toLesApplications(false);
            	clearBackgrounds();
				menuLesApplications.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblLesApplications.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        //Les jeux videos
        menuLesJeuxVideos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getSuperActivity().toLesJeuxVideos(false);
            	clearBackgrounds();
				menuLesJeuxVideos.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblLesJeuxVideos.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        //Les appareils
        menuLesAppareils.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getSuperActivity().toLesAppareils(false);
            	clearBackgrounds();
				menuLesAppareils.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblLesAppareils.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        //Les tutoriels
        menuLesTutoriels.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getSuperActivity().toLesTutoriels(false);
            	clearBackgrounds();
				menuLesTutoriels.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblLesTutoriels.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        //les fonds d'ecran
        menuLesFondsDecran.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getSuperActivity().toLesFondsDecran(false);
            	clearBackgrounds();
				menuLesFondsDecran.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblLesFondsDecran.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        //ISoft
        menuIsoft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getSuperActivity().toISoft(false);
            	clearBackgrounds();
				menuIsoft.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblIsoft.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        //reglages
        menuReglages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Unlike most rows, the settings call takes no argument; the highlight steps are
            	// unchanged.
            	getSuperActivity().toReglages();
            	clearBackgrounds();
				menuReglages.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblReglages.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        //Contactez nous
        menuContactezNous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Same three steps; a newly added row only needs its own navigation call plus
            	// these two highlight lines.
            	getSuperActivity().toContactezNous();
            	clearBackgrounds();
				menuContactezNous.setBackgroundResource(R.drawable.bg_menu_item_selected);
				lblContactezNous.setTextColor(Color.parseColor("#83C967"));
            }
        });
        
        

        
        
        
        
        
        //Actions sur les champs de saisies
        //Champ de recherche
        txtRecherche.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    // Fires for any editor action ID and key event, since neither is checked, so any IME
		    // action or Enter key that reaches the listener starts a search.
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,
		            KeyEvent event) {
		        //hide virtual keyboard
		    	InputMethodManager inputMethodManager = (InputMethodManager)  getSuperActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    	// Flags of 0 hide the keyboard regardless of how it was shown; the token comes
		    	// from the field itself, so it must still be attached to a window.
		    	inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    	//Appel a la classe de recherche
		    	getSuperActivity().toRechercher(v.getText().toString());
		    	//Reset txtView
		    	v.setText("");
		    	// A search result is not a menu row, so every row is reset and none stays
		    	// highlighted.
		    	clearBackgrounds();
		        // Returning true consumes the action, so the editor's default handling for it does
		        // not run afterwards.
		        return true;
		    }
		});

        
	}
	
	
	/**
	 * Permet d'effecer les mise en forme d'un click dans le menu lateral
	 */
	public void clearBackgrounds(){
		// A colour resource is passed as a background resource; it becomes a plain colour
		// drawable, replacing the selected-item drawable set by a click.
		menuAcceuil.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuMesFavoris.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuLaSelection.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuLesBonsPlans.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuLesApplications.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuLesJeuxVideos.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuLesAppareils.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuLesTutoriels.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuLesFondsDecran.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuIsoft.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuReglages.setBackgroundResource(R.color.color_bg_sliding_menu);
        menuContactezNous.setBackgroundResource(R.color.color_bg_sliding_menu);

		// Plain white is the unselected label colour that the click handlers swap for the green
		// highlight.
		lblAcceuil.setTextColor(Color.WHITE);
        lblMesFavoris.setTextColor(Color.WHITE);
        lblLaSelection.setTextColor(Color.WHITE);
        lblLesBonsPlans.setTextColor(Color.WHITE);
        lblLesApplications.setTextColor(Color.WHITE);
        lblLesJeuxVideos.setTextColor(Color.WHITE);
        lblLesAppareils.setTextColor(Color.WHITE);
        lblLesTutoriels.setTextColor(Color.WHITE);
        lblLesFondsDecran.setTextColor(Color.WHITE);
        lblIsoft.setTextColor(Color.WHITE);
        lblReglages.setTextColor(Color.WHITE);
        lblContactezNous.setTextColor(Color.WHITE);
	}
}
