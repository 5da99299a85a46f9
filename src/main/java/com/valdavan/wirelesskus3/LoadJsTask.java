/*
 * Runs on request to push a JSON string into a web page by loading a javascript: URL into the
 * shared ImageBridge.webView. The text is passed as a single-quoted JavaScript string argument to
 * loadMTForJSWithJson, after escapeJsString rewrites every character that could end or break that
 * literal.
 */
package com.valdavan.wirelesskus3;

import java.util.Locale;

class LoadJsTask implements Runnable {

    final ImageBridge bridge;
    final String json;

    LoadJsTask(ImageBridge bridge, String json){
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public void run() {
        // String.valueOf turns a null json into the text "null" before escaping.
        String loadJs = "javascript:loadMTForJSWithJson('" + escapeJsString(String.valueOf(json)) + "')";
        ImageBridge.webView.loadUrl(loadJs);
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%'
                    || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
