package constant;

/**
 * Network names as MaxAd.getNetworkName() gives them (compared ignoring case).
 */
public class NetworkNames {

    public static final String GOOGLE_ADMOB = "Google AdMob";

    public static final String GOOGLE_AD_MANAGER = "Google Ad Manager";
}
