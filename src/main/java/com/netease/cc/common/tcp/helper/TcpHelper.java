/*
 * Keeps a registry of pending response handlers keyed by sid and cid, sends requests through a
 * pluggable TcpHandler, and dispatches each received packet both as an EventBus ActEvent and to
 * the registered handlers. send and recvBroadcast build a TcpInfo in innerSend, register it when a
 * handler is given, and pass the packet to mTcpHandler if one has been set. processTcpRecv calls
 * every handler in the matching list and drops non-broadcast entries after one reply. A Timer
 * started in the constructor sweeps every 2 seconds and fires onTimeout for non-broadcast entries
 * older than 20 seconds. Callbacks run on the main or a background thread through
 * TcpResponseInvoker, and registry edits hold the mTcpInfoMap lock.
 */
package com.netease.cc.common.tcp.helper;

import android.support.annotation.NonNull;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 收到的协议通过 EventBus 以 ActEvent 抛出，并按 sid/cid 回调已注册的 TcpResponseHandler。
 * 发送协议+监听回复：TcpHelper.getInstance().send(TAG, sid, cid, data, true, this);
 */
public class TcpHelper {
  public static String LOG_TAG = "TcpEvent";
  /**
   * Sweep period in ms (2000); the first sweep also runs this long after construction.
   */
  public static long TCP_TIME_OUT_CHECK_INTERVAL = 1000 * 2;
  /**
   * Age in ms (20000) at which a non-broadcast entry counts as timed out; with 2-second sweeps, a
   * request sent at t=0 gets onTimeout somewhere between 20 and about 22 seconds.
   */
  public static long TCP_TIME_OUT_DURATION = 1000 * 20;
  /**
   * Lists are created lazily by register and stay in the map when emptied; only cancel(sid, cid)
   * removes a key. synchronizedMap guards single calls only, so every loop over values() holds
   * this map's monitor.
   */
  protected Map<String, List<TcpInfo>> mTcpInfoMap =
      Collections.synchronizedMap(new HashMap<String, List<TcpInfo>>());
  private TcpResponseInvoker mResponseInvoker = new TcpResponseInvoker();
  /**
   * Null until setTcpHandler; while null, innerSend still registers handlers but sends nothing, so
   * such non-broadcast requests end only by timeout or cancel.
   */
  private TcpHandler mTcpHandler = null;
  private Timer mTimeoutTimer = null;
  /**
   * volatile so the double-checked locking in getInstance never hands out a partly built instance.
   */
  private static volatile TcpHelper sInstance;

  private TcpHelper() {
    mTimeoutTimer = new Timer();
    mTimeoutTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        checkAllTimeout();
      }
    }, TCP_TIME_OUT_CHECK_INTERVAL, TCP_TIME_OUT_CHECK_INTERVAL);
  }

  /**
   * Posts the callback instead of calling it inline, so the handler runs later on the chosen
   * thread, outside the registry lock; responseData is null for timeouts, and an exception from a
   * handler is logged and swallowed.
   */
  private void callResponseHandler(final TcpInfo info, final boolean isTimeout,
                                   final JsonData responseData) {
    mResponseInvoker.post(info.isRunBackground, new Runnable() {
      @Override
      public void run() {
        try {
          if (info.responseHandler != null) {
            if (isTimeout) {
              info.responseHandler.onTimeout(info.tag, info.sid, info.cid);
            } else {
              info.responseHandler.onResponse(info.tag, info.sid, info.cid, responseData);
            }
          }
        } catch (Exception e) {
          Log.e(LOG_TAG, e.toString(), true);
        }
      }
    });
  }

  /**
   * Collects expired entries first and unregisters them in a second pass, because unregister
   * removes from the very lists being iterated and would break the for-each iterators.
   */
  private void checkAllTimeout() {
    synchronized (mTcpInfoMap) {
      List<TcpInfo> timeoutList = new ArrayList<>();
      for (List<TcpInfo> infoList : mTcpInfoMap.values()) {
        for (TcpInfo info : infoList) {
          if (isTimeout(info)) {
            timeoutList.add(info);
          }
        }
      }

      for (TcpInfo info : timeoutList) {
        // startTime is zeroed just before the timeout callback is posted.
        info.startTime = 0;
        callResponseHandler(info, true, null);
        unregister(info);
      }
    }
  }

  public static TcpHelper getInstance() {
    if (sInstance == null) {
      synchronized (TcpHelper.class) {
        if (sInstance == null) {
          sInstance = new TcpHelper();
        }
      }
    }

    return sInstance;
  }

  /**
   * Example: sid 3, cid 7 gives "tcp_3_7"; negative shorts keep their sign, as in "tcp_-1_2".
   */
  private String getKey(short sid, short cid) {
    return "tcp_" + sid + "_" + cid;
  }

  /**
   * packetSid/packetCid go to TcpHandler as the outer ids, while sid/cid name the reply that the
   * registered handler waits for; the shorter send overload passes the same pair for both.
   */
  private void innerSend(String tag, short packetSid, short packetCid, short sid, short cid,
                         JsonData data, boolean isRunBackground, boolean isBroadcast,
                         TcpResponseHandler responseHandler, boolean shouldSend) {
    TcpInfo info = new TcpInfo();
    info.tag = tag;
    info.sid = sid;
    info.cid = cid;
    info.isRunBackground = isRunBackground;
    info.responseHandler = responseHandler;
    info.startTime = System.currentTimeMillis();
    info.isBroadcast = isBroadcast;

    // Registered before sending, so a reply that comes back at once finds its handler.
    if (responseHandler != null) {
      register(info);
    }

    if (mTcpHandler != null && shouldSend) {
      // 广播类型的消息不需要超时
      mTcpHandler.send(packetSid, packetCid, sid, cid, data, !isBroadcast, true);
    }
  }

  /**
   * Broadcast entries never expire. Example: startTime 1000 and now 21000 gives dura 20000,
   * already a timeout because the test is >=.
   */
  private boolean isTimeout(TcpInfo info) {
    if (info.isBroadcast) {
      return false;
    }

    long curTime = System.currentTimeMillis();
    long dura = curTime - info.startTime;
    return dura >= TCP_TIME_OUT_DURATION;
  }

  /**
   * Drops every entry with this tag under all keys without calling any callback; tag must not be
   * null. removeList is cleared after each list so it only holds that list's matches.
   */
  public void cancel(String tag) {
    synchronized (mTcpInfoMap) {
      List<TcpInfo> removeList = new ArrayList<>();
      for (List<TcpInfo> infoList : mTcpInfoMap.values()) {
        for (TcpInfo info : infoList) {
          if (tag.equals(info.tag)) {
            removeList.add(info);
          }
        }
        infoList.removeAll(removeList);
        removeList.clear();
      }
    }
  }

  /**
   * Removes the whole list for the key, so every handler waiting on this sid/cid, broadcast or
   * not, is dropped silently; the next register creates a new list.
   */
  public void cancel(short sid, short cid) {
    synchronized (mTcpInfoMap) {
      String key = getKey(sid, cid);
      if (mTcpInfoMap.containsKey(key)) {
        mTcpInfoMap.remove(key);
      }
    }
  }

  /**
   * Removes only the first entry under this key whose tag matches; breaking right after
   * iterator.remove ends the loop there.
   */
  public void cancelSingleTag(short sid, short cid, @NonNull String tag) {
    synchronized (mTcpInfoMap) {
      List<TcpInfo> infoList = getTcpInfoList(sid, cid);
      if (infoList == null || infoList.isEmpty()) {
        return;
      }
      for (Iterator<TcpInfo> iterator = infoList.iterator(); iterator.hasNext(); ) {
        TcpInfo tcpInfo = iterator.next();
        if (tag.equals(tcpInfo.tag)) {
          iterator.remove();
          break;
        }
      }
    }
  }

  /**
   * Returns the live list held in the map, so callers edit it in place and do so under the
   * mTcpInfoMap lock; null when the key was never registered or was cancelled.
   */
  protected List<TcpInfo> getTcpInfoList(short sid, short cid) {
    String key = getKey(sid, cid);
    if (mTcpInfoMap.containsKey(key)) {
      return mTcpInfoMap.get(key);
    }
    return null;
  }

  /**
   * Returns true when at least one entry was waiting on this sid/cid, broadcast listeners
   * included; a key whose list has already been emptied returns false.
   */
  public boolean processTcpRecv(short sid, short cid, JsonData data) {
    ActEvent event = new ActEvent(sid, cid, data);

    // 有订阅者才抛事件
    if (EventBus.getDefault().hasSubscriberForEvent(ActEvent.class)) {
      EventBus.getDefault().post(event);
    }

    // 为避免消息重复执行，其处理要求必须为同步执行
    synchronized (mTcpInfoMap) {
      boolean eaten = false;
      List<TcpInfo> infoList = getTcpInfoList(sid, cid);
      if (infoList != null) {
        List<TcpInfo> removeList = new ArrayList<>();
        // Non-broadcast entries are gathered and removed after the loop, since removing inside the
        // for-each would break its iterator.
        for (TcpInfo info : infoList) {
          eaten = true;
          callResponseHandler(info, false, data);

          // 只有不是广播，收到消息就要删除
          if (!info.isBroadcast) {
            removeList.add(info);
          }
        }
        infoList.removeAll(removeList);
      }

      return eaten;
    }
  }

  /**
   * Registers a standing listener without sending anything: shouldSend is false and isBroadcast
   * true, so the entry never times out and stays after each reply until cancelled.
   */
  public void recvBroadcast(String tag, short sid, short cid, boolean isRunBackground,
                            TcpResponseHandler responseHandler) {
    innerSend(tag, (short) 0, (short) 0, sid, cid, null, isRunBackground, true, responseHandler,
        false);
  }

  /**
   * Deduplicates by handler identity within one key: if the same handler object already waits on
   * this sid/cid, the new TcpInfo is dropped, so its tag, thread choice and start time are ignored
   * and the older deadline still applies.
   */
  protected void register(TcpInfo info) {
    synchronized (mTcpInfoMap) {
      List<TcpInfo> infoList = getTcpInfoList(info.sid, info.cid);
      if (infoList == null) {
        String key = getKey(info.sid, info.cid);
        infoList = Collections.synchronizedList(new ArrayList<TcpInfo>());
        mTcpInfoMap.put(key, infoList);
      }

      for (TcpInfo existInfo : infoList) {
        if (existInfo.responseHandler == info.responseHandler) {
          return;
        }
      }

      infoList.add(info);
    }
  }

  /**
   * onStart runs synchronously on the caller's thread before registration and sending; the other
   * overload does not call onStart.
   */
  public void send(String tag, short sid, short cid, JsonData data, boolean isRunBackground,
                   TcpResponseHandler responseHandler) {
    if (responseHandler != null) {
      responseHandler.onStart(tag);
    }
    innerSend(tag, sid, cid, sid, cid, data, isRunBackground, false, responseHandler, true);
  }

  public void send(String tag, short packetSid, short packetCid, short sid, short cid, JsonData data,
                   boolean isRunBackground, TcpResponseHandler responseHandler) {
    innerSend(tag, packetSid, packetCid, sid, cid, data, isRunBackground, false, responseHandler,
        true);
  }

  public void setTcpHandler(TcpHandler handler) {
    mTcpHandler = handler;
  }

  /**
   * TcpInfo does not override equals, so contains and remove match the exact object.
   */
  protected void unregister(TcpInfo info) {
    synchronized (mTcpInfoMap) {
      List<TcpInfo> infoList = getTcpInfoList(info.sid, info.cid);
      if (infoList != null && infoList.contains(info)) {
        infoList.remove(info);
      }
    }
  }

  /**
   * One pending wait for a reply, or one standing broadcast listener.
   */
  protected class TcpInfo {
    String tag;
    short sid;
    short cid;

    // 回调是否跑在后台线程
    boolean isRunBackground;

    TcpResponseHandler responseHandler;
    /**
     * Milliseconds from System.currentTimeMillis at send time; isTimeout measures against it.
     */
    long startTime;

    boolean isBroadcast; // 是否广播，广播不超时，收到后也不删除
  }

  /**
   * sidH/cidH receive the packet ids and sidL/cidL the reply ids; innerSend always passes isBlock
   * true and canTimeout as the inverse of isBroadcast.
   */
  public interface TcpHandler {
    void send(short sidH, short cidH, short sidL, short cidL, JsonData data, boolean canTimeout,
              boolean isBlock);
  }
}
