/*
 * Checks that ErrorCodes maps server error codes to string resources. errorKeys and errorMessages
 * are parallel arrays, and each key written in code form must resolve to the message at the same
 * index. Codes outside the table fall back to the network message or to the default message of the
 * calling path.
 */
package app.auth.singleuser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lenovo.game.utility.ResourceProxy;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyUssCodeShowsItsMessage() {
        assertEquals("口令错误", context.getString(ErrorCodes.resolveError(context, "USS-0101", 0)));
        for (int i = 0; i < ErrorCodes.errorKeys.length; i++) {
            // A key becomes its code by upper-casing it and turning underscores into hyphens. A
            // key written as uss_0101 becomes USS-0101, the form the server returns.
            String code = ErrorCodes.errorKeys[i].toUpperCase().replace('_', '-');
            assertEquals(code, ErrorCodes.errorMessages[i], context.getString(ErrorCodes.resolveError(context, code, 0)));
        }
    }

    @Test
    public void otherCodesFallBackToTheNetworkOrTheCallersMessage() {
        int regist = ResourceProxy.getString(context, "com_lenovo_lg_error_regist_default");
        int network = ResourceProxy.getString(context, "com_lenovo_lg_error_net_exception");

        // A 503 status gives the network-exception message. A 200 status and an unknown USS code
        // both give the registration default.
        assertEquals(network, ErrorCodes.resolveRegistError(context, "503"));
        assertEquals(regist, ErrorCodes.resolveRegistError(context, "200"));
        assertEquals(regist, ErrorCodes.resolveRegistError(context, "USS-0999"));
        assertEquals(ResourceProxy.getString(context, "com_lenovo_lg_error_verifycode_exception"),
                ErrorCodes.resolveVerifyCodeError(context, "USS-0x0203"));
    }
}
