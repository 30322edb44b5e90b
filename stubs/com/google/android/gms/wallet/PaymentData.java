// Stand-in for Google Pay (com.google.android.gms.wallet, not served here), written from the callers in this project.
package com.google.android.gms.wallet;

/**
 * The result of a Google Pay sheet. The stand-in PaymentsClient never produces one.
 */
public final class PaymentData {

    private PaymentData() {
    }
}
