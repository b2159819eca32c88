/*
 * Checks the fixed values of small helpers. The default Flags instance reports only deprecated,
 * the null source finder finds nothing, and the continuation class id is one cached QualifiedName.
 * HeliumAdsInfo's toString shows unset fields as null and set ones in place.
 */
package app.metadata;

import com.ads.adapters.HeliumAdsInfo;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import naming.QualifiedName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The small public helpers give the values their comments describe. */
public class SmallHelpersTest {

    @Test
    public void helpers_giveTheDescribedValues() {
        Flags flags = Flags.DefaultFlags.INSTANCE;
        assertTrue(flags.isDeprecated());
        assertFalse(flags.isOptional() || flags.isHidden() || flags.isLenient() || flags.isEnabled() || flags.isExperimental());

        assertNull(SourceFinder.NullSourceFinder.INSTANCE.findSource());

        assertEquals(new QualifiedName("kotlin.coroutines.experimental.Continuation"), ContinuationClassIds.getContinuationClassId());
        // assertSame shows that repeated calls return one instance, not just equal ones.
        assertSame(ContinuationClassIds.getContinuationClassId(), ContinuationClassIds.getContinuationClassId());

        HeliumAdsInfo info = new HeliumAdsInfo();
        // loadId is never set here, so it stays 'null' in both strings. The map prints through
        // Map's toString, and the error prints as its class name and message.
        assertEquals("HeliumAdsInfo{placementName='null', loadId='null', bidInfo=null, heliumAdError=null}", info.toString());
        Map<String, String> bid = Collections.singletonMap("price", "1.5");
        info.setBidInfo(bid);
        info.setPlacementName("placement-1");
        info.setHeliumAdError(new ChartboostMediationAdException("no fill"));
        assertEquals("HeliumAdsInfo{placementName='placement-1', loadId='null', bidInfo={price=1.5}, "
                + "heliumAdError=com.chartboost.heliumsdk.domain.ChartboostMediationAdException: no fill}", info.toString());
    }
}
