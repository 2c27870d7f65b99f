package fr.cyratro.droidsoft.model;

/**
 * La réponse de get_post (JSON API) : l'article demandé, avec ses commentaires.
 */
public class PostCommentResponse {

	private Article post;

	public PostCommentResponse() {
	}

	public Article getPost() {
		return post;
	}
}
