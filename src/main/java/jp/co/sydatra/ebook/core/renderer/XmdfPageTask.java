/*
 * Runnable that, when run, reports to the XmdfRenderer's progress listener that reflow of its page
 * index has finished.
 */
package jp.co.sydatra.ebook.core.renderer;

class XmdfPageTask implements Runnable
{
	final XmdfRenderer	renderer;
	final int			pageIndex;

	XmdfPageTask(XmdfRenderer renderer, int pageIndex)
	{
		this.renderer = renderer;
		this.pageIndex = pageIndex;
	}

	public void run()
	{
		renderer.progressListener.onAsyncReflowFinished(pageIndex);
	}

}
