/*
 * Adds no tests itself; it configures the inherited NewsScreenCases for TransferNewsFragment with
 * tvTransfer, the text TRANSFER NEWS and a feed path.
 */
package com.bravira.barcelonatransfer;

import com.bravira.barcelonatransfer.fragment.TransferNewsFragment;

public class TransferNewsFragmentTest extends NewsScreenCases {

    public TransferNewsFragmentTest() throws Exception {
        super(R.id.tvTransfer, TransferNewsFragment.class, "TRANSFER NEWS", "/h/Sport/Football/La+Liga/Barcelona/Transfer+News");
    }
}
