/*
 * Picks one of 12 slots as the minute divided by five, e.g. minute 37 gives slot 7, with a
 * four-minute update interval.
 */
package com.ralvenor.tools.aggregate.impl;

import com.ralvenor.tools.aggregate.AbstractAggregate;

import java.util.Calendar;

public class FiveMinAggregate<K extends Comparable<K>, V> extends AbstractAggregate<K, V> {

    public FiveMinAggregate() {
        super(12, 1000 * 60 * 4L);
    }

    @Override
    protected int getCurrentContainer() {
        return Calendar.getInstance().get(Calendar.MINUTE) / 5;
    }
}
