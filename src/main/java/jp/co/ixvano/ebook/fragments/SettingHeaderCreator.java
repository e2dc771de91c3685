/*
 * Rebuilds SettingFragment.Header objects from a Parcel for Parcelable use. The untyped creator
 * methods delegate to typed ones, which call the Header Parcel constructor or allocate an array
 * whose slots all start as null.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingHeaderCreator implements Parcelable.Creator
{
	public Object createFromParcel(Parcel in)
	{
		return createHeader(in);
	}

	public SettingFragment.Header createHeader(Parcel in)
	{
		return new SettingFragment.Header(in);
	}

	public Object[] newArray(int size)
	{
		return newHeaderArray(size);
	}

	public SettingFragment.Header[] newHeaderArray(int size)
	{
		return new SettingFragment.Header[size];
	}
}
