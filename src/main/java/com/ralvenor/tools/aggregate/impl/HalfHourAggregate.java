/*
 * Picks one of 48 slots as twice the hour plus the minute divided by 30, e.g. 13:45 gives 27, with
 * a 29-minute update interval.
 */
package com.ralvenor.tools.aggregate.impl;

import com.ralvenor.tools.aggregate.AbstractAggregate;

import java.util.Calendar;

public class HalfHourAggregate<K extends Comparable<K>, V> extends AbstractAggregate<K, V> {

    public HalfHourAggregate() {
        super(48, 1000 * 1740L);
    }

    @Override
    protected int getCurrentContainer() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 2 + Calendar.getInstance().get(Calendar.MINUTE) / 30;
    }
}
