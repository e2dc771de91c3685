/*
 * Reads typed values from a big-endian buffer of tagged records, using the tag ids and payload
 * offsets found by TagDataParser. Every read advances one shared buffer position, so callers seek
 * to a tag and then read its fields in file order. Seeks return false instead of moving when the
 * offset lies outside the buffer.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class TagData {

	private ByteBuffer buffer;

	private Integer[] tagIds;
	
	private Integer[] tagOffsets;
	
	public TagData(
			ByteBuffer byteBuffer,
			Integer[] tagIds,
			Integer[] tagBounds) {
		this.buffer = byteBuffer;
		this.tagIds = tagIds;
		this.tagOffsets = tagBounds;
	}
	
	/**
	 * Returns the payload offset of the first tag with this id, or -1, which seekTo rejects.
	 */
	private int findTagIndex(int tagId) {
		int result = -1;
		for (int i = 0; i < tagIds.length; ++i) {
			if (tagIds[i] == tagId) {
				result = tagOffsets[i];
				break;
			}
		}
		return result;
	}

	public int readByte() {
		int res = buffer.get() & 0xff;
		return res;
	}
	
	/**
	 * Returns 0 when the tag is absent, so a missing count tag reads as zero.
	 */
	public int readTagShort(int tageId) {
		int res = 0;
		if (seekToTag(tageId)) {
			res = buffer.getShort() & 0xffff;
		}
		return res;
	}
	
	/**
	 * The payload is a 2-byte length followed by that many bytes, decoded with the platform
	 * charset. Returns null when the tag is absent or the length exceeds what is left.
	 */
	public String readTagString(int tagId) {
		String res = null;
		if (seekToTag(tagId)) {
			int size = buffer.getShort() & 0xffff;
			if (size <= buffer.remaining()) {
				byte[] data = new byte[size];
				buffer.get(data);
				res = new String(data);
			}
		}
		return res;
	}
	
	/**
	 * skip is the number of matching tags to pass over; skip 1 seeks to the second occurrence.
	 */
	public boolean seekToOccurrence(int tagId, int skip) {
		boolean res = false;
		for (int i = 0; i < tagIds.length; ++i) {
			if (tagIds[i] == tagId) {
				if (skip <= 0) {
					res = seekTo(tagOffsets[i]);
					break;
				} else {
					--skip;
				}
			}
		}
		return res;
	}
	
	public boolean seekToTag(int tagId) {
		return seekTo(findTagIndex(tagId));
	}
	
	public int readUnsignedShort() {
		int res = buffer.getShort() & 0xffff;
		return res;
	}
	
	public String readString() {
		int size = buffer.getShort() & 0xffff;
		byte[] data = new byte[size];
		buffer.get(data);
		String res = new String(data);
		return res;
	}
	
	public int readInt() {
		int res = buffer.getInt();
		return res;
	}
	
	public int readRawInt() {
		return buffer.getInt() & 0xffffffff;
	}
	
	public int countTags(int tagId) {
		int cnt = 0;
		for (int i = 0; i < tagIds.length; ++i) {
			if (tagIds[i] == tagId) {
				++cnt;
			}
		}
		return cnt;
	}

	public boolean seekTo(int offset) {
		boolean res = false;
		if (offset < buffer.limit() && offset >= 0) {
			((Buffer) buffer).position(offset);
			res = true;
		}
		return res;
	}
	
	public int getPosition() {
		return buffer.position();
	}
	
	public boolean skipBytes(int delta) {
		return seekTo(buffer.position() + delta);
	}
	
}
