package fr.cyratro.droidsoft.model;

/**
 * Un article (post) tel que renvoyé par le plugin WordPress JSON API.<br>
 * Les noms des champs sont ceux du JSON, pour que Gson le lise et l'écrive sans annotation.
 */
public class Article {

	private int id;
	private String url;
	private String title;
	private String content;
	private String excerpt;
	/** Format "yyyy-MM-dd HH:mm:ss" */
	private String date;
	private Author author;
	private Category[] categories;
	private Comment[] comments;
	private Attachment[] attachments;
	private int comment_count;
	/** URL de la miniature, absente (null) si l'article n'en a pas */
	private String thumbnail;

	public Article() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public Category[] getCategories() {
		return categories;
	}

	public void setCategories(Category[] categories) {
		this.categories = categories;
	}

	public Comment[] getComments() {
		return comments;
	}

	public void setComments(Comment[] comments) {
		this.comments = comments;
	}

	public Attachment[] getAttachments() {
		return attachments;
	}

	public void setAttachments(Attachment[] attachments) {
		this.attachments = attachments;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
