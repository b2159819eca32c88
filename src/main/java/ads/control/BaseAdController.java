/*
 * Base controller for one ad zone, holding that zone's config and a set of adapter classes. init
 * reads the platform ids declared in each adapter's ADPLAT_* static fields into four maps:
 * waterfall, C2S, BKS and S2S. It then sets the exploratory flag from the config and registers the
 * controller with the AdManager singleton. The lookup methods turn a platform id into an adapter
 * class or a bid type. The report methods send the same config-derived fields twice, once as a
 * query string and once as an event map, each tagged with an upType code. Most lifecycle and
 * exploratory methods are empty defaults for subclasses.
 */
package ads.control;

import android.content.Context;
import android.content.Intent;

import com.ads.adapters.ApiPlatformIds;
import com.ads.adapters.BaseAdAdapter;
import com.utils.AdsBidType;
import com.utils.ExploratoryPriceMode;
import com.utils.ExploratoryPriceRequestStatus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import constant.AdzTypeEnum;
import report.EventReporter;
import report.ReportManager;
import tools.DeviceInfo;
import tools.ErrorMsgManager;
import util.LogUtil;

public abstract class BaseAdController {

    private String TAG = "DAUBaseController";
    public String AdType;

    /**
     * Order matters: setClassPlatIdMap reads adapters, so adapters must be assigned before init.
     * setExploratoryController reads config, so a config set after init leaves the flag false.
     * Registration comes last, so the manager receives a controller whose maps are already built.
     */
    public void init(Context pContext) {
        setClassPlatIdMap();
        setExploratoryController();
        manager.AdManager.getInstance().addController(this);
    }

    /**
     * While this is null, init builds no maps; every class lookup then returns null and
     * getPlatIdBidType returns WTF.
     */
    public List<Class<?>> adapters = null;
    /**
     * Holds the ids from the ADPLAT_ID to ADPLAT_ID4 fields; key 0 is also the fallback class for
     * ids that ApiPlatformIds recognises.
     */
    private HashMap<Integer, Class<?>> mAdapterPlatId = new HashMap<Integer, Class<?>>();
    /**
     * The C2S, BKS and S2S maps below are filled the same way from their ADPLAT_*_ID fields and
     * are searched in the order S2S, C2S, BKS.
     */
    private HashMap<Integer, Class<?>> mAdapterC2SPlatId = new HashMap<Integer, Class<?>>();
    private HashMap<Integer, Class<?>> mAdapterBKSPlatId = new HashMap<Integer, Class<?>>();
    private HashMap<Integer, Class<?>> mAdapterS2SPlatId = new HashMap<Integer, Class<?>>();
    public config.AdConfig2 config;
    public config.AdConfig2 newConfig;

    /**
     * The starting value -1 matches neither STATE_WATERFALL_WIN (0) nor STATE_BIDDING_WIN (1).
     */
    public int AdState = -1;
    public int STATE_WATERFALL_WIN = 0;
    public int STATE_BIDDING_WIN = 1;
    public BaseAdAdapter adapter;

    /**
     * Epoch milliseconds, kept as a double; reportRotaRequestAd resets it. Because it is set at
     * construction, a no-arg success reported without a prior request measures from object
     * creation.
     */
    public double startRotaTime = System.currentTimeMillis();
    /**
     * Upper bound in seconds for fillTime and backTime: a measured 420.0 s is reported as 300.0.
     */
    private final double limitTime = 300;

    /**
     * Only replaces the config that the reports read. It does not rerun setExploratoryController,
     * so the exploratory flag keeps the value computed in init.
     */
    public void reSetConfig(config.AdConfig2 adConfig2) {
        config = adConfig2;
        log("reSetConfig : " + config);
    }

    /**
     * Default price of 0 for subclasses to override; getBestAndRealRequestPrice falls through to
     * this unless it is overridden as well.
     */
    public double getBestPrice() {
        return 0;
    }

    public double getBestAndRealRequestPrice() {
        return getBestPrice();
    }

    public boolean isLoaded() {
        return false;
    }

    public void load() {
    }

    public void show() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public boolean isRequestAds() {
        return false;
    }

    /**
     * Sends upType 5 to both report channels, except for video zones. With no config, getParam
     * gives "", so the URL is just "&upType=5" and the event map holds only upType.
     */
    public void reportPlatformRequest() {
        // video ad zones are not reported with upType 5
        if (config != null && config.adzType == AdzTypeEnum.ADS_TYPE_VIDEO) {
            LogUtil.LogDByDebug("video uptype 5 not report");
            return;
        }
        // Every report in this class uses platform id 0.
        String param = getParam(0);
        String urlstr = param + "&upType=5";
        ReportManager.getInstance().reportSever(urlstr);//5
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        reportEventSever(hasMapParam, 5);
    }

    public void reportPlatformBack() {
        // video ad zones are not reported with upType 6
        if (config != null && config.adzType == AdzTypeEnum.ADS_TYPE_VIDEO) {
            LogUtil.LogDByDebug("video uptype 6 not report");
            return;
        }
        String param = getParam(0);
        String urlstr = param + "&upType=6";
        ReportManager.getInstance().reportSever(urlstr);//6
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        reportEventSever(hasMapParam, 6);
    }

    public void reportVideoRequest() {
    }

    public void reportVideoBack() {
    }

    public void reportVideoClick() {
    }

    /**
     * Click reports (upType 12) carry no video check, unlike the request and back reports.
     */
    public void reportPlatformClick() {
        String param = getParam(0);
        String urlstr = param + "&upType=12";
        ReportManager.getInstance().reportSever(urlstr);//12
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        reportEventSever(hasMapParam, 12);
    }

    /**
     * Icon clicks reuse upType 5, the same code as reportPlatformRequest, but are sent for video
     * zones too.
     */
    public void reportPlatformIconClick() {
        String param = getParam(0);
        String urlstr = param + "&upType=5";
        ReportManager.getInstance().reportSever(urlstr);//5
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        reportEventSever(hasMapParam, 5);
    }

    public void reportBidderRequest() {
        String param = getParam(0);
        String urlstr = param + "&upType=14";
        ReportManager.getInstance().reportSever(urlstr);//14
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        reportEventSever(hasMapParam, 14);
    }

    public void reportReqOutAdFail() {
        String param = getParam(0);
        String urlstr = param + "&upType=11";
        ReportManager.getInstance().reportSever(urlstr);//11
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        reportEventSever(hasMapParam, 11);
    }

    /**
     * Builds the event report parameters as a map; empty when no config is set.
     */
    private HashMap<String, Object> getHasMapParam(int platformId) {
        // Built fresh on each call, because reportEventSever adds upType to the map it receives.
        HashMap<String, Object> hashMap = new HashMap<>();
        if (config != null) {
            hashMap.put("adzType", config.adzType);
            hashMap.put("platformId", platformId);
            hashMap.put("adzId", config.adzId);
            hashMap.put("setId", config.setId);
            hashMap.put("flowGroupId", config.flowGroupId);
            hashMap.put("rotaId", config.rotaId);
            hashMap.put("adzReserved", config.adzReserved);
            hashMap.put("setReserved", config.setReserved);
            hashMap.put("flowGroupReserved", config.flowGroupReserved);
            hashMap.put("rotaReserved", config.rotaReserved);
            // The version number is fixed here and in getParam; the two must be kept matching.
            hashMap.put("sdkVer", 2.14);

            hashMap.put("device_memory_size", DeviceInfo.getDevMemory());
            hashMap.put("day_of_week", DeviceInfo.getDayOfWeek());
            hashMap.put("life_first", DeviceInfo.isNewUser());
            hashMap.put("error_msg", ErrorMsgManager.getInstance().getErrorMsgJson());
            // Only the event map receives the extra DeviceInfo API-source entries; the query
            // string from getParam has no such step.
            DeviceInfo.putApiSourceMessage(hashMap);
        }
        return hashMap;
    }

    /**
     * Builds the report query string; empty when no config is set.
     */
    private String getParam(int platformId) {
        if (config == null) return "";
        HashMap<String, Object> rsMap = new HashMap<String, Object>();

        rsMap.put("adzType", config.adzType);
        rsMap.put("platformId", platformId);
        rsMap.put("adzId", config.adzId);
        rsMap.put("setId", config.setId);
        rsMap.put("flowGroupId", config.flowGroupId);
        rsMap.put("rotaId", config.rotaId);
        rsMap.put("adzReserved", config.adzReserved);
        rsMap.put("setReserved", config.setReserved);
        rsMap.put("flowGroupReserved", config.flowGroupReserved);
        rsMap.put("rotaReserved", config.rotaReserved);
        rsMap.put("sdkVer", 2.14);

        rsMap.put("device_memory_size", DeviceInfo.getDevMemory());
        rsMap.put("day_of_week", DeviceInfo.getDayOfWeek());
        rsMap.put("life_first", DeviceInfo.isNewUser());
        rsMap.put("error_msg", ErrorMsgManager.getInstance().getErrorMsgJson());

        // Callers append "&upType=N" and sometimes a time to this string, so ReportManager's
        // result is used as a query prefix.
        return ReportManager.getInstance().getParam(rsMap);

    }

    /**
     * Adds the upType to the map and sends it as an event report.
     */
    private void reportEventSever(HashMap<String, Object> hashMap, int type) {
        // Mutates the caller's map; each caller passes a map newly built by getHasMapParam.
        hashMap.put("upType", type);
        EventReporter.getInstance().reportEventSever(hashMap);
    }

    // Maps the platform ids declared in the adapters' ADPLAT_* fields to their classes
    private void setClassPlatIdMap() {
        if (adapters == null) return;
        for (Class<?> cls : adapters) {
            // getDeclaredFields returns only fields declared by the class itself, so ids inherited
            // from a superclass are not picked up.
            Field[] fields = cls.getDeclaredFields();
            if (null == fields || fields.length < 1)
                continue;
            for (Field f : fields) {
                // Lets private static fields be read as well.
                f.setAccessible(true);
                if ("ADPLAT_ID".equals(f.getName()) || "ADPLAT_ID2".equals(f.getName())
                        || "ADPLAT_ID3".equals(f.getName()) || "ADPLAT_ID4".equals(f.getName())) {
                    int i;
                    try {
                        // getInt(null) reads a static int. A non-static or non-int field throws,
                        // the exception is printed, and that id is simply not mapped. If two
                        // adapters declare the same id, the later adapter in the list replaces the
                        // earlier one.
                        i = f.getInt(null);
                        mAdapterPlatId.put(i, cls);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("ADPLAT_C2S_ID".equals(f.getName()) || "ADPLAT_C2S_ID2".equals(f.getName())
                        || "ADPLAT_C2S_ID3".equals(f.getName()) || "ADPLAT_C2S_ID4".equals(f.getName())) {
                    int i;
                    try {
                        i = f.getInt(null);
                        mAdapterC2SPlatId.put(i, cls);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("ADPLAT_BKS_ID".equals(f.getName()) || "ADPLAT_BKS_ID2".equals(f.getName())
                        || "ADPLAT_BKS_ID3".equals(f.getName()) || "ADPLAT_BKS_ID4".equals(f.getName())) {
                    int i;
                    try {
                        i = f.getInt(null);
                        mAdapterBKSPlatId.put(i, cls);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("ADPLAT_S2S_ID".equals(f.getName()) || "ADPLAT_S2S_ID2".equals(f.getName())
                        || "ADPLAT_S2S_ID3".equals(f.getName()) || "ADPLAT_S2S_ID4".equals(f.getName())) {
                    int i;
                    try {
                        i = f.getInt(null);
                        mAdapterS2SPlatId.put(i, cls);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Ids above 10000 are integer-divided by 100, so 12345 becomes 123, while 10000 itself is
     * kept. A direct waterfall match wins. Otherwise, an id known to ApiPlatformIds returns the
     * class under key 0, and anything else returns null.
     */
    public Class<?> getClassByAdPlatId(int adPlatId) {
        if (adPlatId > 10000) {
            adPlatId = adPlatId / 100;
            if (mAdapterPlatId.containsKey(adPlatId)) {
                return mAdapterPlatId.get(adPlatId);
            } else if (ApiPlatformIds.getApiIds(adPlatId) != null) {
                // Returns null if no adapter declared the id 0.
                return mAdapterPlatId.get(0);
            } else {
                return null;
            }

        } else {
            if (mAdapterPlatId.containsKey(adPlatId)) {
                return mAdapterPlatId.get(adPlatId);
            } else if (ApiPlatformIds.getApiIds(adPlatId) != null) {
                return mAdapterPlatId.get(0);
            } else {
                return null;
            }
        }
    }


    /**
     * Uses the same >10000 reduction. The first map containing the id wins, so an id present in
     * several maps resolves to S2S, then C2S, then BKS. There is no ApiPlatformIds fallback here.
     */
    public Class<?> getClassByBidAdPlatId(int adPlatId) {
        if (adPlatId > 10000) {
            adPlatId = adPlatId / 100;
            if (mAdapterS2SPlatId.containsKey(adPlatId)) {
                return mAdapterS2SPlatId.get(adPlatId);
            } else if (mAdapterC2SPlatId.containsKey(adPlatId)) {
                return mAdapterC2SPlatId.get(adPlatId);
            } else if (mAdapterBKSPlatId.containsKey(adPlatId)) {
                return mAdapterBKSPlatId.get(adPlatId);
            } else {
                return null;
            }

        } else {
            if (mAdapterS2SPlatId.containsKey(adPlatId)) {
                return mAdapterS2SPlatId.get(adPlatId);
            } else if (mAdapterC2SPlatId.containsKey(adPlatId)) {
                return mAdapterC2SPlatId.get(adPlatId);
            } else if (mAdapterBKSPlatId.containsKey(adPlatId)) {
                return mAdapterBKSPlatId.get(adPlatId);
            } else {
                return null;
            }

        }
    }

    /**
     * Same reduction and search order as getClassByBidAdPlatId. Ids found only in the waterfall
     * map, or nowhere, give WTF.
     */
    public AdsBidType getPlatIdBidType(int adPlatId) {
        if (adPlatId > 10000) {
            adPlatId = adPlatId / 100;
        }
        if (mAdapterS2SPlatId.containsKey(adPlatId)) {
            return AdsBidType.S2S;
        } else if (mAdapterC2SPlatId.containsKey(adPlatId)) {
            return AdsBidType.C2S;
        } else if (mAdapterBKSPlatId.containsKey(adPlatId)) {
            return AdsBidType.BKS;
        } else {
            return AdsBidType.WTF;
        }
    }

    /**
     * Returns the S2S adapter class for an ORTB material; material type 0 is resolved by its sub type.
     */
    public Class<?> getClassByOrtbMaterial(int materialType, int subType) {
        if (materialType == 0) {
            // For example, (0,4) returns the S2S class for id 3, (0,2) returns null, and (5,any)
            // looks up id 5 whatever the sub type.
            if (subType == 0) {
                return mAdapterS2SPlatId.get(1);
            } else if (subType == 1 || subType == 4) {
                return mAdapterS2SPlatId.get(3);
            } else {
                return null;
            }
        } else {
            return mAdapterS2SPlatId.get(materialType);
        }
    }

    /**
     * AdType is not set in this class, so it prints as "null" until someone assigns it.
     */
    private void log(String pMsg) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + pMsg);
    }

    public boolean isCanStartRetryRequest() {
        return false;
    }


    public void setCanStartRetryRequest(boolean isCanStartRetryRequest) {
    }


    public void notifyGroupRequestEnd() {
    }

    public void resetCurrentTryTimes() {
    }

    /**
     * Resets startRotaTime before reporting upType 7, so the no-arg reportRotaRequestAdSuccess
     * measures from this call.
     */
    public void reportRotaRequestAd() {
        this.startRotaTime = System.currentTimeMillis();
        String param = getParam(0);
        String urlstr = param + "&upType=7";
        ReportManager.getInstance().reportSever(urlstr);//7
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        reportEventSever(hasMapParam, 7);
    }

    public void reportRotaRequestAdSuccess() {
        long endRotaTime = System.currentTimeMillis();
        // Gives seconds since startRotaTime. Example: 12,345 ms elapsed gives 12.345, which
        // appears as "12.3" in the URL, while the event map gets the unrounded 12.345.
        double fillTime = (endRotaTime - startRotaTime) / 1000.0;
        if (fillTime > limitTime) {
            fillTime = limitTime;
        }
        // Locale.US keeps the decimal point as "." whatever the device locale, so the URL value
        // stays parseable.
        String str = String.format(Locale.US, "%.1f", fillTime);
        String param = getParam(0);
        String urlstr = param + "&upType=21&fillTime=" + str;
        ReportManager.getInstance().reportSever(urlstr);//21
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        hasMapParam.put("fillTime", fillTime);
        reportEventSever(hasMapParam, 21);
    }

    /**
     * timePoint is an epoch-millisecond start supplied by the caller. It uses the same cap and
     * one-decimal formatting as fillTime, but under upType 9 and the key backTime.
     */
    public void reportRotaRequestAdFail(double timePoint) {
        double backTime = (System.currentTimeMillis() - timePoint) / 1000.0;
        if (backTime > limitTime) {
            backTime = limitTime;
        }
        String str = String.format(Locale.US, "%.1f", backTime);
        String param = getParam(0);
        String urlstr = param + "&upType=9&backTime=" + str;
        ReportManager.getInstance().reportSever(urlstr);//9
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        hasMapParam.put("backTime", backTime);
        reportEventSever(hasMapParam, 9);
    }

    public void reportlLastAdShow() {
        String param = getParam(0);
        String urlstr = param + "&upType=8";
        ReportManager.getInstance().reportSever(urlstr);//8
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        reportEventSever(hasMapParam, 8);
    }

    /**
     * The exploratory defaults below ignore their input and report DEFAULT or false, so a subclass
     * overriding a setter must also override the matching getter.
     */
    public void setExploratoryPriceMode(ExploratoryPriceMode pMode) {
    }

    public ExploratoryPriceMode getExploratoryPriceMode() {
        return ExploratoryPriceMode.DEFAULT;
    }

    public void setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus pStatus) {

    }

    public ExploratoryPriceRequestStatus getExploratoryPriceRequestStatus() {
        return ExploratoryPriceRequestStatus.DEFAULT;
    }

    public boolean isExploratoryPriceRequesting() {
        return false;
    }

    public boolean isExploratoryPriceRequestSuccess() {
        return false;
    }

    public boolean isExploratoryPriceRequestDefault() {
        return false;
    }

    public boolean isOutAdvanceShowController() {
        return false;
    }

    public void setOutAdvanceShowController(boolean pOutAdvanceShowController) {
    }

    /**
     * Volatile, so a value written on one thread is seen by readers on other threads.
     */
    public volatile boolean isExploratoryController = false;

    public void setExploratoryController() {
        // True when the zone code contains either substring: "VIDEO8_01" gives true and "VIDEO_01"
        // gives false. With no config it is false.
        if (config != null && (config.adzCode.contains("INTERSTITAL8") || config.adzCode.contains("VIDEO8"))) {
            isExploratoryController = true;
        } else {
            isExploratoryController = false;
        }

    }

    public void checkExploratoryPriceBidStatus() {

    }

    public void setMinimumExploratoryPriceGroup(boolean Minimum) {

    }

    /**
     * Identical to the no-arg version, except that the start time comes from the caller and
     * startRotaTime is neither read nor changed.
     */
    public void reportRotaRequestAdSuccess(double startTime) {
        long endRotaTime = System.currentTimeMillis();
        double fillTime = (endRotaTime - startTime) / 1000.0;
        if (fillTime > limitTime) {
            fillTime = limitTime;
        }
        String str = String.format(Locale.US, "%.1f", fillTime);
        String param = getParam(0);
        String urlstr = param + "&upType=21&fillTime=" + str;
        ReportManager.getInstance().reportSever(urlstr);//21
        HashMap<String, Object> hasMapParam = getHasMapParam(0);
        hasMapParam.put("fillTime", fillTime);
        reportEventSever(hasMapParam, 21);
    }

    public void postCollapseInterClose() {

    }

    public boolean isStopExploratory() {

        return false;
    }

    public void setStopExploratory(boolean pStopExploratory) {

    }

    public void exploratoryAdvanceShow() {

    }
}
