package fr.cyratro.droidsoft.model;

/**
 * Une pièce jointe d'un article (JSON API), dont seules les tailles d'image sont lues.
 */
public class Attachment {

	private Images images;

	public Attachment() {
	}

	public Images getImages() {
		return images;
	}

	public void setImages(Images images) {
		this.images = images;
	}
}
