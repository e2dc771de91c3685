package stubhost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): starts the stub store server, points the app at it, launches
 * EbookActivity as the home screen would (with the store link in -Dhost.link as its data, if one
 * is given), does the user's steps in -Dhost.do ("tap:TEXT", "touch:X,Y", "swipe:X1,Y1,X2,Y2",
 * "key:NAME", "signin:USERNO", "back", "turn", "link:LINK" (a store link handed over by a browser
 * while the app runs), separated by ';'), prints the visible screen after each, and
 * saves the last one as a PNG (-Dhost.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		AppStart start = AppStart.begin();
		try {
			Host host = start.host;
			String link = System.getProperty("host.link", "");
			start.launch(link.isEmpty() ? null : link);
			System.out.println(host.screen());
			for (String step : System.getProperty("host.do", "").split(";")) {
				if (step.startsWith("tap:")) {
					host.tap(step.substring(4));
				} else if (step.startsWith("signin:")) {
					host.signIn(step.substring(7));
				} else if (step.startsWith("touch:") || step.startsWith("swipe:")) {
					String[] xy = step.substring(6).split(",");
					int[] at = new int[xy.length];
					for (int i = 0; i < xy.length; i++) {
						at[i] = Integer.parseInt(xy[i].trim());
					}
					if (step.startsWith("touch:")) {
						host.touch(at[0], at[1]);
					} else {
						host.swipe(at[0], at[1], at[2], at[3]);
					}
				} else if (step.startsWith("key:")) {
					host.key(step.substring(4));
				} else if (step.equals("back")) {
					host.back();
				} else if (step.equals("turn")) {
					host.turn();
				} else if (step.startsWith("link:")) {
					start.launch(step.substring(5));
				} else {
					continue;
				}
				System.out.println("-- after " + step + "\n" + host.screen());
			}
			File png = new File(System.getProperty("host.png", "target/screen.png"));
			host.savePng(png);
			System.out.println("screen saved to " + png.getAbsolutePath());
		} finally {
			start.stop();
		}
	}
}
