/*
 * Static helpers over fastjson JSONObject that treat a key as holding either a single value or a
 * JSONArray of values. getValueArray reads both shapes as an array, and the addValue overloads
 * grow a key from absent, to one value, to an array, storing the result through setValue.
 */
package com.ralvenor.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JSONUtil {
    
    
    public static Object[] getValueArray(JSONObject json, String name){
        
        Object value = json.get(name);
        
        // An absent key and a key mapped to null both give null, not an empty array.
        if(value==null){
            
            return null;
        }
        
        if(value instanceof JSONArray){
            JSONArray ja = (JSONArray)value;
            
            return ja.toArray();
        }else{
            
            // A single value is wrapped in a one-element array, so callers handle both shapes the
            // same way.
            return new Object[]{value};
        }
        
            
    }
    
    public static Object getValue(JSONObject json, String name){
        
        return json.get(name);
            
    }

    public static void setValue(JSONObject json,String name,Object value){
        json.put(name,value);
    }

    
    public static void setValue(JSONObject json,String name,Object[] values){
        
        // a list of its own: Arrays.asList is fixed-size, and addValue adds to the stored array
        json.put(name,new JSONArray(new ArrayList<Object>(Arrays.asList(values))));
    }

    public static void setValue(JSONObject json,String name,List values){
        json.put(name,new JSONArray(values));
    }

    /**
     * Starting from {"a":1}, addValue(json, "a", 2) gives {"a":[1,2]}; on an absent key the value
     * is stored as is, not wrapped.
     */
    public static void addValue(JSONObject json,String name,Object value){

        Object currvalue = json.get(name);
        if(currvalue==null){
            setValue(json, name, value);
        }else{
            if(currvalue instanceof JSONArray){
                JSONArray ja = (JSONArray)currvalue;
                // The new value is added to the array already stored under the key.
                ja.add(value);
                setValue(json, name, ja);
            }else{
                // A single existing value is moved into a new array, ahead of the added value.
                JSONArray ja = new JSONArray();
                ja.add(currvalue);
                ja.add(value);
                setValue(json, name, ja);
            }            
        }
    }

    public static void addValue(JSONObject json,String name,Object[] values){

        Object currvalue = json.get(name);
        if(currvalue==null){
            // An absent key receives a new array built from the values.
            setValue(json, name, values);
        }else{
            if(currvalue instanceof JSONArray){
                JSONArray ja = (JSONArray)currvalue;
                // Starting from {"a":1}, adding ["x","y"] gives {"a":[1,"x","y"]}; an existing
                // array is extended in order.
                ja.addAll(Arrays.asList(values));
                setValue(json, name, ja);
            }else{
                JSONArray ja = new JSONArray();
                ja.add(currvalue);
                ja.addAll(Arrays.asList(values));
                setValue(json, name, ja);
            }            
        }
    }

    public static JSONObject parse(String s){
        // Parses text whose top level is an object into a JSONObject.
        return JSON.parseObject(s);
    }
}
