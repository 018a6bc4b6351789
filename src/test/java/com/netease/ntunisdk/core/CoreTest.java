/*
 * Robolectric tests for the SDK core helpers: a config fetch against an unreachable port, click
 * debouncing driven by the paused main looper's clock, skin loading from a missing and then a real
 * resource package, UDID derivation from a stored key, RSA decryption and signature checks against
 * a fresh key pair, and the ApiLock flag with AlertType mapping. loadSkin serves the skin test by
 * pumping the main looper until the init callback fires or five seconds pass. SkinManager and
 * ApiLock are process-wide, so the tests clear or reset them where later assertions need a known
 * state.
 */
package com.netease.ntunisdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.netease.ntunisdk.aas.net.ConfigRequest;
import com.netease.ntunisdk.antiaddiction.R;
import com.netease.ntunisdk.core.model.AlertType;
import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.others.ApiLock;
import com.netease.ntunisdk.core.others.CustomClickListener;
import com.netease.ntunisdk.core.security.Rsa;
import com.netease.ntunisdk.core.security.SecurityUtils;
import com.netease.ntunisdk.core.security.UDIDLib;
import com.netease.ntunisdk.core.skins.SkinManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void fetchTurnsANetworkFailureIntoApiCallException() {
        try {
            // Port 1 on loopback normally refuses the connection, and the test expects that
            // network failure to surface as code 2.
            new ConfigRequest("http://127.0.0.1:1", "game", "channel", "app", "1.0", "ad").fetch();
            // The AssertionError from fail() is not an ApiCallException, so it escapes the catch
            // and fails the test if fetch returns.
            fail();
        } catch (ApiCallException e) {
            assertEquals(2, e.code);
        }
    }

    @Test
    public void debouncedClicksWithinThreeHundredMillisecondsAreDropped() {
        List<String> clicks = new ArrayList<>();
        CustomClickListener listener = new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                clicks.add("click");
            }
        }.setUnShivering();
        View view = new View(RuntimeEnvironment.getApplication());
        // Time moves only through idleFor here, so the two clicks below share one timestamp and
        // the second is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, clicks.size());
        // After exactly 300 ms the next click counts, so the 300 ms boundary itself falls outside
        // the drop window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        listener.onClick(view);
        assertEquals(2, clicks.size());
    }

    /**
     * Init may finish its work off the main thread, so this loop keeps running the main looper and
     * sleeping 10 ms until the callback lands or the deadline passes, then requires exactly one
     * callback.
     */
    static void loadSkin(Activity activity, String path) throws InterruptedException {
        SkinManager.getInstance().setSkinPath(path);
        List<String> done = new ArrayList<>();
        SkinManager.getInstance().init(activity, () -> done.add("done"));
        long deadline = System.currentTimeMillis() + 5000;
        while (done.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, done.size());
    }

    @Test
    public void skinLoadsAPackageOrFallsBackToTheHostResources() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkinManager skins = SkinManager.getInstance();
        skins.setCountry("CN", "zh");
        // A path with no file still ends loading (hasLoaded) but leaves the skin not ready, so
        // layouts and dimensions come from the host app's own resources.
        loadSkin(activity, new File(activity.getFilesDir(), "missing-skin.apk").getPath());
        assertTrue(skins.hasLoaded());
        assertFalse(skins.isSkinReady());
        View view = skins.getLayout(activity, R.layout.noah_game__aas_measure_dialog, null, false);
        assertNotNull(view.findViewById(R.id.noah_game__aas_left_time));
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_width),
                skins.getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_width));

        // The bundle's own resource package stands in for a skin package.
        loadSkin(activity, new File("target/resources.ap_").getAbsolutePath());
        assertTrue(skins.isSkinReady());
        // The language set earlier with setCountry is applied to the skin's resource
        // configuration.
        assertEquals("zh", skins.getSkinResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNotNull(skins.getLayout(activity, R.layout.noah_game__aas_dialog, null, false).findViewById(R.id.noah_game__aas_confirm));
        // The singleton is reset and its path cleared so no other test inherits this skin.
        skins.reset();
        skins.setSkinPath(null);
        assertFalse(skins.isSkinReady());
    }

    @Test
    public void skinInitWithoutAnActivityRunsTheCallback() {
        List<String> done = new ArrayList<>();
        // With a null activity the callback runs before init returns, with no looper pumping
        // needed.
        SkinManager.getInstance().init(null, () -> done.add("done"));
        assertEquals(1, done.size());
    }

    @Test
    public void udidIsTheMd5OfTheStoredKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first call writes a key into the named file under filesDir; the UDID is the hex MD5
        // of that key's bytes.
        String udid = UDIDLib.getUDID(context, "udid.store");
        String key = new String(Files.readAllBytes(new File(context.getFilesDir(), "udid.store").toPath()), StandardCharsets.UTF_8);
        assertEquals(SecurityUtils.hexlify(SecurityUtils.md5(key.getBytes())), udid);
        // A different store name still yields the same UDID.
        assertEquals(udid, UDIDLib.getUDID(context, "other.store"));
        assertTrue(UDIDLib.getDeviceId(context).startsWith("noahgame"));
    }

    @Test
    public void rsaDecryptsAndChecksSignatures() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // PKCS#1 padding in ECB mode is the scheme Rsa.decrypt must accept for this round trip.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        String secret = Base64.encodeToString(cipher.doFinal("order-42".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        assertEquals("order-42", Rsa.decrypt(secret, privateKey));

        // Signing with Rsa's own algorithm constant keeps the scheme identical to the one doCheck
        // verifies with.
        Signature signer = Signature.getInstance(Rsa.SIGN_ALGORITHMS);
        signer.initSign(pair.getPrivate());
        signer.update("amount=1".getBytes(StandardCharsets.UTF_8));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertTrue(Rsa.doCheck("amount=1", sign, publicKey));
        // The same signature over different content must fail.
        assertFalse(Rsa.doCheck("amount=2", sign, publicKey));
    }

    @Test
    public void apiLockAndAlertType() {
        // lock returns false when the lock was free and takes it, true while it is already held;
        // clear frees it.
        ApiLock.clear();
        assertFalse(ApiLock.lock());
        assertTrue(ApiLock.lock());
        ApiLock.clear();
        assertFalse(ApiLock.lock());
        // Codes 1 and 9 map to TOAST and DIALOG respectively.
        assertEquals(AlertType.TOAST, AlertType.convert(1));
        assertEquals(AlertType.DIALOG, AlertType.convert(9));
    }
}
