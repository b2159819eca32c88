/*
 * Checks the two static lookups of the pay item catalogue: getItemByPayId maps a pay id to its
 * enum constant and getProductIdBySku maps a SKU to a product id, while unknown ids give null and
 * the empty string respectively.
 */
package app.billing;

import com.common.ad.googlepay.PayConstant$PayItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The pay item catalogue as the pay module looks items up. */
public class PayItemTest {

    private static final String AD_FREE = "beauty.merge.makeover.game.makeup.adfreepack";

    @Test
    public void lookups_giveTheItemOrNullAndTheProductIdOrEmpty() {
        PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(AD_FREE);
        assertSame(PayConstant$PayItem.a_adfreepack, item);
        assertEquals(2, item.type);
        assertEquals(AD_FREE, PayConstant$PayItem.getProductIdBySku(AD_FREE));

        assertNull(PayConstant$PayItem.getItemByPayId("unknown.pay.id"));
        assertEquals("", PayConstant$PayItem.getProductIdBySku("unknown.sku"));
        // Null keys give the same not-found results as unknown ones instead of throwing.
        assertNull(PayConstant$PayItem.getItemByPayId(null));
        assertEquals("", PayConstant$PayItem.getProductIdBySku(null));
    }
}
