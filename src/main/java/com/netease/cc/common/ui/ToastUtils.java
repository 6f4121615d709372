/*
 * Static helpers that show toasts while catching failures, and change a view's visibility only
 * when it differs. showToastSafely shows a toast and, if the system throws SecurityException,
 * retries through forceShowToast. That method reflects into Toast's private getService method and
 * sService field and installs a proxy of android.app.INotificationManager that rewrites the
 * package argument of enqueueToast and enqueueToastEx calls. Any reflection failure is printed,
 * and the toast is then not shown.
 */
package com.netease.cc.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.netease.cc.utils.AppResHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ToastUtils {

  /**
   * A null context shows nothing; exceptions from creating or showing the toast are printed, not
   * thrown.
   */
  public static void showToast(Context context, int id, int duration) {
    if (context != null) {
      try {
        Toast.makeText(context, id, duration).show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void showToast(Context context, String str, int duration) {
    if (context != null) {
      try {
        Toast.makeText(context, str, duration).show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Does nothing when the visibility already matches; before GONE, any running animation on the
   * view is cleared.
   */
  public static void setViewVisibility(View view, int visibility) {
    if (view != null && view.getVisibility() != visibility) {
      // 处理隐藏的情况
      if (visibility == View.GONE) {
        view.clearAnimation();
      }
      view.setVisibility(visibility);
    }
  }

  /**
   * 通过 hook INotificationManager 强制显示 Toast
   */
  private static void forceShowToast(Toast toast) {
    try {
      Method getServiceMethod = Toast.class.getDeclaredMethod("getService");
      getServiceMethod.setAccessible(true);
      // 调用 Toast.getService() 获取 INotificationManager，作为 service 传入到 handler 中。
      final Object service = getServiceMethod.invoke(null);
      // 通过动态代理 hook 掉 service，并改掉里面的 packageName。
      Class iNotificationManagerClass = Class.forName("android.app.INotificationManager");
      Object proxy = Proxy.newProxyInstance(toast.getClass().getClassLoader(),
              new Class[]{iNotificationManagerClass}, new InvocationHandler() {

                @Override
                public Object invoke(Object proxy, Method method, Object[] args)
                        throws IllegalAccessException, InvocationTargetException {
                  // 把参数中的包名替换为系统的 "android"。
                  if ("enqueueToast".equals(method.getName())
                          || "enqueueToastEx".equals(method.getName())) {
                    args[0] = "android";
                  }
                  // 继续调用系统方法，正常 Toast 的流程。
                  return method.invoke(service, args);
                }
              });
      // 替换 Toast 的静态变量 sService
      Field sServiceField = Toast.class.getDeclaredField("sService");
      sServiceField.setAccessible(true);
      // sService is static, so the proxy stays in place for every later toast in the process, not
      // only this one.
      sServiceField.set(null, proxy);
      toast.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showResourceToast(Context context, int strResId, int duration) {
    if (context != null) {
      // The string is resolved through AppResHelper with no format arguments.
      final String tips = AppResHelper.getString(strResId, new Object[0]);
      showToastSafely(context, tips, duration);
    }
  }

  public static void showToastSafely(Context context, String message, int duration) {
    if (context != null) {
      // makeText sits outside the try, so its exceptions reach the caller; only a
      // SecurityException from show is handled.
      Toast toast = Toast.makeText(context, message, duration);
      try {
        toast.show();
      } catch (SecurityException e) {
        // 系统拒绝显示时，使用动态代理 hook INotificationManager 来修改 packageName 后再显示
        forceShowToast(toast);
      }
    }
  }
}
