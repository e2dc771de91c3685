/*
 * Runnable that tells the renderer's progress listener that reflow of page 0 has finished.
 */
package jp.co.sydatra.ebook.core.renderer;

class ReaderStartTask implements Runnable
{
	final InfocityPageRenderer	renderer;

	ReaderStartTask(InfocityPageRenderer renderer)
	{
		this.renderer = renderer;
	}

	public void run()
	{
		renderer.progressListener.onAsyncReflowFinished(0);
	}

}
