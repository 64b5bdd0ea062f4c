/*
 * Produces random data from one shared SecureRandom: alphanumeric character arrays drawn from 26
 * uppercase letters and 10 digits, optionally led by the current time, as well as decimal digit
 * strings and bytes.
 */
package com.ralvenor.util;

import java.security.SecureRandom;

public class RandomUtil {

    /**
     * A single generator, shared by all the static methods.
     */
    private static final SecureRandom random = new SecureRandom();
    
    private static final char[] codeArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
    
    /**
     * 
     * @param includeTs true：包含时间戳，则校验码长度至少为时间戳长度，低于该值，抛出异常
     */
    public static char[] getCharArray(int size,boolean includeTs){
        
        // The timestamp is the current millisecond count in uppercase base 36, and the rest of the
        // array is filled with random characters.
        if(includeTs){
            
            char[] now = Long.toString(System.currentTimeMillis(),36).toUpperCase().toCharArray();
            
            // A size shorter than the timestamp is rejected, so the timestamp is never cut off.
            if(now.length>size){
                throw new IllegalArgumentException("length too small,it should be no less than "+now.length+" if include time.");
            }
            if(now.length==size){
                return now;
            }
            
            // With an 8-character timestamp and size 12, 4 random characters follow it.
            char[] append = getCharArray(size-now.length);
            
            char[] arr = new char[size];
            System.arraycopy(now, 0, arr, 0, now.length);
            System.arraycopy(append, 0, arr, now.length, append.length);
            
            return arr;
        }
        
        return getCharArray(size);
    }
    
    /**
     * 返回随机字符数组
     */
    private static char[] getCharArray(int size){
        
        char[] arr = new char[size];
        
        // Fills from the last slot down to the first; each slot draws one of the 36 symbols at
        // random.
        for(int i=size;i>0;i--){
            
            arr[i-1] = codeArray[random.nextInt(codeArray.length)];
        }
        
        return arr;
    }

    public static String nextNumberString(int size){

        // Leading zeros are kept, so size 3 can give "047"; a size of zero or less gives "".
        String result = "";
        for(int i=0;i<size;i++){
            result += random.nextInt(10);
        }

        return result;
    }

    public static byte nextByte(){

        // nextInt(256) gives 0 to 255, and subtracting 128 shifts that to -128 to 127, the whole
        // byte range.
        return (byte)(random.nextInt(256)-128);
    }

    public static byte[] nextByte(int size) {

        // A negative size throws NegativeArraySizeException.
        byte[] bytes = new byte[size];

        for(int i=0;i<size;i++){
            bytes[i] = (byte)(random.nextInt(256)-128);
        }

        return bytes;
    }

}
