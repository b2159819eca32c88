/*
 * Catalogue of the in-app purchase items, one enum constant per product, with each constant
 * holding its kind, id, display title, description, price text and store SKU. The two static
 * lookups scan values() in declaration order and map either an id or a SKU back to an entry. In
 * every constant shown, payId and sku hold the same string, so either lookup reaches the same
 * item. The fields are final and set once by the constructor, so entries never change at runtime.
 */
package com.common.ad.googlepay;

public enum PayConstant$PayItem {

    /**
     * Argument order for each constant is type, payId, title, des, price, sku; price is plain
     * display text such as "9.99" and is never parsed here.
     */
    a_recharge600diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge600diamonds"
            , "Recharge 600 diamonds.", "Youll get 600 diamonds.", "9.99", "beauty.merge.makeover.game.makeup.recharge600diamonds"),
    a_recharge7500diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge7500diamonds"
            , "Recharge 7500 diamonds.", "Youll get 7500 diamonds.", "99.99", "beauty.merge.makeover.game.makeup.recharge7500diamonds"),
    a_vippass(1 ,"beauty.merge.makeover.game.makeup.vippass"
            , "VIP PASS", "Youll get 150 Stamina and some game items.", "9.99", "beauty.merge.makeover.game.makeup.vippass"),
    a_recharge1200diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge1200diamonds"
            , "Recharge 1200 diamonds.", "Youll get1200 diamonds.", "9.99", "beauty.merge.makeover.game.makeup.recharge1200diamonds"),
    a_recharge1250diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge1250diamonds"
            , "Recharge 1250 diamonds.", "Youll get 1250 diamonds.", "19.99", "beauty.merge.makeover.game.makeup.recharge1250diamonds"),
    a_recharge200diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge200diamonds"
            , "Recharge 200 diamonds.", "Youll get 200 diamonds.", "1.99", "beauty.merge.makeover.game.makeup.recharge200diamonds"),
    a_recharge2500diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge2500diamonds"
            , "Recharge 2500 diamonds.", "Youll get 2500 diamonds.", "19.99", "beauty.merge.makeover.game.makeup.recharge2500diamonds"),
    a_recharge2750diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge2750diamonds"
            , "Recharge 2750 diamonds.", "Youll get 2750 diamonds.", "39.99", "beauty.merge.makeover.game.makeup.recharge2750diamonds"),
    a_recharge275diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge275diamonds"
            , "Recharge 275 diamonds.", "Recharge 275 diamonds.", "4.99", "beauty.merge.makeover.game.makeup.recharge275diamonds"),
    a_recharge3400diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge3400diamonds"
            , "Recharge 3400 diamonds.", "Youll get 3400 diamonds.", "39.99", "beauty.merge.makeover.game.makeup.recharge3400diamonds"),
    a_recharge550diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge550diamonds"
            , "Recharge 550 diamonds.", "Recharge 550 diamonds.", "4.99", "beauty.merge.makeover.game.makeup.recharge550diamonds"),
    a_199giftpack(1 ,"beauty.merge.makeover.game.makeup.199giftpack"
            , "1.99 gift pack", "Youll get 100 Stamina100 diamonds and some game items.", "1.99", "beauty.merge.makeover.game.makeup.199giftpack"),
    a_599giftpack(1 ,"beauty.merge.makeover.game.makeup.599giftpack"
            , "5.99 gift pack", "Youll get 100 Stamina340 diamonds and some game items.", "5.99", "beauty.merge.makeover.game.makeup.599giftpack"),
    a_999giftpack(1 ,"beauty.merge.makeover.game.makeup.999giftpack"
            , "9.99 gift pack", "Youll get 100 Stamina600 diamonds and some game items.", "9.99", "beauty.merge.makeover.game.makeup.999giftpack"),
    /**
     * Only constant with type 2 (non-consumable per the field comment); every other entry is type
     * 1.
     */
    a_adfreepack(2 ,"beauty.merge.makeover.game.makeup.adfreepack"
            , "Ad-free Pack", "Remove all interstitial ads from the game and get 200 diamonds.", "4.99", "beauty.merge.makeover.game.makeup.adfreepack"),
    a_packofgems(1 ,"beauty.merge.makeover.game.makeup.packofgems"
            , "Pack of Gems", "Youll get 50 diamonds and 100 Stamina.", "0.99", "beauty.merge.makeover.game.makeup.packofgems"),
    a_packofluxuries(1 ,"beauty.merge.makeover.game.makeup.packofluxuries"
            , "Pack of Luxuries", "Youll get 200 diamonds100 Stamina and 4 Random Chests.", "2.99", "beauty.merge.makeover.game.makeup.packofluxuries"),
    a_packofriches(1 ,"beauty.merge.makeover.game.makeup.packofriches"
            , "Pack of Riches", "Youll get 100 diamonds100 Stamina and 2 Random Chests.", "1.99", "beauty.merge.makeover.game.makeup.packofriches"),
    a_recharge100diamonds(1 ,"beauty.merge.makeover.game.makeup.recharge100diamonds"
            , "Recharge 100 diamonds.", "Youll get 100 diamonds.", "1.99", "beauty.merge.makeover.game.makeup.recharge100diamonds"),
    a_1299giftpack(1 ,"beauty.merge.makeover.game.makeup.1299giftpack"
            , "12.99 gift pack", "Youll get 100 Stamina780 diamonds and some game items.", "12.99", "beauty.merge.makeover.game.makeup.1299giftpack"),
    a_1599giftpack(1 ,"beauty.merge.makeover.game.makeup.1599giftpack"
            , "15.99 gift pack", "Youll get 100 Stamina1000 diamonds and some game items.", "15.99", "beauty.merge.makeover.game.makeup.1599giftpack");


    /**
     * Returns the first constant whose payId equals the argument. Every payId field is non-null,
     * so a null or unknown argument matches nothing and the method returns null; callers must
     * check for that.
     */
    public static PayConstant$PayItem getItemByPayId(String payId) {
        for(PayConstant$PayItem item: values()) {
            if (item.payId.equals(payId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches on sku but returns payId. For example,
     * "beauty.merge.makeover.game.makeup.recharge200diamonds" yields that same string, because
     * both fields hold it. A miss returns the empty string, not null, unlike getItemByPayId.
     */
    public static String getProductIdBySku(String sku) {
        for(PayConstant$PayItem item: values()) {
            if (item.sku.equals(sku)) {
                return item.payId;
            }
        }
        return "";
    }

    /**
     * 1 -- 消耗型
     * 2 -- 非消耗
     */
    public final int type;
    public final String payId;
    public final String title;
    public final String des;
    /**
     * Kept as a string, so any arithmetic or currency handling must happen elsewhere.
     */
    public final String price;
    public final String sku;

    /**
     * Stores each argument as given; no check is made for null or duplicate ids.
     */
    PayConstant$PayItem(int type, String payId, String title, String des, String price,String sku) {
        this.type = type;
        this.payId = payId;
        this.title = title;
        this.des = des;
        this.price = price;
        this.sku = sku;
    }
}
