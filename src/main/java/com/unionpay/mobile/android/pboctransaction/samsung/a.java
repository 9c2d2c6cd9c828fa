/*
 * Callback contract with a single method that receives a boolean flag.
 */
package com.unionpay.mobile.android.pboctransaction.samsung;

public interface a {
    public void a(final boolean flag);
}
