/*
 * Uploads the cropped image held by MyApp. A background thread scales and JPEG-compresses it and
 * Base64-encodes the bytes into an "uploadImage" JSON body. A Handler then passes the body and
 * listener to Helper.postJsonRequest on the thread that created this object.
 */
package com.galrotro.happy_freight_good.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.galrotro.happy_freight_good.activity_main.MyApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UpLoadPicture {
    private Context context;
    /**
     * This is the starting JPEG quality. CompressionIMG lowers it from here when the first result
     * is too large.
     */
    private int QUALITY = 100;
    public ImageLoader mImageLoader;


    public UpLoadPicture(Context context) {
        this.context = context;
        mImageLoader = new ImageLoader(context, false);
    }

    public void upLoadImage(final RequestListener requestListener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    BASE64Encoder encoder = new BASE64Encoder();

                    // The crop result is passed to BitmapUtil.getBitmap with 600 by 600 as the
                    // size arguments before compression.
                    Bitmap photo = BitmapUtil.getBitmap(MyApp.getInstance().getCropResultBitmap(), 600, 600);
                    System.out.println("请求前大小=" + photo.getByteCount());
                    ByteArrayOutputStream compressed = CompressionIMG(photo);
                    InputStream in = new ByteArrayInputStream(compressed.toByteArray());
                    System.out.println("请求后大小=" + compressed.size() + "  ,  " + in.available() + "  ,  " + photo.getByteCount());
                    // For a ByteArrayInputStream, available() is the full remaining length, so
                    // this one read gets every compressed byte.
                    byte[] data = new byte[in.available()];
                    in.read(data);
                    in.close();
                    String base64 = encoder.encode(data);
                    System.out.println("请求 Base64=" + base64.length());

                    String token = SPFUtil.getValue(context, SPFUtil.HappyFreightGood, "token", "");
                    // The body is built by string concatenation, so the token is inserted as is,
                    // without JSON escaping.
                    String parameter = "{\"uploadImage\":{\"token\":\"" + token + "\",\"base64\":\"" + base64 + "\",\"imageType\":\"JPG\"}}";

                    ArrayList<Object> arr = new ArrayList<Object>();
                    arr.add(parameter);
                    arr.add(requestListener);
                    Message m = new Message();
                    m.obj = arr;
                    // The body and listener travel in one list: index 0 holds the body and index 1
                    // holds the listener, and handleMessage reads them back in that order.
                    uploadHandler.sendMessage(m);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    private ByteArrayOutputStream CompressionIMG(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        int first = out.toByteArray().length;
        System.out.println("请求first=" + first);
        // Compression runs again only above 100 KB. With integer division, that means 103424 bytes
        // or more.
        if (first / 1024 > 100) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
            int last = out.toByteArray().length;
            int difference = first - last;
            System.out.println("请求difference=" + difference);
            out.reset();
            // The size drop from quality 100 to 99 is used as the cost of one step. For example,
            // if first is 150000 and quality 99 gives 140000, then difference is 10000 and result
            // is 47600 / 10000 + 5 = 9, so quality becomes 91.
            int result = ((first - 102400) / difference) + 5;
            System.out.println("请求result大小=" + result);
            int quality = QUALITY - result;
            // A large overshoot can push the quality to zero or below, so it is clamped to 1, the
            // lowest value used here.
            if (quality <= 0) {
                quality = 1;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            System.out.println("请求out大小=" + out.toByteArray().length);

        }
        return out;
    }


    /**
     * A Handler made with no Looper binds to the creating thread's Looper. UpLoadPicture must
     * therefore be constructed on a Looper thread such as the main thread, and the request is
     * started there.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<Object> arr = (ArrayList<Object>) msg.obj;
            Helper.postJsonRequest(context, Constant.POST_URL, arr.get(0).toString(), false, "uploadImage", (RequestListener) arr.get(1));
        }
    };

}
