/*
 * Fetches a captcha image on a worker thread under a fresh serial key and hands the result to the
 * UI on the main thread. The key is stored in the shared serial-key field only when an image is
 * shown, so a failed load keeps the key of the image already on screen.
 */
package app.account.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lenovo.game.utility.LogUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Loads a new captcha image into an ImageView. Each image is asked for under a new serial key,
 * which the account server ties the image's text to; once the image shows, the key becomes
 * LenovoIdServerApi.serialKey, which the SMS-code request sends with the typed text. Runs on a
 * background thread; the view and the listener are served on the main thread.
 */
public class VerifyImageTask implements Runnable {

    public static final String PATH = "accounts/1.4/captcha";

    public final Context context;
    public final ImageView imageView;
    public final ImageLoadingListener listener;

    public VerifyImageTask(Context context, ImageView imageView, ImageLoadingListener listener) {
        this.context = context;
        this.imageView = imageView;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A random UUID without dashes: 32 hex characters.
        final String key = UUID.randomUUID().toString().replace("-", "");
        String ussUrl = ServerAddresses.resolveServerUrl(context, "uss");
        String[] params = { "serialKey", key };
        // The same URL that send builds for this GET; it only names the image to the listener.
        final String imageUri = ussUrl + PATH + "?" + ServerRequest.buildQuery(params);
        Bitmap image = null;
        Throwable failure = null;
        try {
            HttpResponse response = ServerRequest.send(context, ServerRequest.HttpMethod.GET, ussUrl, PATH,
                    params, null);
            // Any status other than 200 leaves image null, which is reported as a failure below.
            if (ServerRequest.parseStatusCode(response) == 200) {
                byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                // decodeByteArray gives null for bytes that are not an image, which also ends on
                // the failure path.
                image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            LogUtil.e("VerifyImageTask", "captcha", e);
            failure = e;
        }
        final Bitmap bitmap = image;
        // IO_ERROR with the exception when the call threw; DECODING_ERROR with a null cause when
        // there was an answer but no image.
        final FailReason reason = new FailReason(failure != null ? FailReason.FailType.IO_ERROR
                : FailReason.FailType.DECODING_ERROR, failure);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    // The key is stored on the main thread, before the image is set, so it always
                    // matches the image shown.
                    LenovoIdServerApi.serialKey = key;
                    imageView.setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.onLoadingComplete(imageUri, imageView, bitmap);
                    }
                } else if (listener != null) {
                    listener.onLoadingFailed(imageUri, imageView, reason);
                }
            }
        });
    }
}
