package com.utils;

/**
 * Exploratory-price mode of a controller.
 */
public enum ExploratoryPriceMode {
    DEFAULT
}
