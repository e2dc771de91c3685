/*
 * Opens a book or font stored as an app asset as a BitmapRenderParams source. open() first tries a
 * file descriptor over the asset, giving a random-access DecryptingSource or a plain FileSource
 * limited to the asset's start offset and declared length. If no descriptor can be had, it reads
 * the whole stream from openDecrypted into a MemorySource. openDecrypted wraps the asset stream in
 * an AES/CBC cipher stream when the source is marked encrypted.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.nativeaesengine.provider.NativeAESProvider;

class AssetSource implements RenderSources.BookSource
{
	private AssetManager	assets;
	private	String			path;
	private	String			name;
	private boolean			encrypted;

	public AssetSource(Context context, String path, String name, boolean encrypted)
	{
		this.assets = context.getAssets();
		this.path = path;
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
		RenderSources.BitmapRenderParams result = null;
		try
		{
			if (this.encrypted)
			{
				// openFd works only for assets stored uncompressed in the package; for a
				// compressed asset it throws FileNotFoundException, which leads to the in-memory
				// fallback below.
				AssetFileDescriptor afd = this.assets.openFd(this.path);
				// The offset and length tell the source where this asset lies inside the file the
				// descriptor refers to.
				result = new DecryptingSource(afd.createInputStream(), afd.getStartOffset(), afd.getDeclaredLength());
			}
			else
			{
				AssetFileDescriptor afd = this.assets.openFd(this.path);
				result = new FileSource(afd.createInputStream(), afd.getStartOffset(), afd.getDeclaredLength());
			}
		}
		catch (FileNotFoundException e)
		{
			// Assets/リソースから指定のファイルが読めない場合
			result = new MemorySource(this.openDecrypted());
		}

		return result;
	}

	public InputStream openDecrypted()
	{
		InputStream result = null;
		try
		{
			if (this.encrypted)
			{
				SecretKeySpec sks = new SecretKeySpec(FontFactory.getKeyA(), "AES");
				// 暗号利用
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", new NativeAESProvider());
				cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(FontFactory.getKeyB()));
				// The cipher stream decrypts sequentially from the start, so it has to be read
				// from the beginning; any failure with the key, provider or open is logged and
				// yields null.
				result = new CipherInputStream(this.assets.open(this.path), cipher);
			}
			else
			{
				result = this.assets.open(this.path);
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		return result;
	}

}
