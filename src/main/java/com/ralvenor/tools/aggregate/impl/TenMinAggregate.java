/*
 * Picks one of 6 slots as the minute divided by ten, e.g. minute 59 gives slot 5, with a
 * nine-minute update interval.
 */
package com.ralvenor.tools.aggregate.impl;

import com.ralvenor.tools.aggregate.AbstractAggregate;

import java.util.Calendar;

public class TenMinAggregate<K extends Comparable<K>, V> extends AbstractAggregate<K, V> {

    public TenMinAggregate() {
        super(6, 1000 * 60 * 9L);
    }

    @Override
    protected int getCurrentContainer() {
        return Calendar.getInstance().get(Calendar.MINUTE) / 10;
    }
}
