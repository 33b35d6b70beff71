/*
 * Runs NewsScreenCases on the Breaking News screen, passing its header entry, fragment class,
 * title and feed path in the sample file.
 */
package com.bravira.barcelonatransfer;

import com.bravira.barcelonatransfer.fragment.BreakingNewsFragment;

public class BreakingNewsFragmentTest extends NewsScreenCases {

    public BreakingNewsFragmentTest() throws Exception {
        super(R.id.tvBreaking, BreakingNewsFragment.class, "BREAKING NEWS", "/h/Sport/Football/La+Liga/Barcelona");
    }
}
