package fr.cyratro.droidsoft.model;

/**
 * Une page de résultats d'une liste d'articles (get_recent_posts, get_tag_posts...) de JSON API.
 */
public class Page {

	/** Nombre total de pages */
	private int pages;
	private Article[] posts;

	public Page() {
	}

	public int getPages() {
		return pages;
	}

	/** @return les articles de la page, ou null si la réponse n'en contient pas */
	public Article[] getPosts() {
		return posts;
	}
}
