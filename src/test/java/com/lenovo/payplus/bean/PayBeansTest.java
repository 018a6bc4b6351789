/*
 * Checks the pay beans. Each PayTypeBean channel constant must map to its ProductCode type, an
 * icon and a name, and unknown types must fall back to empty values. TipsResultBean must read its
 * tips out of a server JSON answer.
 */
package com.lenovo.payplus.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lenovo.payplussdk.api.ProductCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.sdk.http.JsonMapper;

@RunWith(RobolectricTestRunner.class)
public class PayBeansTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachPayChannelHasItsCodeNameAndIcon() {
        // The two arrays are index-aligned: types[i] must map to codes[i].
        int[] types = { PayTypeBean.WEIXIN_MB, PayTypeBean.WEIXIN_SC, PayTypeBean.ALI_MB, PayTypeBean.ALI_SC, PayTypeBean.PHONE };
        ProductCode[] codes = { ProductCode.WX_MB, ProductCode.WX_SC, ProductCode.ALI_MB, ProductCode.ALI_SC, ProductCode.SZF };
        for (int i = 0; i < types.length; i++) {
            PayTypeBean bean = new PayTypeBean(types[i]);
            assertEquals(codes[i].getType(), bean.getPayPlusType());
            assertNotEquals(0, bean.getPayTypeIc(context));
            assertFalse(bean.getPayTypeName(context).isEmpty());
        }
        assertEquals("微信支付", new PayTypeBean(context, "com_lenovo_pay_type_weixin", 45).name);
        // An unknown type such as 99 yields an empty code, an empty name and icon id 0.
        PayTypeBean unknown = new PayTypeBean(99);
        assertEquals("", unknown.getPayPlusType() + unknown.getPayTypeName(context));
        assertEquals(0, unknown.getPayTypeIc(context));
    }

    @Test
    public void tipsReadFromTheServersAnswer() {
        TipsResultBean tips = JsonMapper.fromJson("{\"code\":0,\"data\":{\"cancelTip\":\"stay\",\"beforePay\":"
                + "{\"consumeBackActivity\":{\"tips\":[\"A\",\"B\",\"C\"]},\"vipLevel\":{\"tips\":[\"V\"]}},"
                + "\"afterPay\":{\"vipLevel\":{\"vipExpInc\":2.5,\"levelUpData\":{\"canBackVip\":false}}}}}", TipsResultBean.class);

        // The tips ["A","B","C"] come back as "AB", so only the first two are joined.
        assertEquals("AB", tips.beforeConsumeBackAc());
        assertEquals("V", tips.beforeVipLevelTip());
        assertEquals("stay", tips.cancelTip());
        assertEquals(2.5, tips.afterVipExpInc(), 0);
        assertFalse(tips.afterCanBackVip());
        // With no data at all, afterCanBackVip defaults to true.
        assertTrue(new TipsResultBean().afterCanBackVip());
    }
}
