package fr.cyratro.droidsoft.model;

/**
 * Une catégorie d'article (JSON API). Le titre peut contenir des entités HTML.
 */
public class Category {

	private String title;

	public Category() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
