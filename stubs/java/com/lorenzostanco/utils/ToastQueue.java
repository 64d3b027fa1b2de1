// Stand-in for com.lorenzostanco.utils.ToastQueue, written for this app: shows toasts one after another.
package com.lorenzostanco.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayDeque;
import java.util.Queue;

public final class ToastQueue {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Queue<Toast> queue = new ArrayDeque<>();
    private static boolean showing = false;

    private ToastQueue() {
    }

    public static void enqueue(Context context, int resId, int duration) {
        enqueue(context, context.getString(resId), duration);
    }

    public static void enqueue(Context context, String text, int duration) {
        final Context app = context.getApplicationContext();
        handler.post(() -> {
            queue.add(Toast.makeText(app, text, duration));
            if (!showing) showNext();
        });
    }

    private static void showNext() {
        Toast toast = queue.poll();
        showing = toast != null;
        if (toast == null) return;
        toast.show();
        handler.postDelayed(ToastQueue::showNext, toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
    }
}
