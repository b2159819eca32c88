package com.utils;

/**
 * How an adapter gets its price: waterfall, client-side bid, server-side bid or the BKS server
 * auction.
 */
public enum AdsBidType {
    WTF,
    C2S,
    S2S,
    BKS
}
