/*
 * Two keyword scan modes: search for files by path, or search for text inside files.
 */
package com.test.rebuilttool.beans;

public enum ScanType {
    FILE_SEARCH, CONTENT_SEARCH
}
