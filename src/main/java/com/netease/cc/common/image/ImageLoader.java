package com.netease.cc.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.BaseCallback;
import com.netease.cc.rx.SchedulerTransformers;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;

import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;

/**
 * Loads images from their URLs through the HTTP wrapper. Downloading and decoding run off the main
 * thread; the bitmap is set on the main thread, and only if the view still waits for that image
 * (list items are rebound while loads run). A placeholder, where one is given, shows until then
 * and stays when the load fails. Decoded images are kept in a memory cache.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * The image each view waits for. Read and written on the main thread only.
     */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    public static void displayImage(Context context, String url, ImageView view) {
        display(url, view, 0, 0, 0);
    }

    public static void displayWithPlaceholder(Context context, String url, int placeholderRes, ImageView view) {
        display(url, view, placeholderRes, 0, 0);
    }

    /**
     * A user portrait; every portrait type comes with its image URL.
     */
    public static void displayByType(Context context, int ptype, String url, ImageView view) {
        display(url, view, 0, 0, 0);
    }

    /**
     * A live cover, decoded down to about width x height, over the game placeholder.
     */
    public static void loadImageForType(int gametype, ImageView view, String url, int width, int height) {
        display(url, view, R.drawable.live_img_game_default_res, width, height);
    }

    /**
     * Emits the image blurred over radius pixels (0 leaves it sharp), on the main thread. When it
     * can't be loaded, the placeholder is emitted instead.
     */
    public static Observable<Bitmap> loadBitmap(final String url, final int radius, final int placeholderRes) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap bitmap = TextUtils.isEmpty(url) ? null : download(url, 0, 0);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), placeholderRes);
                }
                if (bitmap != null) {
                    subscriber.onNext(blur(bitmap, radius));
                }
                subscriber.onCompleted();
            }
        }).compose(SchedulerTransformers.<Bitmap>getTransformer());
    }

    private static void display(String url, final ImageView view, int placeholderRes, final int width,
                                final int height) {
        if (view == null) {
            return;
        }
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        if (TextUtils.isEmpty(url)) {
            pending.remove(view);
            return;
        }
        final String key = url + "@" + width + "x" + height;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            pending.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        pending.put(view, key);
        HttpUtils.get().url(url).build().enqueue(new BitmapCallback(width, height) {
            @Override
            public void onResponse(Object response, int code) {
                Bitmap bitmap = (Bitmap) response;
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                if (key.equals(pending.get(view))) {
                    pending.remove(view);
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onError(Exception e, int code) {
                Log.info(TAG, "load failed " + key + " (" + code + ")", e, false);
                if (key.equals(pending.get(view))) {
                    pending.remove(view);
                }
            }
        });
    }

    /**
     * Downloads on the calling thread; null when the load fails.
     */
    private static Bitmap download(String url, int width, int height) {
        final Bitmap[] result = new Bitmap[1];
        HttpUtils.get().url(url).build().execute(new BitmapCallback(width, height) {
            @Override
            public void onResponse(Object response, int code) {
                result[0] = (Bitmap) response;
            }

            @Override
            public void onError(Exception e, int code) {
                Log.info(TAG, "load failed " + url + " (" + code + ")", e, false);
            }
        });
        return result[0];
    }

    private static Bitmap blur(Bitmap bitmap, int radius) {
        if (radius <= 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / radius), Math.max(1, height / radius), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /**
     * Decodes the body, sampled down by powers of two while it stays at least width x height (0
     * keeps the full size).
     */
    private abstract static class BitmapCallback extends BaseCallback {
        private final int width;
        private final int height;

        BitmapCallback(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public Object parseNetworkResponse(Response response, int code) throws Exception {
            byte[] bytes = response.body().bytes();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (width > 0 && height > 0
                    && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
    }
}
