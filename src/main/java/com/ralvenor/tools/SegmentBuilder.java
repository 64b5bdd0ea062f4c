/*
 * Collects values at fixed indices and joins them into one string in index order. join pads the
 * list with nulls up to idx, so slots can be filled in any order. validate accepts the list only
 * if every null comes after the last non-null value. toString appends the values in order and
 * returns null, logging an error, if a non-null value follows a null; trailing nulls are ignored.
 */
package com.ralvenor.tools;

import com.ralvenor.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串构造类<br>
 * 使用类型: 需要传入按序取值的字符串, 且字符串可以不为空
 */
public class SegmentBuilder<E> {
    private List<E> valueList;

    public SegmentBuilder(int segmentCount) {
        this.valueList = new ArrayList<E>(segmentCount);
    }

    public SegmentBuilder() {
        this.valueList = new ArrayList<E>();
    }

    public void join(int idx, E value) {
        if (this.valueList.size() <= idx) {
            // For example, with size 1 and idx 3, nulls are added at 1 and 2 and then the value at
            // 3.
            for (int i = this.valueList.size(); i < idx; i++) {
                this.valueList.add(null);
            }
            this.valueList.add(value);
        } else {
            this.valueList.set(idx, value);
        }
    }

    public boolean validate() {
        boolean isNull = false;
        for (E s : this.valueList) {
            if (s == null) {
                isNull = true;
            } else if (isNull) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将字符串连接起来
     * @return String
     */
    @Override
    public String toString() {
        boolean isNull = false;
        StringBuffer buf = new StringBuffer();
        for (E s : this.valueList) {
            if (s == null) {
                isNull = true;
            } else if (isNull) {
                LogFactory.getLog().error("value index is not continuous");
                return null;
            } else {
                buf.append(s);
            }
        }

        return buf.toString();
    }

}
