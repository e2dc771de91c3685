package stubhost;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jp.co.ixvano.ebook.DownloadService;
import jp.co.ixvano.ebook.EbookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StoreServer;

/**
 * The start (see README): starts the stub store server, points the app at it, launches
 * EbookActivity as the home screen would (with the store link in -Dhost.link as its data, if one
 * is given), does the user's steps in -Dhost.do ("tap:TEXT", "signin:USERNO", "back", separated by
 * ';'), prints the visible screen after each, and saves the last one as a PNG (-Dhost.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		StoreServer server = StoreServer.startForApp(new File("stubs/server/data"));
		try {
			Host host = new Host(server.baseUrl());
			host.offerBoundService(DownloadService.class);
			String link = System.getProperty("host.link", "");
			Intent launch = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			launch.setClass(RuntimeEnvironment.getApplication(), EbookActivity.class);
			host.launch(launch);
			System.out.println(host.screen());
			for (String step : System.getProperty("host.do", "").split(";")) {
				if (step.startsWith("tap:")) {
					host.tap(step.substring(4));
				} else if (step.startsWith("signin:")) {
					host.signIn(step.substring(7));
				} else if (step.equals("back")) {
					host.back();
				} else {
					continue;
				}
				System.out.println("-- after " + step + "\n" + host.screen());
			}
			File png = new File(System.getProperty("host.png", "target/screen.png"));
			host.savePng(png);
			System.out.println("screen saved to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
