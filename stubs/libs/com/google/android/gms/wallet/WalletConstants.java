// Stand-in for Google Pay's WalletConstants.
package com.google.android.gms.wallet;

public class WalletConstants {
    public static final int ENVIRONMENT_TEST = 3;
}
