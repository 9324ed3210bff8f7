/*
 * Loads images by URL and delivers them through a callback. It checks a static in-memory LRU cache
 * first, then a file in the picture directory, then the network. Misses go to a five-thread pool,
 * where a worker downloads into the directory, decodes the file, caches the result and posts it
 * back through a Handler to the requesting thread. One loader exists per process. An empty URL, a
 * failed download or a failed decode ends with the callback receiving null.
 */
package cc.dalrara.app.external.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import cc.dalrara.app.appsys.AppContext;
import cc.dalrara.app.appsys.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

    private BitmapFactory.Options opts;
    private static LruCache<String, Drawable> picCache;
    public int width;
    public int height;
    private static AsyncImageLoader imageLoader;
    private static final int BUFFERSIZE = 1024;

    private ExecutorService executorService;//线程池
    
    private static final File PICPATH = new File(Constants.PicPath);
    
    public interface ImageCallback {
        public void imageLoaded(Drawable drawable, String imageUrl);
    }

    //构造方法
    private AsyncImageLoader(Context context) {
        // Both the budget and sizeOf are in KB, so the units match. For example, a 256 MB heap
        // gives 262144 KB, and a quarter of that is a 65536 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 使用最大可用内存值的1/4作为缓存的大小。
        int cacheSize = maxMemory / 4;
        picCache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String url, Drawable d) {
                if (d == null) return 0;
                // The cast holds because only drawables built by getDrawableFromSdcard are ever
                // put into the cache.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                if (bitmapDrawable == null) return 0;
                // For example, a 1000x800 RGB_565 bitmap has 2000 row bytes, and 2000 * 800 / 1024
                // counts as 1562 KB.
                return bitmapDrawable.getBitmap().getRowBytes() * bitmapDrawable.getBitmap().getHeight() / 1024;
            }
        };
        opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inDither = true;
        opts.inSampleSize = 1;
        // RGB_565 stores two bytes per pixel, half of ARGB_8888, and drops alpha. Dithering
        // softens the colour banding this causes.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
    }


    //获取单例
    public static synchronized AsyncImageLoader getInstance(Context context) {
        // The constructor never uses the context, and later calls return the existing loader
        // whatever they pass.
        if (imageLoader == null) {
            imageLoader = new AsyncImageLoader(context);
        }
        return imageLoader;
    }

    //获取线程池的方法
    private synchronized ExecutorService getThreadPool() {
        // The pool is built lazily and rebuilt after shutDown has cleared it, so loading works
        // again after a shutdown.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(5);
        }
        return executorService;
    }

    public void loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        // For a null or empty URL, the callback gets null at once on the caller's thread.
        if(TextUtils.isEmpty(imageUrl)){
        	if(imageCallback != null){
        		imageCallback.imageLoaded(null, imageUrl);
        	}
        	return;
        }
        // 判断该图片是否已经缓存过
        if (picCache.get(imageUrl) != null) {
            Drawable drawable = picCache.get(imageUrl);
            if(drawable != null){
                // A recycled bitmap can't be drawn, so the entry is dropped and the image is
                // reloaded from disk or network.
                if (((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                    picCache.remove(imageUrl);
                    submit(imageUrl, imageCallback);
                } else {
                   if(imageCallback != null){
                	   imageCallback.imageLoaded(drawable, imageUrl);
                   }
                }
            }
        } else {
            // 当不在内存缓存中时
            submit(imageUrl, imageCallback);
        }
    }

    private void submit(final String picUrl, final ImageCallback imageCallback) {
        // This Handler binds to the Looper of the thread calling loadDrawable, so that thread must
        // have a Looper, and the callback runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (imageCallback != null) {
                    imageCallback.imageLoaded((Drawable) msg.obj, picUrl);
                }
            }
        };

        getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = loadpicFromUrl(picUrl);
                if (drawable != null) {
                    picCache.put(picUrl, drawable);
                }
                // The message is sent even when drawable is null, so the callback always hears
                // back unless the pool is shut down first.
                Message msg = handler.obtainMessage(0, drawable);
                handler.sendMessage(msg);
            }
        });
    }

    private Drawable getDrawableFromSdcard(String fileName){
        Bitmap bitmap = null;
        try {
			bitmap = BitmapFactory.decodeFile(new File(PICPATH, fileName).getPath(), opts);
        }catch (OutOfMemoryError err){
            err.printStackTrace();
			if(picCache != null && picCache.size() > 0){
				picCache.evictAll();
			}
        }
		if(bitmap == null)
			return null;
		else
			return new BitmapDrawable(bitmap);
    }

    //从网络下载的图片保存在本地目录，文件名为地址的哈希值
    private Drawable loadpicFromUrl(String diskCacheKey) {
        if(StringUtils.isEmpty(diskCacheKey))
            return null;
        // The disk file name is the URL's String.hashCode in decimal, so two URLs with equal hash
        // codes share one file.
        String fileName = String.valueOf(diskCacheKey.hashCode());
        if(!PICPATH.exists()){
        	PICPATH.mkdirs();
        }
        File file = new File(PICPATH,fileName);
        // An existing file is decoded as-is, without any check that it is still current.
        if(file.exists()) {
            return getDrawableFromSdcard(fileName);
        }
        // 如果不在本地
        BufferedInputStream bis = null;
        HttpURLConnection conn = null;

        try {
            URL picUrl = new URL(diskCacheKey);
            conn = (HttpURLConnection) picUrl.openConnection();
            conn.setConnectTimeout(15*1000);
            conn.setReadTimeout(15*1000);
            conn.connect();
            bis = new BufferedInputStream(conn.getInputStream());
            // saveImageToSd handles its own errors and deletes a partial file. A failed write
            // therefore falls through to decoding a missing file, which yields null.
            saveImageToSd(file, bis);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            return getDrawableFromSdcard(fileName);
        }catch (OutOfMemoryError err){
            err.printStackTrace();
        }
        return null;
    }

    /**
     * This holds the loader's lock, so only one pool thread streams a download to disk at a time,
     * reading it in 1 KB chunks.
     */
    private synchronized void saveImageToSd(File file, BufferedInputStream bis){
        byte[] buff = new byte[BUFFERSIZE];
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            int len = 0;
            while ((len = bis.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // 如果写入预期失败，删除所创建的文件
            if (file.exists())
                file.delete();
        }
    }

    public synchronized void shutDown(){
        //关闭线程池
        if(executorService != null){
            // shutdownNow interrupts running downloads and drops queued ones, whose callbacks
            // never fire.
            executorService.shutdownNow();
            executorService = null;
        }
    }
    
    private Drawable zoomDrawable(Drawable drawable, int w, int h, String fileName) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Constants.PicPath + fileName, opts);
        opts.inJustDecodeBounds = false;
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        drawable.setBounds(0, 0, outWidth, outHeight);

        int dst_w = Math.min(outWidth, w);
        int dst_h = Math.min(outHeight, h);
        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h / height;

        Matrix matrix = new Matrix();
        if(dst_w == outWidth && dst_h == outHeight){
            scaleWidth = MyUtils.getDensity(AppContext.getContext()) * 2;
        }else if(dst_w == outWidth && dst_h == h){
            scaleWidth = scaleHeight;
        }else if(dst_w != w || dst_h != outHeight){
            scaleWidth = Math.min(scaleWidth, scaleHeight);
        }
        Bitmap bitmap = drawableToBitmap(drawable, outWidth, outHeight);
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0, 0, outWidth, outHeight, matrix, true);
        return new BitmapDrawable(null, newBitMap);
    }

    private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

}
