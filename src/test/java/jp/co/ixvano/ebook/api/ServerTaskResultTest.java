/*
 * Runs an item detail request against a loopback HTTP server whose status, Error-Code header and
 * body each test sets in fields that the handler reads at request time. runItemNameRequest runs
 * the request on its own thread, waits for it, then drains the main looper so the callback records
 * the task, the result and whether it succeeded. The tests then check what path and form the
 * server received, and how each kind of reply becomes success or a numeric error id.
 */
package jp.co.ixvano.ebook.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An API call (item name) run as the app runs it: POST to base URL + api path, the server's
 * Error-Code header and Result decide success or the error code, and the outcome reaches the
 * callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTaskResultTest {

	private HttpServer server;
	/**
	 * The server thread reads these three on each request, so a test sets them before every run; a
	 * null errorCode leaves the Error-Code header out.
	 */
	private int status;
	private String errorCode;
	private String body;
	/**
	 * Written by the handler so a test can check what the app sent.
	 */
	private String receivedPath;
	private String receivedForm;

	/**
	 * Written by the callback on the main looper and never reset, so each run overwrites the
	 * previous run's values.
	 */
	private ServerTask finished;
	private ServerResult delivered;
	private boolean succeeded;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The root context matches every request path, so the asserted path shows where the app
		// actually posted.
		server.createContext("/", exchange -> {
			receivedPath = exchange.getRequestURI().getPath();
			receivedForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (errorCode != null) {
				exchange.getResponseHeaders().add("Error-Code", errorCode);
			}
			// body must be set before a run, since the handler encodes it without a null check.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// The base URL goes through a system property, so stopServer clears it to keep later tests
		// from reaching a stopped port.
		System.setProperty("ebook.o.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("ebook.o.baseUrl");
	}

	/**
	 * Each call builds a new request with title_id 0000000042 and contents_type 2, which the
	 * assertions below rely on.
	 */
	private void runItemNameRequest() throws Exception {
		ItemDetailRequest request = new ItemDetailRequest(RuntimeEnvironment.getApplication());
		Map<String, String> params = new HashMap<String, String>();
		params.put("title_id", "0000000042");
		params.put("contents_type", "2");
		request.setParams(params);
		request.setCallback(new ApiCallback() {
			@Override
			public void onRequestSucceed(ServerTask task, ServerResult result) {
				finished = task;
				delivered = result;
				succeeded = true;
			}

			@Override
			public void onRequestFailed(ServerTask task, ServerResult result) {
				finished = task;
				delivered = result;
				succeeded = false;
			}

			@Override
			public void onRequestIndividualFinished(ServerTask task, ServerResult result) {
			}
		});
		// The request is a Runnable run off the main thread, as the network call must be; join
		// waits at most 20 s.
		Thread worker = new Thread(request);
		worker.start();
		worker.join(20000);
		// Robolectric's main looper does not run posted work by itself, so without idle() the
		// callback would never fire.
		shadowOf(Looper.getMainLooper()).idle();
		// The identity check confirms that the callback came from this run's request and not from
		// a stale one.
		assertTrue(finished == request);
	}

	@Test
	public void okReplyIsParsedAndReportedAsSuccess() throws Exception {
		status = 200;
		errorCode = "000";
		body = "Result=OK\r\nitem_nm=Volume 1\r\n";

		runItemNameRequest();

		assertEquals("/api/item/name", receivedPath);
		assertTrue(receivedForm.contains("title_id=0000000042"));
		// The form carries the parameters only, with no uri field.
		assertFalse(receivedForm.contains("uri="));
		assertTrue(succeeded);
		// title_id is not in the reply body, so the delivered map merges the sent parameters with
		// the parsed Key=Value lines.
		Map<?, ?> values = (Map<?, ?>) delivered.getValue();
		assertEquals("Volume 1", values.get("item_nm"));
		assertEquals("0000000042", values.get("title_id"));
	}

	@Test
	public void serverSignalsBecomeErrorCodes() throws Exception {
		status = 200;
		// An Error-Code other than 000 wins over Result=OK, and its number becomes the id: 104
		// gives 104.
		errorCode = "104";
		body = "Result=OK\r\n";
		runItemNameRequest();
		assertFalse(succeeded);
		assertEquals(104, delivered.getResId());

		errorCode = "000";
		body = "Result=NG\r\n";
		runItemNameRequest();
		assertFalse(succeeded);
		assertEquals(700, delivered.getResId());

		// With no header, this one HTML text gives 704 while any other HTML below gives 400.
		errorCode = null;
		body = "<html><body>現在ご利用いただけません。<br />しばらくたってからもう一度やりなおしてください。"
				+ "ご迷惑をおかけいたしますが、何卒ご理解いただきますよう、よろしくお願い申し上げます。</body></html>";
		runItemNameRequest();
		assertEquals(704, delivered.getResId());

		body = "<html><body>other</body></html>";
		runItemNameRequest();
		assertEquals(400, delivered.getResId());

		// A 503 status gives 450 even when the header and body both report success.
		status = 503;
		errorCode = "000";
		body = "Result=OK\r\n";
		runItemNameRequest();
		assertFalse(succeeded);
		assertEquals(450, delivered.getResId());
	}
}
