/*
 * Declares an empty public class with no fields or methods.
 */
package com.prilavia.lib.wallet;

public class CPDirectoryService {
}
