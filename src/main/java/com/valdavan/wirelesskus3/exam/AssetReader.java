/*
 * Reads a text asset into a single string, using the platform default charset.
 */
package com.valdavan.wirelesskus3.exam;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    public  static String  readAsset(Context context,String fileName){
        StringBuilder stringBuilder=new StringBuilder();
        try {
            InputStream in = context.getResources().getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(isr);



            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line terminators and nothing is added back, so "a\nb" becomes
                // "ab".
                stringBuilder.append(line);
            }
            bufferedReader.close();
            isr.close();
            in.close();
        } catch (IOException e) {
            // On failure, such as a missing asset, the text read so far is returned. This is empty
            // if the open call failed.
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }
}
