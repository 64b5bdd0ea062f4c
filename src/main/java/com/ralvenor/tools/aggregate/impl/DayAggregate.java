/*
 * Picks one of 31 slots by day of month, with day 1 going to slot 0, and passes the base class a
 * 23-hour update interval.
 */
package com.ralvenor.tools.aggregate.impl;

import com.ralvenor.tools.aggregate.AbstractAggregate;

import java.util.Calendar;

public class DayAggregate<K extends Comparable<K>, V> extends AbstractAggregate<K, V> {

    public DayAggregate() {
        super(31, 1000 * 60 * 60 * 23L);
    }

    @Override
    protected int getCurrentContainer() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
    }
}
