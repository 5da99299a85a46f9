/*
 * Encodes and decodes JSON messages that carry a function name and its parameters. buildJson wraps
 * a function name with one or two parameters. handleJs parses an incoming message and routes
 * saveReport, loadImage and loadExam to the ImageBridge singleton.
 */
package com.valdavan.wirelesskus3;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    /**
     * One parameter goes under Param, and two go under Param1 and Param2; any other count returns
     * null. JSONObject.quote adds the quotes and escapes special characters.
     */
    public static String buildJson(String function, String[] params) {
        if (params.length == 1) {
            return "{\"Function\":" + JSONObject.quote(function) + ",\"Param\":" + JSONObject.quote(params[0]) + "}";
        } else if (params.length == 2) {
            return "{\"Function\":" + JSONObject.quote(function) + ",\"Param1\":" + JSONObject.quote(params[0]) + ",\"Param2\":" + JSONObject.quote(params[1]) + "}";
        }

        return null;
    }

    public static void handleJs(String json) {
        Log.d("-------->", "JsComm: " + json);

        String function = null;
        String param;

        try {
            JSONObject jsonObject = new JSONObject(json);
            function = jsonObject.getString("Function");
            // Function is read first, so a message without Param1 keeps its function and is
            // dispatched with a null param. Unparseable JSON or a missing Function leaves function
            // null, and nothing is dispatched.
            param = jsonObject.getString("Param1");
        } catch (JSONException e) {
            param = null;
            e.printStackTrace();
        }

        if (function == null) {
            return;
        }

        // Unknown function names are ignored.
        switch (function) {
            case "saveReport":
                ImageBridge.getInstance().onImageReceived(param);
                return;

            case "loadImage":
                ImageBridge.getInstance().loadImage();
                return;

            case "loadExam":
                ImageBridge.getInstance().showExam();
                return;
        }
    }
}
