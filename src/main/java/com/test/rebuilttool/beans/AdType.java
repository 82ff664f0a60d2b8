/*
 * Three constants that sort an ad into valid, invalid or not an ad.
 */
package com.test.rebuilttool.beans;

public enum AdType {
    VALID_AD, INVALID_AD, NOT_AD
}
