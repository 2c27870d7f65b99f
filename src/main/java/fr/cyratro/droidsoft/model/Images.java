package fr.cyratro.droidsoft.model;

/**
 * Les tailles d'image d'une pièce jointe (JSON API) : full, large, medium et thumbnail.
 */
public class Images {

	private Image full;
	private Image large;
	private Image medium;
	private Image thumbnail;

	public Images() {
	}

	public void setFull(Image full) {
		this.full = full;
	}

	public Image getLarge() {
		return large;
	}

	public void setLarge(Image large) {
		this.large = large;
	}

	public Image getMedium() {
		return medium;
	}

	public void setMedium(Image medium) {
		this.medium = medium;
	}

	public void setThumbnail(Image thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * Une taille d'image : son URL et ses dimensions en pixels.
	 */
	public static class Image {

		private String url;
		private int width;
		private int height;

		public Image() {
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}
	}
}
