package constant;

/**
 * Values of AdConfig2.adzType and AdConfig2.adzUnionType.
 */
public class AdzTypeEnum {

    /** adzType of a rewarded video zone. */
    public static final int ADS_TYPE_VIDEO = 4;

    /** adzUnionType of a custom (exploratory) zone. */
    public static final int CUSTOM_ADZ_UNION_TYPE = 1;
}
