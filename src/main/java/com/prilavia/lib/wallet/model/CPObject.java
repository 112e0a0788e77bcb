package com.prilavia.lib.wallet.model;

/**
 * Common base of the models that the wallet calls hand to their listeners.
 */
public class CPObject {
}
