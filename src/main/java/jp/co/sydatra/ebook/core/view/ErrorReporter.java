/*
 * Runnable that wraps a renderer failure in an HBPageViewException built from the given error
 * code, then hands it to the page view's listener when run.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.common.HBPageViewException;
import jp.co.sydatra.ebook.core.common.HBPageViewException.ErrorCode;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;

class ErrorReporter implements Runnable {

	final PageViewImpl pageView;
	final ErrorCode errorCode;
	final RendererException exception;
	
	ErrorReporter(PageViewImpl pageView, ErrorCode errorCode, RendererException exception) {
		this.pageView = pageView;
		this.errorCode = errorCode;
		this.exception = exception;
	}
	@Override
	public void run() {
		// Only the renderer exception's message is passed to the constructor; the exception object
		// itself is not.
		HBPageViewException error = new HBPageViewException(errorCode, exception.getMessage());
		pageView.listener.onPageViewException(error);
	}

}
