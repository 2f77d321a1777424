/*
 * Loads a live room's message history on one background thread and hands the result back on the
 * main thread. loadHistory queues a HistoryLoader built with a new LoadTask.
 * LoadTask.buildMessages turns IM messages into LiveChatMessage objects with time headers, and
 * deliver posts the list to the main-thread handler. The executor also tells whether the service
 * is still alive: onDestroy shuts it down, and both deliver and HistoryContactCallback check
 * isShutdown before handing anything over.
 */
package com.elnoren.mobile.live;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import danmaku.engine.core.model.callback.DanmakuCallback;

/**
 * 直播弹幕服务：在自己的线程上加载直播间的历史消息，在主线程交给回调。服务销毁后不再交付。
 */
public class LiveDanmakuService extends Service {
    // 两条消息相隔这么久才再显示一次时间
    private static final long TIME_GAP = 5 * 60 * 1000;
    /**
     * A single thread, so queued loads run one after another in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so the runnables deliver posts run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public class LocalBinder extends Binder {
        public LiveDanmakuService getService() {
            return LiveDanmakuService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // After this, a call to loadHistory throws RejectedExecutionException, because a shut-down
        // executor refuses new tasks.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Package-private access for HistoryContactCallback, which uses it to check whether the
     * service has been destroyed.
     */
    static ExecutorService getExecutor(LiveDanmakuService service) {
        return service.executor;
    }

    public void loadHistory(LiveParams params, DanmakuCallback callback) {
        executor.execute(new HistoryLoader(new LoadTask(this), params, callback));
    }

    public static class LoadTask {
        public final LiveDanmakuService service;

        LoadTask(LiveDanmakuService service) {
            this.service = service;
        }

        /**
         * 每条 IM 消息配上发送人；第一条和距上次显示时间满 TIME_GAP 的消息显示时间。
         */
        public void buildMessages(ArrayList<LiveChatMessage> out, ArrayList<CXIMMessage> in, Map<String, ContactPersonInfo> authors) {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // Half of Long.MIN_VALUE, so time - lastTime cannot overflow for timestamps from 0 up
            // to 2^62. The difference is then always at least TIME_GAP, so the first message
            // always shows its time.
            long lastTime = Long.MIN_VALUE / 2;
            boolean todayShown = false;
            for (CXIMMessage message : in) {
                LiveChatMessage msg = new LiveChatMessage(message, authors.get(message.getSendUid()));
                long time = message.getMessageTimestamp();
                // The gap is measured from the last message that showed its time, not from the
                // previous message. For messages at 0, 3 and 6 minutes, only those at 0 and 6 show
                // a time, since 3-0 = 3 is under 5 but 6-0 = 6 is not.
                if (time - lastTime >= TIME_GAP) {
                    msg.showTime = true;
                    lastTime = time;
                    // Only a message that already shows its time can be marked, and only the first
                    // such message at or after local midnight.
                    if (!todayShown && time >= today.getTimeInMillis()) {
                        msg.firstTimeToday = true;
                        todayShown = true;
                    }
                }
                out.add(msg);
            }
        }

        public void deliver(final DanmakuCallback callback, final ArrayList<LiveChatMessage> messages) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the service may be destroyed
                    // between the post and the run.
                    if (!service.executor.isShutdown()) {
                        callback.onLoaded(messages);
                    }
                }
            });
        }
    }
}
