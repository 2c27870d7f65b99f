package fr.cyratro.droidsoft.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.cyratro.droidsoft.model.Comment;
import fr.cyratro.droidsoft.model.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Gère les commentaires dans la base de données
 */
public class CommentaireAdapter {

	/** Base de données */
	private SQLiteDatabase db;

	/**
	 * Constructeur
	 * @param context : Contexte
	 */
	public CommentaireAdapter(Context context) {
		// The handle comes from DBOpenHelper's shared instance, so every adapter works on the same
		// writable database.
		db = DBOpenHelper.getDatabase(context);
	}

	/**
	 * Enregistre / met a jours les commentaires dans une base de données
	 *
	 * @param commentaires : Commentaires à enregistrer
	 * @param idArticle : Identifiant de l'article
	 */
	public void saveComments(Comment[] commentaires, int idArticle) {
		// All inserts and updates in the loop are committed together by setTransactionSuccessful.
		// An empty array opens and closes a transaction with nothing in it.
		db.beginTransaction(); // On lance la "transaction"
		try {
			for (Comment commentaire : commentaires) { // Pour tous les commentaires

				ContentValues values = new ContentValues(); // On ajoute les éléments du commentaire à la BDD

				values.put(DBOpenHelper.DB_COMMENTAIRE_ID, commentaire.getId());
				String auteur;
				// A comment with an author object stores that author's name. Otherwise the free-text
				// name on the comment is stored.
				if (commentaire.getAuthor() != null) {
					auteur = commentaire.getAuthor().getName();
				} else {
					auteur = commentaire.getName();
				}

				values.put(DBOpenHelper.DB_COMMENTAIRE_AUTEUR, auteur);
				values.put(DBOpenHelper.DB_COMMENTAIRE_CONTENU, commentaire.getContent());
				// If the date does not parse, the date column is left out of values. A new row then
				// gets no date, and an existing row keeps its stored date.
				try {
					values.put(DBOpenHelper.DB_COMMENTAIRE_DATE, DBOpenHelper.DB_DATETIME_FORMATTER.format(DateUtil.format.parse(commentaire.getDate())));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				values.put(DBOpenHelper.DB_COMMENTAIRE_FK_ARTICLE, idArticle);
				values.put(DBOpenHelper.DB_COMMENTAIRE_FK_PARENT, commentaire.getParent());

				// The comment id decides between insert and update, at the cost of one lookup query
				// per comment.
				if (getCommentWithId(commentaire.getId()) == null) { // On enregistre le commentaire s'il n'existe pas encore
					db.insert(DBOpenHelper.DB_TABLE_COMMENTAIRE, null, values);
				} else { // On met à jours ses données sinon
					db.update(DBOpenHelper.DB_TABLE_COMMENTAIRE, values, DBOpenHelper.DB_COMMENTAIRE_ID+" = ?", new String[]{String.valueOf(commentaire.getId())});
				}
			}

			db.setTransactionSuccessful(); // On valide la transaction
		} finally {
			db.endTransaction(); // On arrete la transaction, annulée si une exception l'a interrompue
		}
	}

	/**
	 * Début de la méthode getCommentWithId
	 * @param :id base donnée
	 * @return commentaires
	 *
	 */
	public Comment getCommentWithId(int id) {
		Comment commentaire;

		// The key column is written literally as _id here. It must stay equal to
		// DB_COMMENTAIRE_ID.
		Cursor c = db.rawQuery("SELECT * FROM "+DBOpenHelper.DB_TABLE_COMMENTAIRE+" WHERE _id = ?;", new String[]{String.valueOf(id)});

		// Returns null when no row has this id. The cursor is closed on both branches.
		if (c.moveToFirst()) {
			commentaire = parseCursor(c);
			c.close();
		} else {
			c.close();
			commentaire = null;
		}

		return commentaire;
	}

	/**
	 * Début de la méthode getCommentsWithArticleId
	 * @param idArticle
	 * @return tableau de commentaires
	 */
	public Comment[] getCommentsWithArticleId(int idArticle) {
		ArrayList<Comment> commentaires = new ArrayList<Comment>();
		Cursor c = db.rawQuery("SELECT * FROM "+DBOpenHelper.DB_TABLE_COMMENTAIRE+" WHERE fk_article = ?;", new String[]{String.valueOf(idArticle)});
		if (c.moveToFirst()) {
			// Starts on the first row and runs getCount times, so each row is read exactly once.
			for (int i=1; i <= c.getCount(); i++) {
				commentaires.add(parseCursor(c));
				c.moveToNext();
			}
		}
		c.close();

		// Never returns null. An article without stored comments gives an empty array.
		Comment[] tab = new Comment[commentaires.size()];
        for(int i = 0; i < commentaires.size(); i++) {
            tab[i] = commentaires.get(i);
        }

		return tab;
	}

	/** Converti un résultat de base de données en un commentaire */
	private Comment parseCursor(Cursor c) {
		Comment commentaire = new Comment();

		commentaire.setId(c.getInt(c.getColumnIndex(DBOpenHelper.DB_COMMENTAIRE_ID)));
		// The author comes back as the plain name. No author object is rebuilt.
		commentaire.setName(c.getString(c.getColumnIndex(DBOpenHelper.DB_COMMENTAIRE_AUTEUR)));
		commentaire.setContent(c.getString(c.getColumnIndex(DBOpenHelper.DB_COMMENTAIRE_CONTENU)));
		// Rows saved without a date leave the comment's date unset.
		String date = c.getString(c.getColumnIndex(DBOpenHelper.DB_COMMENTAIRE_DATE));
		if (date != null) {
			try {
				commentaire.setDate(DateUtil.format.format(DBOpenHelper.DB_DATETIME_FORMATTER.parse(date)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		commentaire.setParent(c.getInt(c.getColumnIndex(DBOpenHelper.DB_COMMENTAIRE_FK_PARENT)));

		return commentaire;
	}

}
