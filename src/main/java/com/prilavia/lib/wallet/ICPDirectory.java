/*
 * Declares an empty public class in the wallet package, with no members.
 */
package com.prilavia.lib.wallet;

public class ICPDirectory {
}
