package fr.cyratro.droidsoft.model;

/**
 * L'auteur d'un article ou d'un commentaire (JSON API).
 */
public class Author {

	private String name;

	public Author() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
