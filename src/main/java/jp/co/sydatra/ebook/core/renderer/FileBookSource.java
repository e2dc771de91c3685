/*
 * Book source backed by a file path; each open() creates a new FileInputStream over the whole file
 * and wraps it in a DecryptingSource when marked encrypted, else in a FileSource.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class FileBookSource implements RenderSources.BookSource
{
	private File		file;
	private String		name;
	private boolean		encrypted;
	
	public FileBookSource(String path, String name, boolean encrypted)
	{
		this.file = new File(path);
		this.name = name;
		this.encrypted = encrypted;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public RenderSources.BitmapRenderParams open() throws IOException
	{
		return encrypted ? new DecryptingSource(new FileInputStream(this.file)) : new FileSource(new FileInputStream(this.file));
	}

}
