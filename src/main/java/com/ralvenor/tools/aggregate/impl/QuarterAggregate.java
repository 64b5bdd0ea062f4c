/*
 * Picks one of 4 slots as the minute divided by 15, e.g. minute 44 gives slot 2, with a 13-minute
 * update interval.
 */
package com.ralvenor.tools.aggregate.impl;

import com.ralvenor.tools.aggregate.AbstractAggregate;

import java.util.Calendar;

public class QuarterAggregate<K extends Comparable<K>, V> extends AbstractAggregate<K, V> {

    public QuarterAggregate() {
        super(4, 1000 * 60 * 13L);
    }

    @Override
    protected int getCurrentContainer() {
        return Calendar.getInstance().get(Calendar.MINUTE) / 15;
    }
}
