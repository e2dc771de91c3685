/*
 * Advances an XmlPullParser past the element it is positioned on, including all nested content.
 */
package jp.co.ixvano.ebook.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlSkipper {
	public static void skipSubTree(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Depth is read at the start tag, and that element's END_TAG reports the same depth, so
		// the loop stops there or at END_DOCUMENT.
		final int dest = parser.getDepth();
		for (;;) {
			final int event = parser.next();
			if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() <= dest)) {
				break;
			}
		}
	}
}
