package com.prilavia.lib.wallet.model;

/**
 * Bank account handed to CPWGetChargeBankAccountListener; the wallet calls give it no fields yet.
 */
public class CPBankAccountInfo {
}
