/*
 * Supplies an RxJava Scheduler that runs work on the Android main Looper. The holder class builds
 * the HandlerScheduler only when the Callable is invoked, and RxAndroidPlugins hooks may replace
 * it at initialization and on each getMainThread call.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.android.plugins.RxAndroidPlugins;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

public final class AndroidSchedulers {

  private static final Scheduler mainThread =
      RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override public Scheduler call() throws Exception {
          return MainSchedulerHolder.scheduler;
        }
      });

  public static Scheduler getMainThread() {
    return RxAndroidPlugins.onMainThreadScheduler(mainThread);
  }

  private static final class MainSchedulerHolder {
    static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
  }
}
