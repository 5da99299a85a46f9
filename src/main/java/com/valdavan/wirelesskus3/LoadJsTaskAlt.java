/*
 * Runs on request to load a JSON string into the page held by ImageBridge.webView. It builds a
 * javascript: URL that calls loadMTForJSWithJson with the JSON as a single-quoted string argument,
 * after escapeJsString has rewritten each character that could close or split that literal.
 */
package com.valdavan.wirelesskus3;

import java.util.Locale;

class LoadJsTaskAlt implements Runnable {

    final ImageBridge bridge;
    final String json;

    LoadJsTaskAlt(ImageBridge bridge, String json){
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public void run() {
        // A null json reaches the page as the text "null", because String.valueOf converts it
        // first.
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
