/*
 * Does decimal arithmetic and comparison on amounts passed as strings, parsing each one with
 * BigDecimal so that no binary rounding occurs; a string BigDecimal cannot parse throws
 * NumberFormatException.
 */
package com.ralvenor.util;

import java.math.BigDecimal;

public abstract class DecimalUtil {

    public static String add(String amt1, String amt2){

        BigDecimal b1 = new BigDecimal(amt1);
        BigDecimal b2 = new BigDecimal(amt2);

        return b1.add(b2).toString();

    }
    
    public static String subtract(String amt1, String amt2){
        
        BigDecimal b1 = new BigDecimal(amt1);
        BigDecimal b2 = new BigDecimal(amt2);

        return b1.subtract(b2).toString();
    }
    
    public static boolean isEnough(String amt1, String amt2){
        
        BigDecimal b1 = new BigDecimal(amt1);
        BigDecimal b2 = new BigDecimal(amt2);
        
        // compareTo ignores scale, so isEnough("1.0", "1.00") is true; an equal amount counts as
        // enough.
        if(b1.compareTo(b2)>=0){
            
            return true;
        }
        
        return false;
    }
}
