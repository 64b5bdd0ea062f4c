/*
 * Converts data between JavaBeans, fastjson JSONObjects, Properties, servlet request parameters,
 * query strings such as a=1&b=2, and KeyValuePair arrays or collections. Bean conversions use the
 * getter and setter maps from ClassUtil and call them by reflection. Every failure there is
 * wrapped in a BaseException with code S15. Query strings are split on "&" and the first "=", and
 * joined the same way back. Neither direction applies URL encoding or decoding. Names with several
 * values are kept as JSON arrays, String arrays or KeyValuePair value lists, depending on the
 * target.
 */
package com.ralvenor.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvenor.common.KeyValuePair;
import com.ralvenor.exception.BaseException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletRequest;

/**
 * 数据转换工具
 */
public class DataFormatUtil
{

    /**
     * JavaBean 到 JSON 转换
     * 
     * @param bean JavaBean
     * @return 包含bean中所有域的JSON
     * @throws BaseException 反射异常
     */
    public static String beanToJSONString(Object bean) throws BaseException
    {
        // bean2Json either returns an object or throws, so obj is never null here.
        JSONObject obj = bean2Json(bean);
        return obj.toJSONString();
    }

    /**
     * JavaBean 到 JSON 转换 ,完成bean 到 json 对象的转换
     * 
     * @param bean JavaBean
     * @return JSON
     * @throws BaseException 反射异常
     */
    public static JSONObject bean2Json(Object bean) throws BaseException
    {
        try
        {
            Class<?> clazz = bean.getClass();
            Map<String, Method> getters = ClassUtil.fetchBeanGetter(clazz);
            JSONObject json = new JSONObject();
            // A null getter map yields an empty JSON object.
            if (getters != null)
            {
                for (String name : getters.keySet())
                {
                    Method getter = getters.get(name);
                    // Each getter is invoked with no arguments. A getter that throws surfaces as
                    // InvocationTargetException and becomes a BaseException.
                    Object value = getter.invoke(bean);
                    //判定要赋值的bean中属性get或set类型，
                    if (value instanceof Object[])
                    {
                        // The casts make the compiler choose the array or list overload of
                        // JSONUtil.setValue.
                        JSONUtil.setValue(json, name, (Object[]) value);
                    }
                    else if (value instanceof List)
                    {
                        JSONUtil.setValue(json, name, (List<?>) value);
                    }
                    else
                    {
                        // Everything else, including null, is passed to the Object overload as is.
                        JSONUtil.setValue(json, name, value);
                    }
                }
            }

            return json;
        }
        catch (IllegalAccessException e)
        {
            throw new BaseException("S15", "TRANSFER BEAN TO JSON FAIL", e);
        }
        catch (IllegalArgumentException e)
        {
            throw new BaseException("S15", "TRANSFER BEAN TO JSON FAIL", e);
        }
        catch (InvocationTargetException e)
        {
            throw new BaseException("S15", "TRANSFER BEAN TO JSON FAIL", e);
        }
        catch (Throwable e)
        {
            // The catch-all also turns the NullPointerException from a null bean into a
            // BaseException.
            throw new BaseException("S15", "TRANSFER BEAN TO JSON FAIL", e);
        }
    }

    /**
     * JSON 到JavaBean 转换,完成 json到bean的转化
     * 
     * @param bean JavaBean
     * @param json json对象
     * @throws BaseException 反射异常
     */
    public static void json2Bean(Object bean, JSONObject json) throws BaseException
    {
        try
        {
            Map<String, Method> setters;
            Method setter;
            Object value;
            Class<?> clazz = bean.getClass();
            setters = ClassUtil.fetchBeanSetter(clazz);
            if (setters != null)
            {
                for (String name : setters.keySet())
                {
                    setter = setters.get(name);
                    /**
                     * JSONObject对象存在键值对，要再次判断，因为bean中出现属性字段，在json中不存在，则不能赋值。
                     */
                    value = json.get(name);
                    // A key present with a JSON null is skipped as well, leaving the bean's
                    // current value in place.
                    if (value == null)
                    {
                        continue;
                    }
                    if (value instanceof JSONArray)
                    {
                        JSONArray ja = (JSONArray) value;
                        String[] v = new String[ja.size()];
                        // Every array becomes a String[]. A non-String element makes toArray throw
                        // ArrayStoreException, which ends up as a BaseException, so array
                        // properties need String[] setters.
                        ja.toArray(v);
                        // Wrapping in Object[] passes the String[] as one argument instead of
                        // spreading it as the varargs list.
                        setter.invoke(bean, new Object[] {v});
                    }
                    else
                    {
                        // The value is passed as fastjson parsed it, for example Integer or
                        // BigDecimal. A setter with a different parameter type throws
                        // IllegalArgumentException.
                        setter.invoke(bean, value);
                    }
                }
            }

        }
        catch (IllegalAccessException e)
        {
            throw new BaseException("S15", "TRANSFER JSON TO BEAN FAIL", e);
        }
        catch (IllegalArgumentException e)
        {
            throw new BaseException("S15", "TRANSFER JSON TO BEAN FAIL", e);
        }
        catch (InvocationTargetException e)
        {
            throw new BaseException("S15", "TRANSFER JSON TO BEAN FAIL", e);
        }
        catch (Throwable e)
        {
            throw new BaseException("S15", "TRANSFER JSON TO BEAN FAIL", e);
        }
    }


    /**
     * RESTFUL 到JavaBean 转换
     * 
     * @param bean JavaBean
     * @param request ServletRequest
     * @throws BaseException 反射异常
     */
    public static void rest2Bean(Object bean, ServletRequest request) throws BaseException
    {
        try
        {
            Map<String, Method> setters;
            Method setter;
            Object value;
            Class<?> clazz = bean.getClass();
            setters = ClassUtil.fetchBeanSetter(clazz);
            if (setters != null)
            {
                // Every setter is called, so properties whose parameter is absent from the request
                // are set to null.
                for (String name : setters.keySet())
                {
                    setter = setters.get(name);
                    Class<?>[] types = setter.getParameterTypes();
                    if (types[0] == String.class)
                    {
                        // getParameter yields only the first value when a name repeats.
                        setter.invoke(bean, request.getParameter(name));
                    }
                    else
                    {
                        // value is typed Object, so the String[] reaches the setter as a single
                        // argument. Setters whose parameter is not String must accept a String[].
                        value = request.getParameterValues(name);
                        setter.invoke(bean, value);
                    }

                }
            }

        }
        catch (IllegalAccessException e)
        {
            throw new BaseException("S15", "TRANSFER REST TO JSON FAIL", e);
        }
        catch (IllegalArgumentException e)
        {
            throw new BaseException("S15", "TRANSFER REST TO JSON FAIL", e);
        }
        catch (InvocationTargetException e)
        {
            throw new BaseException("S15", "TRANSFER REST TO JSON FAIL", e);
        }
        catch (Throwable e)
        {
            throw new BaseException("S15", "TRANSFER REST TO JSON FAIL", e);
        }
    }


    /**
     * 完成 property 到 json 对象的转换
     * 
     * @param property property
     * @return JSON
     */
    public static JSONObject property2Json(Properties property)
    {
        JSONObject json = new JSONObject();
        // propertyNames includes keys from the defaults, and getProperty falls back to them too,
        // so default values are copied as well.
        for (Enumeration<?> e = property.propertyNames(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            JSONUtil.setValue(json, name, property.getProperty(name));
        }
        return json;
    }

    /**
     * JSON 到 property 转换
     * 
     * @param json json对象
     * @return property
     */
    public static Properties json2Property(JSONObject json)
    {
        Properties property = new Properties();
        for (String name : json.keySet())
        {
            // getString renders each value as text. A key holding JSON null gives null here, and
            // setProperty rejects a null value with NullPointerException.
            property.setProperty(name, json.getString(name));
        }
        return property;
    }

    /**
     * RESTFUL 到 json
     * 
     * @param request ServletRequest
     * @return JSON
     */
    public static JSONObject rest2Json(ServletRequest request)
    {
        JSONObject json = new JSONObject();
        for (Enumeration<?> en = request.getParameterNames(); en.hasMoreElements();)
        {
            String name = (String) en.nextElement();
            String[] values = request.getParameterValues(name);
            // Every parameter goes through the String[] overload, even when it has only one value.
            JSONUtil.setValue(json, name, values);
        }
        return json;
    }

    /**
     * RESTFUL字符串 到 json
     * 
     * @param rest rest字符串
     * @return JSON
     */
    public static JSONObject rest2Json(String rest)
    {
        JSONObject json = new JSONObject();
        String[] ps;
        // The -1 limit keeps empty pieces. For "a=1&a=2&b=&c", the result holds a with two values
        // and b with "". The piece c is dropped because it has no "=". Values are not URL-decoded.
        ps = rest.split("[&]", -1);
        for (String p : ps)
        {
            String[] nv = p.split("[=]", 2); // 在第一个'='处分开,值可以为空
            if (nv.length == 2)
            {
                JSONUtil.addValue(json, nv[0], nv[1]); // 不使用setValue,因为restful格式可以有重复的name
            }
        }
        return json;
    }

    /**
     * JSON 到 RESTFUL 转换
     * 
     * @param json JSONObject
     * @return rest字符串
     */
    public static String json2Rest(JSONObject json)
    {
        StringBuffer writer = new StringBuffer();
        for (String name : json.keySet())
        {
            Object value = json.get(name);
            if (value == null)
            {
                continue;
            }
            // Arrays expand into one name=value pair per element. So {"a":[1,2],"b":"x"} yields
            // a=1&a=2&b=x, in keySet order. Nothing is URL-encoded.
            if (value instanceof JSONArray)
            {
                JSONArray ja = (JSONArray) value;
                for (Object s : ja)
                {
                    writer.append("&");
                    writer.append(name);
                    writer.append("=");
                    writer.append(s);
                }
            }
            else
            {
                writer.append("&");
                writer.append(name);
                writer.append("=");
                writer.append(value);
            }
        }
        String s = writer.toString();
        // Every pair was written with a leading "&", so the first character is dropped. An empty
        // or all-null object returns an empty string.
        return s.length() == 0 ? "" : s.substring(1);
    }

    /**
     * nvps 到 json
     * 
     * @param nvps 键值对数组
     * @return json
     */
    public static JSONObject nvps2Json(KeyValuePair<String, String>[] nvps)
    {
        JSONObject json = new JSONObject();
        // Each pair's whole value list is stored under its key, so single values also go through
        // the list overload.
        for (KeyValuePair<String, String> nvp : nvps)
        {   JSONUtil.setValue(json, nvp.getKey(),nvp.getValueList());
        }
        return json;
    }


    /**
     * JSON 到  KeyValuePair[] 转换
     * @param json JSONObject
     * @return KeyValuePair[]
     */
    public static KeyValuePair[] json2nvps(JSONObject json)
    {
        KeyValuePair<String, String> nvp;
        KeyValuePair[] nvps;
        List<KeyValuePair> nvpl = new ArrayList<>();
        for (String name : json.keySet())
        {
            Object value = json.get(name);
            // JSON nulls are skipped and produce no pair.
            if (value == null)
            {
                continue;
            }
            if (value instanceof JSONArray)
            {
                JSONArray ja = (JSONArray) value;
                String[] valueArray = new String[ja.size()];
                for (int i = 0; i < valueArray.length; i++)
                {
                    valueArray[i] = ja.getString(i); // 数字、布尔值转为字符串
                }
                nvp = new  KeyValuePair<>(name, valueArray);
            }
            else
            {
                // Scalars become a single-value pair holding their text form from getString.
                nvp = new  KeyValuePair<>(name, json.getString(name));
            }
            nvpl.add(nvp);
        }
        // A raw array is used because an array of the generic KeyValuePair<String, String> cannot
        // be created directly.
        nvps=new KeyValuePair[nvpl.size()];
        nvpl.toArray(nvps);
        return nvps;
    }

    public static String nvps2Rest(KeyValuePair<String, String>[] nvps, boolean sort)
    {
        return nvps2Rest(nvps, null, sort);
    }

    /**
     * nvps 到 REST
     * @param nvps  键值对数组
     * @param exceptName 排除
     * @param sort 是否排序
     * @return restful 字符串
     */
    public static String nvps2Rest(KeyValuePair<String, String>[] nvps, String exceptName, boolean sort)
    {
        // Sorting happens in place, so the caller's array is reordered.
        if (sort)
        {
           //nvps使用 key 的自然排序,调用sort方法使用key的自然方式排序。
            Arrays.sort(nvps);
        }
        StringBuffer writer = new StringBuffer();
        for (KeyValuePair<String, String> nvp : nvps)
        {
            // A null exceptName matches no key, so nothing is excluded.
            if (nvp.getKey().equals(exceptName))  //判定排除的参数
            {
                continue;
            }
            List<String> values = nvp.getValueList();
            // A pair with an empty value list writes nothing. A pair with several values repeats
            // its key, so a=[1,2] gives a=1&a=2.
            for (String value : values)
            {
                writer.append("&");
                writer.append(nvp.getKey());
                writer.append("=");
                writer.append(value);
            }
        }
        String s = writer.toString();
        return s.length() == 0 ? "" : s.substring(1);
    }

    /**
     * RESTFUL 到 List
     * 
     * @param request ServletRequest
     * @return 键值对列表
     */
    public static List<KeyValuePair<String, String>> rest2nvps(ServletRequest request)
    {
        List<KeyValuePair<String, String>> nvpl = new ArrayList<>();
        for (Enumeration<?> en = request.getParameterNames(); en.hasMoreElements();)
        {
            String name = (String) en.nextElement();
            String[] values = request.getParameterValues(name);
            // Pairs follow the request's parameter-name order, and each holds all values for its
            // name.
            nvpl.add(new KeyValuePair<>(name, values));
        }
        return nvpl;
    }

    /**
     * RESTFUL 到 List
     * 
     * @param rest 参数字符串
     * @return 键值对集合
     */
    public static Collection<KeyValuePair<String, String>> rest2nvps(String rest)
    {
        KeyValuePair<String, String> nvp;
        Map<String, KeyValuePair<String, String>> nvpMap = new HashMap<>();
        String[] ps;
        ps = rest.split("[&]", -1);
        for (String p : ps)
        {
            String[] nv = p.split("[=]", 2); // 在第一个'='处分开,值可以为空
            if (nv.length == 2)
            {
                // Repeated names are merged into one pair through the map. So "a=1&b=2&a=3" yields
                // a with values 1 and 3, and b with 2.
                nvp = nvpMap.get(nv[0]);
                if (nvp == null)
                {
                    nvp = new KeyValuePair<>(nv[0], nv[1]);
                }
                else
                {
                    nvp.addValue(nv[1]);
                }
                nvpMap.put(nv[0], nvp);
            }
        }
        // The map's values view is returned, so the order of the pairs is not the order in the
        // string.
        return nvpMap.values();
    }
}
