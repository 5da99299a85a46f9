/*
 * Carries images and exam text between the app and a page in a WebView, all through static state
 * shared by the whole process. The static setters store the context and WebView, and getInstance
 * lazily creates one shared object. From the page, a base64 data URL is decoded to a Bitmap and
 * saved, and the activity is then finished. To the page, a captured view is JPEG-encoded and
 * posted as a "loadRawImage" call, and the current exam's localized name is posted as "setExam".
 * Both calls run on the UI thread. setContext must get an Activity before the instance methods
 * run, since each of them casts appContext to Activity.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import app.ultrasound.render.ConfigDefaults;
import app.ultrasound.render.ProbeManager;
import com.valdavan.wirelesskus3.exam.ExamStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageBridge {
    private static ImageBridge instance=null;
    private static Context appContext=null;
    static WebView webView = null;

    public static void setContext(Context context)
    {
        appContext=context;
    }
    public static void setWebView(WebView webView)
    {
        ImageBridge.webView=webView;
    }



    private ImageBridge(){}

    public static ImageBridge getInstance(){
        if(instance==null)
            instance=new ImageBridge();

        return instance;
    }

    public static Bitmap decodeBase64Image(String dataUrl){

        // For "data:image/png;base64,AAAA" the marker sits at 15, so the payload starts at 22. If
        // the marker is missing, indexOf gives -1 and the payload starts at index 6.
        int startIndex=dataUrl.indexOf("base64,");
        String imageData=dataUrl.substring(startIndex + "base64,".length());
        byte[] decodedBytes = Base64.decode(imageData, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public static String encodeBitmapToBase64(Bitmap bitmap){
        String result=null;
        ByteArrayOutputStream baos =null;
        try {
            // A null bitmap skips encoding, so the method returns null.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output every 76 characters.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void onImageReceived(String data){
        Bitmap bitmap= decodeBase64Image(data);

        // If the save fails, the method returns here, so the activity stays open and no toast is
        // shown.
        if (!MainActivity.saveImage(MainActivity.instance,bitmap)) return;

        ((Activity)appContext).finish();
        Toast.makeText(MainActivity.instance, R.string.success_complete,Toast.LENGTH_LONG).show();
    }

    public void showExam(){

        ProbeManager probeManager = ProbeManager.getInstance(null);
        ConfigDefaults config = probeManager.getConfig();
        // Without a probe config there is no exam to show, so nothing is sent to the page.
        if(config == null){
            return;
        }
        String examKey = config.getExamId();
        ExamStore examStore = ExamStore.getInstance(null);
        String examName = examStore.getExamName(examKey);
        // The exam name must match a string resource name. getIdentifier returns 0 when it does
        // not.
        int resId = appContext.getResources().getIdentifier(examName, "string", appContext.getPackageName());
        String examText =  appContext.getResources().getString(resId);

        String examination         =  appContext.getResources().getString(R.string.examination);
        // The single argument is the localized label and the exam text joined by a colon.
        String json = JsBridge.buildJson("setExam", new String[]{examination +":"+ examText});
        ((Activity)appContext).runOnUiThread(new LoadJsTaskAlt(this,json));
    }


    public void loadImage(){
        Bitmap rawbitmap=MainActivity.captureView(MainActivity.instance.imageArea);

        String sendStr=ImageBridge.encodeBitmapToBase64(rawbitmap);
        String json = JsBridge.buildJson("loadRawImage", new String[]{sendStr});

        ((Activity)appContext).runOnUiThread(new LoadJsTask(this,json));
    }
}
