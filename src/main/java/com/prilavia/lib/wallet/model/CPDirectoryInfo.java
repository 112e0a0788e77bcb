package com.prilavia.lib.wallet.model;

/**
 * Store entry handed to CPDGetStoreListener; the directory service gives it no fields yet.
 */
public class CPDirectoryInfo {
}
