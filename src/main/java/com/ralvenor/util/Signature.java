/*
 * Signs and verifies data with the given Digest, in two forms: a JSONObject, whose signature is
 * stored as hex under a key the caller chooses, and an array of key-value pairs, whose text form
 * comes from DataFormatUtil.nvps2Rest. Signing encodes the text, has the Digest sign it and
 * hex-encodes the result with HexUtil. Verifying builds the text again, with the signature key
 * removed in the JSON case, hex-decodes the stored value and has the Digest check it. Verifying
 * logs failures and returns false, while signing lets exceptions through.
 */
package com.ralvenor.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvenor.common.KeyValuePair;
import com.ralvenor.exception.BaseException;
import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Digest;
import com.ralvenor.tools.log.LogFactory;

import java.io.IOException;
import java.util.List;

public final class Signature {
    
    private Digest handler;
    
    public Signature(Digest handler){
        
        this.handler = handler;
    }
    
    
    /**
     * 防篡改
     * @param json  原json
     * @param macParamName 存放jsonstring的摘要的key，一般是sign
     * @return 一定是输入json数据本身
     * @throws SecretException
     * @throws IOException
     */
    public JSONObject signJson(JSONObject json, String macParamName, String encoding) throws SecretException, IOException {

        // An existing key is refused with code S10, because the signed text is built from the
        // whole object.
        if(json.containsKey(macParamName)){
            throw new SecretException("S10","JSONObject containsKey:"+macParamName);
        }
        // The signed text is the JSON before the signature key is added, parsed again as verifyJson
        // does and written with sorted keys, so the text does not depend on the map's order.
        String message = JSON.toJSONString(JSON.parse(json.toJSONString()), SerializerFeature.MapSortField);

        // An unknown encoding throws UnsupportedEncodingException, an IOException, before the
        // Digest is called.
        byte[] mac = handler.sign(message.getBytes(encoding));
        
        // The signature is put into the caller's own object, which is also the return value.
        json.put(macParamName, HexUtil.byte2hex(mac));
        
        return json;
    }
    
    
    /**
     * @param json  待校验json
     * @param macParamName 解析出原jsonstring的摘要的key，一般是sign
     */
    public boolean verifyJson(JSONObject json, String macParamName, String encoding){
        
        // A missing signature key is logged and counts as a failed check.
        if(!json.containsKey(macParamName)){
            LogFactory.getLog().error("key:"+macParamName+" not found in JSONObject!");
            return false;
        }

        String mac = json.getString(macParamName);
        
        // Working on a parsed copy keeps the caller's object intact when the key is removed.
        JSONObject copy = (JSONObject)JSON.parse(json.toJSONString());
        copy.remove(macParamName);

        try {
            // Uses the same sorted serialization as signJson, so key order has no effect on the
            // check; any BaseException or IOException is logged and gives false.
            return handler.verify(JSON.toJSONString(copy, SerializerFeature.MapSortField).getBytes(encoding), HexUtil.hex2byte(mac));
            
        } catch (BaseException e) {
            LogFactory.getLog().fatal(e);
        } catch (IOException e) {
            LogFactory.getLog().fatal(e);
        }
        
        return false;
    }
    
    
    public KeyValuePair<String, String>[] signNvps(KeyValuePair<String, String>[] nvps, String macParamName, String encoding) throws SecretException, IOException {
        
        // null is passed here where verifyNvps passes macParamName, so signing and checking call
        // the same text builder.
        String rest = DataFormatUtil.nvps2Rest(nvps, null, true);
        byte[] mac = handler.sign(rest.getBytes(encoding));
        
        KeyValuePair<String, String> macNvp = new KeyValuePair<String, String>(macParamName, HexUtil.byte2hex(mac));
        
        // A new array is returned with the signature pair last; nvps2Rest has sorted the input
        // array by key in place.
        KeyValuePair<String, String>[] signedNvps = new KeyValuePair[nvps.length+1];
        
        // The input pairs are copied first, and the signature pair goes in the last slot.
        System.arraycopy(nvps, 0, signedNvps, 0, nvps.length);
        signedNvps[nvps.length] = macNvp;
        
        return signedNvps;
    }
    
    public boolean verifyNvps(KeyValuePair<String, String>[] nvps, String macParamName, String encoding){
        
        // The same builder as signNvps, given the signature key in place of null.
        String rest = DataFormatUtil.nvps2Rest(nvps, macParamName, true);

        String mac = "";
        boolean found = false;
        // The loop does not stop at a match, so when the key repeats, the last pair with a value
        // wins, and its first value is used.
        for(KeyValuePair<String, String> nvp:nvps){
            if(nvp.getKey().equals(macParamName)){
                List<String> values = nvp.getValueList();
                // A pair with a null or empty value list does not count as found.
                if(values!=null && values.size()!=0){
                    found = true;
                    mac = values.get(0);
                }
            }
        }
        
        // Without a signature value, the failure is logged and false is returned without calling
        // the Digest.
        if(!found){
            LogFactory.getLog().error(this,"value for param:"+macParamName+" not found!");
            return false;
        }
        
        try {
            return handler.verify(rest.getBytes(encoding), HexUtil.hex2byte(mac));
            
        } catch (BaseException e) {
            LogFactory.getLog().fatal(e);
        } catch (IOException e) {
            LogFactory.getLog().fatal(e);
        }
        
        return false;
    }
}
