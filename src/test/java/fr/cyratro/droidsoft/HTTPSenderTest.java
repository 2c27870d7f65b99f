/*
 * Sends requests through HTTPSender and records each callback it fires, in order, in one shared
 * list. The expected sequences are: start then success when the post exists, start then failed
 * when it doesn't, and start, an error callback, then failed when the server can't be reached or
 * the scheme isn't supported. The send helper returns only after success or failed arrives, so the
 * tests clear the list between sends.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.apache.http.client.ClientProtocolException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import fr.cyratro.droidsoft.http.HTTPRequest;
import fr.cyratro.droidsoft.http.HTTPSender;

/** The error paths that every list and post rests on. */
@RunWith(RobolectricTestRunner.class)
public class HTTPSenderTest extends AppTestBase {

	private final List<String> events = new ArrayList<>();

	private void send(String url, String... params) {
		Context context = RuntimeEnvironment.getApplication();
		HTTPRequest request = new HTTPRequest(url, 1, context);
		// Parameters come as name, value pairs; an odd count would read past the end of the array
		// and throw.
		for (int i = 0; i < params.length; i += 2) request.addGetParameter(params[i], params[i + 1]);
		HTTPSender sender = new HTTPSender(request);
		sender.setOnStart(r -> events.add("start"));
		sender.setOnFinish(new HTTPRequest.OnFinish() {
			public void onSuccess(String response, HTTPRequest r) { events.add("success"); }
			public void onFailed(HTTPRequest r) { events.add("failed"); }
		});
		sender.setOnErrorOccured(new HTTPRequest.OnErrorOccured() {
			public void onNoInternetFound(HTTPRequest r) { events.add("nointernet"); }
			public void onIOException(HTTPRequest r, IOException e) { events.add("io"); }
			public void onClientProtocolException(HTTPRequest r, ClientProtocolException e) { events.add("protocol"); }
		});
		sender.start();
		// Blocks until one of the two final callbacks arrives; any error callback has already been
		// recorded by then.
		waitFor(() -> events.contains("failed") || events.contains("success"));
	}

	@Test
	public void successAndNon200Answers() {
		send("https://droidsoft.example/", "json", "get_post", "post_id", "1025");
		assertEquals(List.of("start", "success"), events);
		events.clear();
		send("https://droidsoft.example/", "json", "get_post", "post_id", "999");
		assertEquals(List.of("start", "failed"), events);
	}

	@Test
	public void unreachableServerAndBadProtocolReportErrorThenFailure() throws Exception {
		int closedPort;
		// Binding port 0 gives a free port, and closing the socket right away leaves nothing
		// listening on it.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// The request goes to the address set in this property, so it fails with an IOException
		// before being reported as failed.
		System.setProperty(HTTPRequest.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort + "/");
		send("https://droidsoft.example/", "json", "get_recent_posts");
		assertEquals(List.of("start", "io", "failed"), events);
		events.clear();
		// Cleared so the closed port doesn't carry over into the next send or into other tests.
		System.clearProperty(HTTPRequest.SERVER_PROPERTY);
		send("ftp://droidsoft.example/", "json", "get_recent_posts");
		assertEquals(List.of("start", "protocol", "failed"), events);
	}
}
