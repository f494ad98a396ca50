/*
 * Stand-in for zxing's Android CaptureActivity (not served; the camera is the device). The frame
 * it "sees" is the image file named by the system property ems.camera.image; it decodes that with
 * zxing core and answers as the app reads it: resultCode 1 with the text in extra "txtResult",
 * or RESULT_CANCELED when there is no frame or no code in it.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        String frame = System.getProperty("ems.camera.image");
        Bitmap bitmap = frame == null ? null : BitmapFactory.decodeFile(frame);
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                String text = new MultiFormatReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
                // Unlike zxing's CaptureActivity, which returns RESULT_OK with the text in extra
                // SCAN_RESULT.
                setResult(1, new Intent().putExtra("txtResult", text));
            } catch (Exception e) {
                // no code in the frame
            }
        }
        finish();
    }
}
