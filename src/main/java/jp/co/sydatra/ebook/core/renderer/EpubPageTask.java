/*
 * Runnable that, when run, reports to the EpubRenderer's progress listener that reflow of its page
 * index has finished.
 */
package jp.co.sydatra.ebook.core.renderer;

class EpubPageTask implements Runnable
{
	final EpubRenderer	renderer;
	final int			pageIndex;

	EpubPageTask(EpubRenderer renderer, int pageIndex)
	{
		this.renderer = renderer;
		this.pageIndex = pageIndex;
	}

	public void run()
	{
		renderer.progressListener.onAsyncReflowFinished(pageIndex);
	}

}
