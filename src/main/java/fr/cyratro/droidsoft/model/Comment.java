package fr.cyratro.droidsoft.model;

/**
 * Un commentaire d'article (JSON API).<br>
 * author n'est renseigné que pour un utilisateur inscrit du site ; sinon seul name l'est.
 * parent vaut 0 pour un commentaire qui ne répond à aucun autre.
 */
public class Comment {

	private int id;
	private String name;
	private String content;
	/** Format "yyyy-MM-dd HH:mm:ss" */
	private String date;
	private int parent;
	private Author author;

	public Comment() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	/** @return l'auteur inscrit, ou null */
	public Author getAuthor() {
		return author;
	}
}
