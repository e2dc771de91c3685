/*
 * Scans a whole buffer once into a TagData index. It rewinds the buffer and checks the leading
 * 8-byte magic field against the expected word. It then walks records made of a 2-byte id, a
 * 4-byte length and a payload, recording each id with its payload offset. Any magic mismatch or
 * underflow yields null instead of an exception.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class TagDataParser {

	public static TagData parseTagData(ByteBuffer buffer, String magicWord)
    {
        TagData tagData;
        try {
            ((Buffer) buffer).clear();

            ArrayList<Integer> tagIds = new ArrayList<Integer>();
            ArrayList<Integer> tagBounds = new ArrayList<Integer>();
            buffer.order(ByteOrder.BIG_ENDIAN);

            if (magicWord != null) {
                byte[] magicbuf = new byte[8];
                buffer.get(magicbuf);
                // Only the first magicWord.length() bytes of the 8-byte field are compared, so a
                // 7-character word ignores the last byte.
                String mag = new String(magicbuf,0,magicWord.length());
                if (!magicWord.equals(mag)) {
                    throw new PageLoadException(PageLoadKind.TAGDATA_MAGIC_NOT_MATCH, "magic not match : " + mag);
                }
            }

            // each tag: 2-byte id, 4-byte length, then the payload
            int size = buffer.limit();
            int tag;
            int len;
            while ((buffer.position() + 6) <= size) {
                tag = buffer.getShort();
                len = buffer.getInt();
                // A negative or overrunning length ends the scan quietly and keeps the tags found
                // so far: a header ending at 106 in a 120-byte buffer allows at most 14 payload
                // bytes, so a length of 50 stops it.
                if (len < 0 || len > size - buffer.position()) {
                    break;
                }
                tagIds.add(tag);
                tagBounds.add(buffer.position());
                ((Buffer) buffer).position(buffer.position() + len);
            }
            tagData = new TagData(
                        buffer,
                        tagIds.toArray(new Integer[tagIds.size()]),
                        tagBounds.toArray(new Integer[tagBounds.size()]));
        }
        catch (PageLoadException e) {
            e.printStackTrace();
            tagData = null;
        }
        catch (BufferUnderflowException e) {
            e.printStackTrace();
            tagData = null;
        }
        return tagData;

    }
}
