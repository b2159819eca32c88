package com.utils;

/**
 * Status of an exploratory controller's request round.
 */
public enum ExploratoryPriceRequestStatus {
    /** No round pending. */
    DEFAULT,
    /** Round in progress. */
    REQUEST,
    /** Round ended with something loaded. */
    REQUEST_SUCCESS
}
