/*
 * Plays a GIF frame by frame through Glide. start() calls loadNextFrame, which advances the
 * decoder, computes an uptime display time from the frame delay and requests the frame into a
 * DelayTarget. When the bitmap arrives, the target posts MSG_DELAY for that time. The handler's
 * FrameLoaderCallback then calls onFrameReady, which makes the frame current, tells the
 * FrameCallback, posts MSG_CLEAR for the old frame and loads the next one. The flags isRunning,
 * isLoadPending and isCleared, along with current, are shared by these steps, and with the default
 * handler all of them run on the main thread.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Loads decoder frames one at a time. Each finished frame is held until its display time, then
 * becomes current, and the next load starts.
 */
class FrameLoader {
    /**
     * Told the index of each frame as it becomes current; it can read the bitmap with
     * getCurrentFrame().
     */
    private final FrameCallback frameCallback;
    /**
     * Shared decoder: loadNextFrame advances it, and it is also the model of every frame request.
     */
    private final com.bumptech.glide.gifdecoder.GifDecoder gifDecoder;
    /**
     * A handler passed in must route MSG_DELAY and MSG_CLEAR to a FrameLoaderCallback of this
     * loader, because that is how onFrameReady and frame release are reached.
     */
    private final Handler handler;
    /**
     * Read in onFrameReady; clear() sets it and start() resets it.
     */
    private boolean isCleared; //是否销毁
    private boolean isRunning = false; //是否运行
    /**
     * True from the moment a request is issued until its frame has become current in onFrameReady.
     */
    private boolean isLoadPending = false; //是否正在加载帧

    /**
     * Replaced, not modified, by setFrameTransformation; each later frame request starts from
     * whatever builder is held here.
     */
    private GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder;
    /**
     * Owns the bitmap on screen until a newer frame replaces it, at which point it is handed to
     * MSG_CLEAR.
     */
    private DelayTarget current;

    /**
     * Builds a request sized width x height and passes Glide.get(context).getBitmapPool() as the bitmap pool.
     */
    public FrameLoader(Context context, FrameCallback frameCallback, com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, int width, int height) {
        // Passing a null handler makes the other constructor create its main-looper handler.
        this(frameCallback, gifDecoder, null, buildRequestBuilder(context, gifDecoder, width, height, Glide.get(context).getBitmapPool()));
    }

    /**
     * Takes the handler and builder directly instead of building them from a Context.
     */
    FrameLoader(FrameCallback frameCallback, com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, Handler handler,
            GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder) {
        // Without a given handler, frame delivery and clearing run on the main looper.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new FrameLoaderCallback());
        }
        this.frameCallback = frameCallback;
        this.gifDecoder = gifDecoder;
        this.handler = handler;
        this.requestBuilder = requestBuilder;
    }

    /**
     * Null is rejected before the builder is touched, so a failed call leaves the earlier
     * transformation in place.
     */
    public void setFrameTransformation(com.bumptech.glide.load.Transformation<Bitmap> frameTransformation) {
        if (frameTransformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // Applies only to frames requested after this call.
        requestBuilder = requestBuilder.transform(new com.bumptech.glide.load.Transformation[]{frameTransformation});
    }

    public void start() {
        // Repeated start calls must not begin a second load chain.
        if (isRunning) return;
        isRunning = true;
        //如果已经销毁 就设置为未销毁
        isCleared = false;
        //加载帧数据
        loadNextFrame();
    }

    public void stop() {
        // Only stops the chain. A load already in flight still arrives, and loadNextFrame then
        // returns because isRunning is false.
        isRunning = false;
    }

    public void clear() {
        // After this, any frame arriving late is released instead of shown.
        stop();
        //如果已经加载了帧数据,那么就进行清空操作
        if (current != null) {
            Glide.clear(current);
            current = null;
        }
        //是否销毁标记为删除
        isCleared = true;
    }

    public Bitmap getCurrentFrame() {
        // Null before the first frame arrives and after clear().
        return current != null ? current.getResource() : null;
    }

    /**
     * 加载承载的帧数据
     */
    private void loadNextFrame() {
        // isLoadPending keeps at most one frame request outstanding, and isRunning ends the chain
        // after stop().
        if (!isRunning || isLoadPending) {
            // A call dropped here is not queued. A pending load calls loadNextFrame again from
            // onFrameReady, and a stopped loader waits for start().
            return;
        }
        //标记为正在加载
        isLoadPending = true;
        //跳转到下一帧
        gifDecoder.advance();
        //获取未来的时间
        long targetTime = SystemClock.uptimeMillis() + gifDecoder.getNextDelay();
        //构建承载帧的对象
        DelayTarget target = new DelayTarget(handler, gifDecoder.getCurrentFrameIndex(), targetTime);
        //加载帧数
        requestBuilder.signature(new FrameSignature()).into(target);
    }

    /**
     * Runs on the handler at the frame's display time. The next display time is measured from this
     * moment, so if a frame is shown at uptime 5000 and the next frame's delay is 80 ms, that
     * frame is due at 5080.
     */
    void onFrameReady(DelayTarget delayTarget) {
        if (isCleared) {
            // Cleared while loading: the frame is released without becoming current.
            handler.obtainMessage(FrameLoaderCallback.MSG_CLEAR, delayTarget).sendToTarget();
            // current is left untouched here, because clear() has already released it.
            return;
        }
        DelayTarget previous = current;
        // Set current before the callback so that getCurrentFrame() returns the new frame inside it.
        current = delayTarget;
        frameCallback.onFrameReady(delayTarget.index);

        //上一帧已被替换,通知清理
        if (previous != null) {
            // The old frame is released through the handler, only after the new one is current.
            handler.obtainMessage(FrameLoaderCallback.MSG_CLEAR, previous).sendToTarget();
        }
        // This must be reset first, or loadNextFrame returns at its pending check.
        isLoadPending = false;
        loadNextFrame();
    }

    /**
     * 构建获取绘制结果的构建器对象
     *
     * @param context     应用程序的上下文
     * @param gifDecoder  解码器对象
     * @param width       宽
     * @param height      高
     * @param bitmapPool  用来复用bitmap的管理对象
     */
    private static GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> buildRequestBuilder(Context context,
            com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, int width, int height, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
        //使用默认的解码器
        GifFrameResourceDecoder bitmapDecoder = new GifFrameResourceDecoder(bitmapPool);
        // The decoder object itself is the request's model (load(gifDecoder)), so no URL or file
        // is involved. The memory cache is skipped as well as the disk cache.
        GifFrameModelLoader modelProvider = new GifFrameModelLoader();
        // The request has disk caching off (NONE), a fixed width x height, and frames that come
        // from gifDecoder.
        Encoder<com.bumptech.glide.gifdecoder.GifDecoder> sourceEncoder = com.bumptech.glide.load.resource.NullEncoder.get();
        //通过资源加载的对象获取绘制结果对象
        return Glide.with(context).using(modelProvider, com.bumptech.glide.gifdecoder.GifDecoder.class).load(gifDecoder).as(Bitmap.class).sourceEncoder(sourceEncoder)
                .decoder(bitmapDecoder).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);
    }

    /**
     * 以随机生成的 UUID 作为键,每个实例唯一
     */
    static class FrameSignature implements Key {
        /**
         * Chosen per instance; equals and hashCode depend on it alone.
         */
        private final UUID uuid;

        public FrameSignature() {
            // A fresh random UUID per load gives each frame request a distinct key, so no frame is
            // matched to an earlier one.
            this(UUID.randomUUID());
        }

        /**
         * Equal UUIDs give equal keys, so passing the same UUID reproduces a signature.
         */
        FrameSignature(UUID uuid) {
            this.uuid = uuid;
        }

        /**
         * Equal only to another FrameSignature with the same UUID; any other type, and null, gives
         * false.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof FrameSignature) {
                FrameSignature other = (FrameSignature) o;
                return other.uuid.equals(uuid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return uuid.hashCode();
        }

        /**
         * Throws, so this key must never be digested; the builder disables disk caching.
         */
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            //uuid没有实现此功能
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    /**
     * 储存帧的对象,
     */
    static class DelayTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        /**
         * Holds the frame index, its uptime-based display time, and the bitmap once loaded.
         */
        private final Handler handler;
        /**
         * Decoder index at the time of the request, passed on to the FrameCallback.
         */
        private final int index;
        /**
         * An absolute SystemClock.uptimeMillis() value, the same clock that
         * Handler.sendMessageAtTime uses.
         */
        private final long targetTime;
        /**
         * Null until onResourceReady runs; getCurrentFrame() reads it through getResource().
         */
        private Bitmap resource;

        public DelayTarget(Handler handler, int index, long targetTime) {
            this.handler = handler;
            this.index = index;
            this.targetTime = targetTime;
        }

        public Bitmap getResource() {
            return resource;
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
            // Stored before the message is posted, so the bitmap is already in place when
            // onFrameReady makes this target current.
            this.resource = resource;
            Message msg = handler.obtainMessage(FrameLoaderCallback.MSG_DELAY, this);
            // targetTime is uptimeMillis plus the frame delay, for example 10000 + 100 = 10100. If
            // loading took longer, the time has passed and the message runs at once.
            handler.sendMessageAtTime(msg, targetTime);
        }
    }

    /**
     * An inner class, so it can reach FrameLoader.this.onFrameReady.
     */
    private class FrameLoaderCallback implements Handler.Callback {
        public static final int MSG_DELAY = 1;
        public static final int MSG_CLEAR = 2;

        @Override
        public boolean handleMessage(Message msg) {
            // MSG_DELAY makes a loaded frame current, and MSG_CLEAR releases a frame.
            if (msg.what == MSG_DELAY) {
                DelayTarget target = (DelayTarget) msg.obj;
                FrameLoader.this.onFrameReady(target);
                // Returning true marks MSG_DELAY as handled.
                return true;
            } else if (msg.what == MSG_CLEAR) {
                DelayTarget target = (DelayTarget) msg.obj;
                // Releases the target's request once it has stopped being current, or when it
                // arrived after clear().
                Glide.clear(target);
            }
            // MSG_CLEAR and unknown codes return false, which lets the Handler go on to its own
            // handleMessage.
            return false;
        }
    }


    /**
     * 定义一个用来处理加载结果的接口对象
     */
    public interface FrameCallback {
        /**
         * Receives the index of the frame that has just become current.
         */
        void onFrameReady(int index);
    }
}
