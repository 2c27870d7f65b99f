package fr.cyratro.droidsoft.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.cyratro.droidsoft.util.C;

import java.text.SimpleDateFormat;

/**
 * Gestion de la base de données
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	/** Outils permettant de convertir une date a partir du format de la base de données */
	public static final SimpleDateFormat DB_DATETIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/////////////////////////////
	// CHAMPS DE LA BASE DE DONNEES
	/////////////////////////////

	// Articles
	public static final String DB_TABLE_ARTICLE = "article";
	public static final String DB_ARTICLE_ID = "_id";
	public static final String DB_ARTICLE_TITRE = "titre";
	public static final String DB_ARTICLE_AUTEUR = "auteur";
	public static final String DB_ARTICLE_CATEGORIE = "categorie";
	public static final String DB_ARTICLE_DATE = "date";
	public static final String DB_ARTICLE_IMAGE = "image";
	public static final String DB_ARTICLE_CONTENU = "contenu";
	public static final String DB_ARTICLE_API = "api";
	public static final String DB_ARTICLE_EXCERPT = "excerpt";
	public static final String DB_ARTICLE_FAVORI = "favori";

	// Commentaires
	public static final String DB_TABLE_COMMENTAIRE = "commentaire";
	/**
	 * Both tables use _id as their key, the column name Android's CursorAdapter expects.
	 * CommentaireAdapter also writes it literally in its queries.
	 */
	public static final String DB_COMMENTAIRE_ID = "_id";
	public static final String DB_COMMENTAIRE_AUTEUR = "auteur";
	public static final String DB_COMMENTAIRE_DATE = "date";
	public static final String DB_COMMENTAIRE_CONTENU = "contenu";
	public static final String DB_COMMENTAIRE_FK_ARTICLE = "fk_article";
	/**
	 * fk_parent is a plain integer with no reference constraint, unlike fk_article.
	 */
	public static final String DB_COMMENTAIRE_FK_PARENT = "fk_parent";

    //Instance de l'helper
    private static DBOpenHelper instance = null;
    /**
     * Opened once together with the helper, then handed to every caller of getDatabase.
     */
    private static SQLiteDatabase dbInstance = null;

    //Retourne l'instance unique de l'helper, créée au premier appel
    public static DBOpenHelper getInstance(Context mContext){
        // Lazy single instance. The first caller's context builds the helper and opens the
        // writable database, and contexts passed later are ignored.
        if(instance == null){
            instance = new DBOpenHelper(mContext, C.DB_NAME, null, C.DB_VERSION);
            dbInstance = instance.getWritableDatabase();
        }
        return instance;
    }

    //Retourne la base de données ouverte en écriture
    public static SQLiteDatabase getDatabase(Context mContext){
        // Makes sure the helper exists so that the database opened in getInstance can be returned.
        getInstance(mContext);
        return dbInstance;
    }
	
	/********************************************************************************************************
	 *  Debut de la methode DBUpenHelper
	 *  @param context
	 *  @param name	
	 *  @param factory
	 *  @param version
	 */
	private DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,	int version) {
		// Private, so instances only come from getInstance.
		super(context, name, factory, version);
	}
	/************************************** FIN *************************************************************/
	
	

	/********************************************************************************************************
	 *  Debut de la methode onCreate
	 *  @param db
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		// On crée les tables avant tout accès à la base
		createTableArticle(db);
		createTableCommentaires(db);
	}
	/************************************** FIN *************************************************************/
	
	
	
	/********************************************************************************************************
	 *  Debut de la methode onUpgrade
	 *  @param db
	 *  @param oldVersion
	 *  @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables with every stored article and comment, then
		// recreates them empty. Raising C.DB_VERSION therefore wipes the cache.
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_ARTICLE+";");
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_COMMENTAIRE+";");
		onCreate(db); // On réinstalle la base de données
	}
	/************************************** FIN *************************************************************/
	
	
	
	/********************************************************************************************************
	 *  Debut de la methode createTableArticle
	 *  @param db
	 */
	private void createTableArticle(SQLiteDatabase db) {
		// favori defaults to 0 when an insert leaves it out. The date column is TIMESTAMP here but
		// DATETIME in the comment table.
		db.execSQL("CREATE TABLE "+
				DB_TABLE_ARTICLE+" ("+
				DB_ARTICLE_ID+ " INTEGER PRIMARY KEY, "+
				DB_ARTICLE_TITRE+ " VARCHAR(100), "+
				DB_ARTICLE_AUTEUR+ " VARCHAR(100), "+
				DB_ARTICLE_CATEGORIE+ " VARCHAR(100), "+
				DB_ARTICLE_API+ " VARCHAR(100), "+
				DB_ARTICLE_DATE+ " TIMESTAMP, "+
				DB_ARTICLE_IMAGE+ " VARCHAR(200), "+
				DB_ARTICLE_CONTENU+ " TEXT, "+
				DB_ARTICLE_EXCERPT+ " VARCHAR(200), "+
				DB_ARTICLE_FAVORI+ " INTEGER CONSTRAINT c_default DEFAULT 0);");
	}
	/************************************** FIN *************************************************************/
	
	
	
	/********************************************************************************************************
	 *  Debut de la methode createTableCommentaires
	 *  @param db
	 */
	private void createTableCommentaires(SQLiteDatabase db) {
		// The cascade on fk_article only applies on connections where SQLite foreign key
		// enforcement is switched on.
		db.execSQL("CREATE TABLE "+
				DB_TABLE_COMMENTAIRE+"("+
				DB_COMMENTAIRE_ID+ " INTEGER PRIMARY KEY, "+
				DB_COMMENTAIRE_AUTEUR+ " VARCHAR(100), "+
				DB_COMMENTAIRE_DATE + " DATETIME, "+
				DB_COMMENTAIRE_CONTENU+ " TEXT, "+
				DB_COMMENTAIRE_FK_ARTICLE+ " INTEGER REFERENCES "+DB_TABLE_ARTICLE+"("+DB_ARTICLE_ID+") ON DELETE CASCADE, "+
				DB_COMMENTAIRE_FK_PARENT+ " INTEGER);");
	}
	/************************************** FIN *************************************************************/

}
