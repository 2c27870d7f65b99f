package fr.cyratro.droidsoft.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

/**
 * Constantes générales
 */
@SuppressLint("SimpleDateFormat")
public final class C {
	
	/////////////////////////////
	// SITE
	/////////////////////////////

	/** Adresse du site */
	public final static String URL_MAIN = "https://newsapp.example/";
	/** Adresse du site partenaire */
	public final static String URL_ISOFT = "https://partnersite.example/";
	/** Adresse du forum */
	public final static String URL_FORUM = "https://newsapp.example/forum/";

	/////////////////////////////
	// ADMOB
	/////////////////////////////

	/** Identifiant Admob */
	public final static String ADMOB_ID	= "ca-app-pub-0000000000000000/0000000000";

	/////////////////////////////
	// CHEMIN
	/////////////////////////////

	/** Dossier où les images sont sauvegardées **  */
	public final static String FOLDER_IMAGE_SAVED = "sdcard/Pictures/NewsApp";

    /////////////////////////////
    // GOOGLE ANALYTICS
    /////////////////////////////

    /** Gestionnaire Forum google analytics */
    public final static String GA_FORUM = "forum";
    /** Gestionnaire isoft google analytics */
    public final static String GA_ISOFT = "isoft";
	/** Gestionnaire Liste article google analytics */
	public final static String GA_LISTE_ARTICLE = "liste_articles";
    /** Gestionnaire Détail article google analytics  */
    public final static String GA_DETAIL_ARTICLE = "detail_article";
    /** Gestionnaire popUp commentaire google analytics */
    public final static String GA_POPUP_COMMENTAIRE = "popup_commentaire";
	/** Gestionnaire liste commentaires google analytics */
	public final static String GA_LISTE_COMMENTAIRES = "liste_commentaires";
	/** Gestionnaire partage article google analytics */
    public final static String GA_PARTAGE_ARTICLE = "partage_article";
	/** Gestionnaire push google analytics */
	public final static String GA_PUSH = "push";
    /** Gestionnaire réglages google analytics */
    public final static String GA_REGLAGE = "reglage";
    /** Gestionnaire écran de démarrage google analytics */
    public final static String GA_SPLASHSCREEN = "splashscreen";
	/** Catégorie google analytics */
	public final static String GA_CATEGORY = "droidsoft";


	/////////////////////////////
	// DEMARRAGE
	/////////////////////////////
	
	/** Temps d'affichage du démarrage */
	public final static long TIME_SPLASH = 1500;

	/////////////////////////////
	// CAROUSEL
	/////////////////////////////

	/** Durée du défilement automatique en milliseconde*/
	public final static int TIME_CAROUSEL_TURN = 4500;

	/////////////////////////////
	// DATE
	/////////////////////////////
	
	/** Format des dates **  */
	public final static SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM"); 
	
	/////////////////////////////
	// FAVORIS
	/////////////////////////////

	/** Nombre d'articles dans la sélection **  */
	public final static int NB_ARTICLE_IN_SELECTION = 4;
	/** Délai avant la mise à jour de la sélection en cache, en milliseconde **  */
	public final static long TIME_IN_MILLI_BEFORE_CACHED_SELECTION_UPDATE = 24 * 3600 * 1000;
	
	/////////////////////////////
	// PUSH
	/////////////////////////////
	
	/** Identifiant du gcm */
	public final static String PUSH_ID = "000000000000";
	
	/////////////////////////////
	// BASE DE DONNEES
	/////////////////////////////
	
	/** Version de la base de données */
	public final static int DB_VERSION = 1; // Version de la database
	/** Nom de la base de données */
	public final static String DB_NAME = "droidsoftdatabase.db";
	
	/////////////////////////////
	// INTENT
	/////////////////////////////

	/** Paramètre de transition d'article */
	public final static String ID_ARTICLE_PARCELABLE = "json";
	/** Paramètre de position d'article */
	public final static String ID_ARTICLE_POSITION = "position";

	/////////////////////////////
	// API
	/////////////////////////////

	/** API Accueil */
	public final static String API_ACCUEIL = "get_recent_posts";
	/** API Recherche */
	public final static String API_RECHERCHE = "get_search_results";
	/** API Catégories */
	public final static String API_CATEGORIES = "get_category_posts";
	/** API La sélection */
	public final static String API_LA_SELECTION = "get_tag_posts";
	/** Favoris */
	public final static String API_FAVORIS = "-favoris-";
	/** WebView */
	public final static String API_WEBVIEW = "-webView-";
	/** Réglage */
	public final static String API_REGLAGE = "-reglage-";
	
	/////////////////////////////
	// CATEGORIE
	/////////////////////////////
	
	/** Applications */
	public final static String API_PARAMETER_LES_APPLICATIONS = "19";
	/** Tests */
	public final static String API_PARAMETER_LES_TESTS = "80";
	/** Bons plans **/
	public final static String API_PARAMETER_LES_BONS_PLANS = "33";
	/** Jeux vidéos **/
	public final static String API_PARAMETER_LES_JEUX_VIDEOS = "35";
	/** Fonds d'écrans **/
	public final static String API_PARAMETER_LES_FONDS_D_ECRAN = "37";
	/** Rumeurs **/
	public final static String API_PARAMETER_LES_RUMEURS = "36";
	/** Tutoriels **/
	public final static String API_PARAMETER_LES_TUTORIELS = "27";
	/** Les appareils **/
	public final static String API_PARAMETER_LES_APPAREILS = "549";
	
	////////////////////////////
	/// Paramètre
	////////////////////////////

	/** Préférences */
	public final static String PREFERENCES = "droidsoftprefs";
	/** PREF Taille de la police */
	public final static String PREF_FONT = "font";
	/** PREF UUID */
	public final static String PREF_UUID = "uuid";
	/** PREF Push */
	public final static String PREF_PUSH = "push";
	/** PREF Email */
	public final static String PREF_EMAIL = "email";
    /** PREF Username */
    public final static String PREF_USERNAME = "username";
	/** PREF Register ID **/
	public final static String PREF_PUSH_ID = "registerId";
	/** PREF Dernier lancement */
	public final static String PREF_LAST_LAUNCH = "lastLaunch";
	/** PREF Nombre de démarrages depuis la dernière fermeture */
	public final static String PREF_NB_DEMARRAGE = "nbLaunch";
	/** Email */
	public final static String MAIL = "contact@newsapp.example";

	////////////////////////////
	// Articles
	////////////////////////////

	/** Nombre d'articles par page */
	public final static int NB_ARTICLE_BY_PAGE = 10;

	/////////////////////////////
	// WebView
	/////////////////////////////

	/** Image du lecteur vidéo youtube */
	public final static String URL_IMG_YOUTUBE = "file:///android_asset/ic_youtube_player.png";

	/** Début du code HTML */
	public final static String HTML_BEFORE_1 = "<html><head><script src = \"https://www.youtube.com/player_api\"></script><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
			"<style>img, iframe, p, div{max-width: 100%; height: auto; overflow:hidden; margin:5px 0} p, div{width: 100% !important; margin:0; padding:0; line-height:1.3em}p {margin-bottom:10px}h2, h3 {text-transform:uppercase; line-height:1.8em; font-weight:bold}" +
			"blockquote {font-style: italic;position: relative;background-color: #eff4e1;border-radius: 10px;padding: 30px 30px 10px;margin: 2em 10px;border: 1px solid #CDDD9E;}" +
			"div.wp-caption, div.wp-caption img, div.wp-caption p { max-width:98% !important; }.wp-caption-text {font-family: Arial, 'Helvetica Neue', Tahoma,  Helvetica; color: #888; font-size: 12px;}" +
			".category-gallery .size-thumbnail img,.format-gallery .size-thumbnail img{border:10px solid #f1f1f1;margin-bottom:0}.category-gallery .gallery-thumb,.format-gallery .gallery-thumb{float:left;margin-right:20px;margin-top:-4px}.home #content .category-gallery .entry-utility,.home #content .format-gallery .entry-utility{padding-top:4px}.gallery{margin:0 auto 18px}.gallery .gallery-item{float:left;margin-top:0;text-align:center;width:33%}.gallery-columns-2 .gallery-item{width:50%}.gallery-columns-4 .gallery-item{width:25%}.gallery-columns-2 .attachment-medium{max-width:92%;height:auto}.gallery-columns-4 .attachment-thumbnail{max-width:84%;height:auto}.gallery .gallery-caption{color:#888;font-size:12px;margin:0 0 12px}.gallery dl{margin:0}.gallery img{border:10px solid #f1f1f1}table{border-collapse:collapse; border:1px solid #e7e7e7;margin:0 -1px 24px 0;text-align:left;width:100%}thead th,tr th{color:#888;font-size:12px;font-weight:700;line-height:18px;padding:9px 24px}tr td{border-top:1px solid #e7e7e7;padding:6px 24px}tr.odd td{background:#f2f7fc}" +
			"html { min-height:300px;  margin:0; padding:0;  } body { margin:0 12px 0 15px;  text-align:justify; font-size:";
	/**
	 * HTML_BEFORE_1 ends right after "font-size:" and this part starts with "em;". The caller puts
	 * a bare number between them: HTML_BEFORE_1 + 1.2 + HTML_BEFORE_2 yields "font-size:1.2em;". A
	 * unit or semicolon in that number would break the rule. This part closes the head and opens
	 * the body, so the article HTML follows it.
	 */
	public final static String HTML_BEFORE_2 = "em;  padding:0; padding-bottom:10px; font-family: 'Helvetica Neue',Helvetica, Arial,  Tahoma !important;  } " +
			"a:link, a:visited { text-decoration:underline; color:#999999;} a:hover { text-decoration:none} ul, ol {padding-left: 20px;list-style: disc; margin-bottom:15px;  } " +
			"li, span { font-size:1em !important} " +
			".wp-caption { background: #f1f1f1; line-height: 18px;margin-bottom: 10px;max-width: 100% !important; padding: 4px 2px 0 2px;text-align: center;}" +
			".wp-caption p.wp-caption-text {color: #888;font-size: 0.9em; margin-top:2px;}" +
			".aligncenter, img.aligncenter {clear: both;display: block;margin-left: auto;margin-right: auto;}" +
			"div.market-container {width: 99% !important; border:0px; margin:0 auto; margin-top:5px; padding: 0; -moz-border-radius: 10px; -khtml-border-radius: 10px; border-radius: 10px;border:1px solid #EEEEEE; background:#FCFCFC} " +
			"div.market-container  table { border:none;} table.market-table { border-collapse: collapse; border:none !important; width: 100%; margin:0 auto !important;  vertical-align:middle; } table.market-table tr td { border:none !important; margin: 0; vertical-align:middle; padding:5px 10px;} " +
			"table.market-table #icona { width: 75px; height: 75px; text-align: center;} table.market-table #installa { width: 25%;  text-align: center; padding-bottom:0px;} table.market-table #icona img { width: 100%; border: 0;} table.market-table #testo { padding:10px 0; } " +
			"table.market-table #installa a { display:block; padding:12px 5px; margin:  0; color:#fff; background: #4CAF50; font-weight:bold; font-size:11px; border: 0; border-radius:3px; box-shadow: 0 1px 0px #666666; text-decoration:none; } " +
			"table.market-table #installa a.amazonshop {background: #EF8C34; display:none}" +
			"table.market-table #installa a.googleplay {margin-bottom:5px; /*display:none*/}" +
			"span.sav-name { font-size: 13x; font-weight:bold; color: #75BF44; line-height: 20px; text-overflow: ellipsis;  overflow: hidden;  } " +
			"span.sav-developer { font-size: 11px !important; color: #666; line-height: 17px; text-overflow: ellipsis;  overflow: hidden;  } " +
			"span.sav-price, span.sav-valutazione { font-size: 10px !important; color: #000; line-height:12px; } " +
			"span.sav-valutazione img { display: inline; margin: 0; padding: 0; border: 0;}</style></head><body>";
	/**
	 * Appended after the article HTML to close the body and html tags opened by the two
	 * HTML_BEFORE parts.
	 */
	public final static String HTML_AFTER = "</body></html>";

	/////////////////////////////
	// Commentaire
	/////////////////////////////

	/** Identifiant du commentaire de test */
	public final static String TEST_POST_ID_COMMENT = "7376";

}
