/*
 * Runs one HTTPRequest on a background SenderThread and hands its outcome to listeners on the
 * thread that called start(). The thread swaps in its own start and finish callbacks on the
 * request and turns them, and any exception from execute(), into Handler messages. The Handler
 * built in start() maps each message code to the matching listener call and keeps a successful
 * body for getResponse(). Listener fields are read only when each message is handled, so a
 * listener set after start() still gets any message not yet handled.
 */
package fr.cyratro.droidsoft.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class HTTPSender {

	// USEFUL CONSTANTS
	private static final int START      = 0;
	private static final int SUCCESS    = 1;
	private static final int FAIL       = 2;
	private static final int ERROR_NO_INTERNET = -1;
	private static final int ERROR_IO   = -2;
	private static final int ERROR_PROTOCOL   = -3;


	// PARAMETERS AND RESULTS
	private HTTPRequest request = null;
	/**
	 * Body from the last SUCCESS message; it stays null until then, and a failure message leaves
	 * it unchanged.
	 */
	private String response = null;

	// LISTENERS
	private HTTPRequest.OnStart         onStartListener         = null;
	private HTTPRequest.OnErrorOccured  onErrorOccuredListener  = null;
	private HTTPRequest.OnFinish        onFinishListener        = null;

	/**
	 * Current sender thread. The Handler clears it only inside each case's listener null-check, so
	 * if the checked listener is absent the field stays set.
	 */
	private SenderThread thread;


	public HTTPSender (HTTPRequest request) {
		this.request = request;
	}



	/**
	 * Returns null until a SUCCESS message has been handled on the Handler's thread, so reading it
	 * right after start() gives null.
	 */
	public String getResponse() throws NullPointerException {
		return response;
	}


	/**
	 * With a null request nothing runs and only an error is logged. Each call builds a new Handler
	 * and thread and overwrites the thread field.
	 */
	public void start() {
		if (request != null) {

			// A Handler made with no arguments binds to the calling thread's Looper, so start()
			// must be called on a thread that has one, and every listener call runs on that
			// thread.
			Handler handle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case START :
							if (onStartListener != null)
								onStartListener.onStart(request);
							break;
						// Reached for any exception from execute() other than the two HTTP types,
						// which SenderThread catches first.
						case ERROR_NO_INTERNET :
							if (onErrorOccuredListener != null) {
								onErrorOccuredListener.onNoInternetFound(request);
								if (thread != null) {
									thread.interrupt();
									thread = null;
								}
							}
							if (onFinishListener != null)
								onFinishListener.onFailed(request);
							break;
						case ERROR_IO :
							if (onErrorOccuredListener != null) {
								onErrorOccuredListener.onIOException(request, (IOException) msg.obj);
							}
							if (onFinishListener != null) {
								onFinishListener.onFailed(request);
								if (thread != null) {
									thread.interrupt();
									thread = null;
								}
							}
							break;
						case ERROR_PROTOCOL :
							if (onErrorOccuredListener != null) {
								onErrorOccuredListener.onClientProtocolException(request, (ClientProtocolException) msg.obj);
							}
							if (onFinishListener != null) {
								onFinishListener.onFailed(request);
								if (thread != null) {
									thread.interrupt();
									thread = null;
								}
							}
							break;
						case FAIL :
							if (onFinishListener != null) {
								onFinishListener.onFailed(request);
								if (thread != null) {
									thread.interrupt();
									thread = null;
								}
							}
							break;
						case SUCCESS :
							// Stored before onSuccess runs, so getResponse() already returns the
							// body inside that callback.
							response = (String) msg.obj;
							if (onFinishListener != null) {
								onFinishListener.onSuccess((String) msg.obj, request);
								if (thread != null) {
									thread.interrupt();
									thread = null;
								}
							}
							break;
					}
					super.handleMessage(msg);
				}
			};

			thread = new SenderThread(request, handle);
			thread.start();
		}

		else Log.e("HTTPSender", "Request null");
	}



	//===============================================
	// LISTENERS SETTERS
	//===============================================

	/**
	 * Set the on start listener.<br>
	 * If called, you will be notified when the request begins.
	 * @param listener
	 */
	public void setOnStart (HTTPRequest.OnStart listener) {
		onStartListener = listener;
	}

	/**
	 * Set the on error listener.<br>
	 * If called, you will be notified when the an error occurs.
	 * @param listener
	 */
	public void setOnErrorOccured (HTTPRequest.OnErrorOccured listener) {
		onErrorOccuredListener = listener;
	}

	/**
	 * Set the on finish listener.<br>
	 * If called, you will be notified when the request is finished and/or a success/failure occurs.
	 * @param listener
	 */
	public void setOnFinish (HTTPRequest.OnFinish listener) {
		onFinishListener = listener;
	}


	//====================================================================================================
	// THREAD
	//====================================================================================================
	private class SenderThread extends Thread {
		/**
		 * Shadows the outer request field but holds the same object passed in from start().
		 */
		private HTTPRequest request;
		private Handler handle;

		private SenderThread(HTTPRequest request, Handler handle) {
			super();
			this.request = request;
			this.handle = handle;
		}

		@Override
		public void run() {
			// Replaces the request's own start and finish listeners with ones that forward to the
			// Handler, so callers must register listeners on HTTPSender and not on the request.
			request.setOnStart(new HTTPRequest.OnStart() {
				@Override
				public void onStart(HTTPRequest request) {
					handle.sendEmptyMessage(START);
				}
			});

			request.setOnFinish(new HTTPRequest.OnFinish() {

				@Override
				public void onSuccess(String response, HTTPRequest request) {
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = response;
					handle.sendMessage(msg);
				}

				@Override
				public void onFailed(HTTPRequest request) {
					handle.sendEmptyMessage(FAIL);
				}
			});

			// ClientProtocolException is a subclass of IOException, so it has to be caught first
			// to be reported as ERROR_PROTOCOL rather than ERROR_IO.
			try {
				request.execute();
			} catch (ClientProtocolException e) {
				Message msgErrorProtocol = new Message();
				msgErrorProtocol.what = ERROR_PROTOCOL;
				msgErrorProtocol.obj = e;
				handle.sendMessage(msgErrorProtocol);
			} catch (IOException e) {
				Message msgErrorIO = new Message();
				msgErrorIO.what = ERROR_IO;
				msgErrorIO.obj = e;
				handle.sendMessage(msgErrorIO);
			} catch (Exception e) {
				handle.sendEmptyMessage(ERROR_NO_INTERNET);
			}
			super.run();
		}
	}

}
