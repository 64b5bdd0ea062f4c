/*
 * Picks one of 24 slots by hour of day, 0 to 23, and passes the base class a 55-minute update
 * interval.
 */
package com.ralvenor.tools.aggregate.impl;

import com.ralvenor.tools.aggregate.AbstractAggregate;

import java.util.Calendar;

public class HourAggregate<K extends Comparable<K>, V> extends AbstractAggregate<K, V> {

    public HourAggregate() {
        super(24, 1000 * 55 * 60L);
    }

    @Override
    protected int getCurrentContainer() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
