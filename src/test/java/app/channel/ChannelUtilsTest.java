/*
 * Checks how the channel is read from an installed APK file. Each test writes bytes to base.apk in
 * the cache directory and points the application info at that file. The apk helper builds a
 * one-entry zip and, when given channel JSON, splices an APK Signing Block holding that JSON in
 * front of the central directory. ChannelUtils and DeviceInfoProvider are then checked against it.
 * A further test appends a tag after the zip and expects Utility to prefer that tag over the
 * block.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.lenovo.payplus.uitils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheChannelFromTheApkSigningBlock() throws IOException {
        installApk(apk("{\"channel\":\"lenovo_store\",\"subChannel\":\"7\"}"));

        assertEquals("lenovo_store", ChannelUtils.getChannel(context));
        assertEquals("7", ChannelUtils.getChannelMapValue(context, "subChannel"));
        // With a channel present, the channel source is the channel itself; the next test shows it
        // falls back to the package name.
        assertEquals("lenovo_store", DeviceInfoProvider.getChannelSource(context));
    }

    @Test
    public void anApkWithoutAChannelGivesTheDefaultAndTheSourceApp() throws IOException {
        installApk(apk(null));

        assertNull(ChannelUtils.getChannelMap(context));
        assertEquals("none", ChannelUtils.getChannelOrDefault(context, "none"));
        assertEquals(context.getPackageName(), DeviceInfoProvider.getChannelSource(context));
    }

    @Test
    public void aChannelTagAtTheEndOfTheApkComesFirst() throws IOException {
        byte[] zip = apk("{\"channel\":\"block\"}");
        // These ASCII bytes go after the zip's last byte, past its end-of-central-directory
        // record.
        byte[] tag = ".LCdohko_tagged".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer tagged = ByteBuffer.allocate(zip.length + tag.length).put(zip).put(tag);
        File file = installApk(tagged.array());
        // The tag reader looks at the package manager's publicSourceDir, so it is pointed at the
        // same file the other readers use through sourceDir.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.publicSourceDir = file.getPath();

        assertEquals("tagged", Utility.getChannelString(context));
    }

    private File installApk(byte[] bytes) throws IOException {
        File file = new File(context.getCacheDir(), "base.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // Readers that locate the APK through the context's application info now open this file.
        context.getApplicationInfo().sourceDir = file.getPath();
        return file;
    }

    /** A zip, with an APK Signing Block holding the channel JSON when one is given. */
    private static byte[] apk(String channelJson) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] { 1, 2, 3 });
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        if (channelJson == null) {
            return bytes;
        }
        ByteBuffer source = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // ZipOutputStream writes no archive comment, so the end-of-central-directory record is
        // exactly the last 22 bytes; offset 16 inside it holds where the central directory starts.
        int eocd = bytes.length - 22;
        int centralDirectory = source.getInt(eocd + 16);
        byte[] value = channelJson.getBytes(StandardCharsets.UTF_8);
        // The block size counts everything after its own leading size field: the pair's 8-byte
        // length, 4-byte ID, the value, the trailing 8-byte size copy and the 16-byte magic. A
        // 10-byte value gives 46, and the whole block is 54 bytes.
        long blockSize = 8 + 4 + value.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) blockSize + 8).order(ByteOrder.LITTLE_ENDIAN);
        // Layout: size, then one length-prefixed ID/value pair, then the size again, then the
        // signing block magic.
        block.putLong(blockSize).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(blockSize)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer apk = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block goes between the last local entry and the central directory, where
        // signing-block readers expect it.
        apk.put(bytes, 0, centralDirectory).put(block.array()).put(bytes, centralDirectory, bytes.length - centralDirectory);
        // The central directory moved forward by the block's length, so the end record's offset
        // field is rewritten to match, or the zip would no longer open.
        apk.putInt(eocd + block.capacity() + 16, centralDirectory + block.capacity());
        return apk.array();
    }
}
