/*
 * Book source over a raw resource: open() gets a file descriptor for the resource and returns a
 * FileSource limited to its start offset and declared length, with no decryption.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import java.io.IOException;

class ResourceSource implements RenderSources.BookSource
{
	private Resources	resources;
	private int			resourceId = 0;
	private String		name;

	public ResourceSource(Context context, int resourceId, String name)
	{
		this.resources = context.getResources();
		this.resourceId = resourceId;
		this.name = name;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public RenderSources.BitmapRenderParams open() throws IOException
	{
		// No descriptor can be opened for a resource stored compressed, and the call then throws.
		AssetFileDescriptor afd = this.resources.openRawResourceFd(this.resourceId);
		return new FileSource(afd.createInputStream(), afd.getStartOffset(), afd.getDeclaredLength());
	}

}
