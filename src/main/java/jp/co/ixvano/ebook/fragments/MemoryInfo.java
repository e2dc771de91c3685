/*
 * Reads the device's total memory in bytes from /proc/meminfo. getTotal reads up to 1024 bytes
 * once and uses matchesAt to look for MemTotal at line starts. parseMemValue takes the first run
 * of digits on that line and multiplies it by 1024. A missing file or a read error returns 0.
 */
package jp.co.ixvano.ebook.fragments;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * /proc/meminfoをパースしてメモリ容量を取得する
 * 何かあったらとりあえず0を返すようにする
 */
class MemoryInfo {
    /**
     * デバイスの総メモリ容量を取得する
     * procfsからの取得に失敗し場合は0を返す
     * @return 総メモリ容量
     */
    public static long getTotal() {
        FileInputStream fis;
        byte[] buffer = new byte[1024];
        long ret = 0;

        try {
            fis = new FileInputStream("/proc/meminfo");
            // Only one read of up to 1024 bytes is made; if MemTotal isn't inside it, or read
            // returns -1, the loop finds nothing and 0 is returned.
            int read = fis.read(buffer);
            fis.close();
            int length = buffer.length;
            // ret == 0 stops the scan after the first match; the inner loop skips to the newline
            // so the next outer step starts on the following line.
            for (int i = 0; i < read && ret == 0; i++) {
                if (matchesAt(buffer, i, "MemTotal")) {
                    // Skips the 8 characters of MemTotal so that parsing starts at the colon.
                    i += 8;
                    ret = parseMemValue(buffer, i);
                }
                // goto next line
                for (; i < length && buffer[i] != '\n'; i++);
            }
        } catch (FileNotFoundException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        }

        return ret;
    }

    /**
     * 対象バイト配列内、指定したインデクスから文字列が存在しているかを確認する
     * @param array バイト配列
     * @param index 調査の開始位置
     * @param str 調査したい文字列
     * @return 指定位置から指定文字列が存在していれば真、そうでなければ偽
     */
    private static boolean matchesAt(byte[] array, int index, String str) {
        int length = str.length();
        // Uses >=, so a match that would end exactly at the buffer's end is rejected.
        if (index + length >= array.length) {
            return false;
        }

        for (int i = 0; i < length; ++i) {
            if (array[index + i] != str.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 対象文字配列内から数字列を取り出して、それをメモリ容量に変換する
     * @param array 対象配列
     * @param index 調査の開始位置
     * @return 変換した数字、KB→byteに変換済み
     */
    private static long parseMemValue(byte[] array, int index) {
        while (index < array.length && array[index] != '\n') {
            if (array[index] >= '0' && array[index] <= '9') {
                int begin = index;
                while (++index < array.length && array[index] >= '0' && array[index] <= '9');
                // Example: the line MemTotal: 2048000 kB gives 2048000, which is returned as
                // 2097152000 bytes.
                long value = Integer.parseInt(new String(array, 0, begin, index - begin));

                return value * 1024;
            }
            else {
                ++index;
            }
        }

        return 0;
    }
}
