/*
 * Stand-in for walle's ChannelReader (walle, the channel-packing library, is served by no
 * registry), a small working replacement: reads the channel JSON ({"channel": "...", other keys})
 * that channel packing stores in the APK Signing Block, under the id 0x71777777.
 */
package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ChannelReader {

    public static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private ChannelReader() {
    }

    /** The APK's channel, or null when it carries none. */
    public static ChannelInfo get(File apk) {
        Map<String, String> map = getMap(apk);
        // Unlike walle's get, which passes the remaining keys on in the ChannelInfo as extra info,
        // this keeps only the channel value, so callers must use getMap for the other keys.
        return map == null || map.get("channel") == null ? null : new ChannelInfo(map.get("channel"));
    }

    /** Every key of the APK's channel JSON, or null when it carries none. */
    public static Map<String, String> getMap(File apk) {
        try {
            String json = readChannelJson(apk);
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelJson(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            long centralDirectory = -1;
            // The End of Central Directory record ends the file, followed only by its comment.
            for (int comment = 0; comment <= 0xffff && EOCD_SIZE + comment <= length; comment++) {
                ByteBuffer eocd = read(file, length - EOCD_SIZE - comment, EOCD_SIZE);
                if (eocd.getInt(0) == EOCD_SIGNATURE && (eocd.getShort(20) & 0xffff) == comment) {
                    centralDirectory = eocd.getInt(16) & 0xffffffffL;
                    break;
                }
            }
            if (centralDirectory < 32) {
                return null;
            }
            // The signing block ends right before the central directory: its size, then the magic.
            ByteBuffer footer = read(file, centralDirectory - 24, 24);
            for (int i = 0; i < BLOCK_MAGIC.length; i++) {
                if (footer.get(8 + i) != BLOCK_MAGIC[i]) {
                    return null;
                }
            }
            long blockSize = footer.getLong(0);
            long blockStart = centralDirectory - blockSize - 8;
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            ByteBuffer block = read(file, blockStart, (int) (blockSize + 8));
            if (block.getLong(0) != blockSize) {
                return null;
            }
            // ID-value pairs: 8-byte length, 4-byte id, value.
            int position = 8;
            int end = block.capacity() - 24;
            while (position + 12 <= end) {
                long pairLength = block.getLong(position);
                if (pairLength < 4 || pairLength > end - position - 8) {
                    return null;
                }
                if (block.getInt(position + 8) == CHANNEL_BLOCK_ID) {
                    return new String(block.array(), position + 12, (int) pairLength - 4, StandardCharsets.UTF_8);
                }
                position += 8 + (int) pairLength;
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
