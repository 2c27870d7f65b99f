package fr.cyratro.droidsoft.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Fichier utilitaires manipulant les fichiers
 */
public class FileUtil {

	/**
	 * Convertir un fichier en byteBuffer
	 * 
	 * @param file - le fichier à convertir
	 * @param bufferSize - la taille du buffer
	 * 
	 * @return ByteBuffer
	 *         le bytebuffer issu du contenu du fichier
	 *         
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static ByteBuffer readToByteBuffer(File file, int bufferSize) throws FileNotFoundException, IOException {
		FileInputStream inputStream = new FileInputStream(file);
		try {
			return readToByteBuffer(inputStream, bufferSize);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Convertir un inputStream en byteBuffer
	 * 
	 * @param inputStream - l'inputStream à convertir
	 * @param bufferSize - la taille du buffer
	 * 
	 * @return ByteBuffer
	 *         le bytebuffer issu du flux
	 *         
	 * @throws IOException
	 */
	public static ByteBuffer readToByteBuffer(InputStream inputStream,int bufferSize) throws IOException {
		// bufferSize must be above zero. It sets both the chunk read each time and the starting
		// capacity of the output, which grows as needed. With zero, read would keep returning 0.
		byte[] buf = new byte[bufferSize];

		ByteArrayOutputStream os = new ByteArrayOutputStream(bufferSize);

		int read;

		while ((read = inputStream.read(buf)) != -1)
			os.write(buf, 0, read);

		// Wraps a fresh copy of all bytes read, positioned at 0 with the limit at the length.
		return ByteBuffer.wrap(os.toByteArray());
	}

	/**
	 * Sauvegarder une image
	 * 
	 * @param imgUrl - l'url de l'image
	 * @param folder - le dossier de l'image
	 * @param listener - écouteur de la sauvegarde
	 */
	public static void savePicture(String imgUrl, String folder, final OnPictureSavedListener listener) {
		// The Handler is built on the calling thread, so the listener runs on that thread's
		// looper, and the caller needs one.
		new DownloadFileThread(new Handler() { // Création du thread de téléchargement

			/*
			 * Appelé lorsque le téléchargement est terminé
			 */
			public void handleMessage(Message msg) {
				// what 1 carries the saved path in obj. what 0 means the download or the write
				// failed.
				if (msg.what == 1) { // Si le téléchargement a réussi on appelle onPictureSaved
					listener.onPictureSaved((String) msg.obj);
				} else if (msg.what == 0) { // On appelle onFailed sinon
					listener.onFailed();
				}
				super.handleMessage(msg);
			}
		}, imgUrl, folder).start(); // On démarre le téléchargement
	}

	/**
	 * Thread de téléchargement d'une image
	 */
	private static class DownloadFileThread extends Thread {

		private Handler handle; // Permettant la comunication entre Thread
		private String folder; // Dossier
		private String imgUrl; // Url de l'image

		/**
		 * Constructeur
		 * @param handle
		 * @param imgUrl
		 * @param folder
		 */
		public DownloadFileThread(Handler handle, String imgUrl, String folder) {
			this.handle = handle;
			this.imgUrl = imgUrl;
			this.folder = folder;
		}

		/*
		 * Run du thread
		 */
		public void run() {
			InputStream is = null;
			try {
				is = (InputStream) new URL(imgUrl).getContent(); // On récupère le flux

				// Début Téléchargement  
				byte[] buffer = new byte[8192]; 

				ByteArrayOutputStream output = new ByteArrayOutputStream();
				int bytesRead =0;

				while((bytesRead = is.read(buffer)) != -1 ){
					output.write(buffer,0,bytesRead);
				}
				byte[] byteArray = output.toByteArray();
				// Fin téléchargement

				Bitmap bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length); // On transforme le byte array en bitmap
				if (bm == null) {
					throw new IOException("Not an image: " + imgUrl);
				}

				// The file name is the last path segment of the URL: ".../img/photo.jpg" gives
				// "photo.jpg".
				String[] split = imgUrl.split("/"); // On récupère le nom de l'image
				String fileName = split[split.length-1];

				//On sauvegarde la photo
				String path = folder;
				File file = new File(folder);
				file.mkdirs();
				// A separator is added only when missing, so "dir" and "dir/" both lead to
				// "dir/photo.jpg".
				if(!path.endsWith("/")) {
					path += '/';
				}
				path+=fileName;

				file = new File(path);
				FileOutputStream fos= new FileOutputStream(file); // On greffe un fileOutPutStream
				// Always re-encoded as PNG whatever the source format. The quality of 100 has
				// no effect for PNG.
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos); // On enregistre  
				fos.close();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = path;
				handle.sendMessage(msg);
			} catch (MalformedURLException e) { 
				// URL errors, I/O errors and content that is not an image all end in what 0, so the
				// listener only sees onFailed.
				handle.sendEmptyMessage(0);
			} catch (IOException e) {
				handle.sendEmptyMessage(0);
			} finally {
				try {
					if (is != null) is.close();
				} catch (IOException e) {
				}
			}

		}

	}

	/**
	 * Écoute si une image a été sauvegardé et de son état de sauvegarde
	 */
	public interface OnPictureSavedListener {

		/**
		 * Cette méthode est appelée lorsque l'image est sauvegardée
		 * @param path : le chemin de l'image
		 */
		void onPictureSaved(String path);

		/**
		 * Appelé lorsqu'il y a une erreur lors de la sauvegarde de l'image
		 */
		void onFailed();
	}
}
