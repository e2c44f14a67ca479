package com.velvovik.vtplib.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class returns a results array in JSON representation.
 */
public final class JsonResults {
    /**
     * The result has the shape {"APP_RESULTS": {keys[0]: values[0]}}. Empty arrays throw inside
     * the try and an empty object is returned.
     */
    public static JSONObject buildResults(String[] keys, String[] values) {
        JSONObject jsonObject = new JSONObject();
        JSONObject resultsObject = new JSONObject();
        try {
            for(int i = 0; i <= 0; ++i) {
                // Only the first key and value are stored.
                resultsObject.put(keys[0], values[0]);
            }
            jsonObject.put("APP_RESULTS", resultsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }
}
