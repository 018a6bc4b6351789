/*
 * Keeps the enter, timing and quit events that must reach the server, saves them to local storage
 * after changes, and sends them in order. Three structures share the keys: allKeys holds the saved
 * order, cacheOrder holds keys not yet taken for sending, and eventMap maps each key to its event.
 * Sending drains cacheOrder, and the callback's poll then removes the event from the other two.
 * init rebuilds a consistent enter-timing-quit sequence from storage after a restart, while upload
 * stores new events before sending all pending ones.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/** 存放事件的数据结构 */
public class EventQueue {

    /** 待发送事件的 key 队列 */
    private ArrayDeque<String> cacheOrder = new ArrayDeque<>();
    /** 所有事件的 key，按添加顺序保存到本地存储 */
    private ArrayList<String> allKeys = new ArrayList<>();
    /**
     * Holds the event behind each key in either list; snapshot reads events through it.
     */
    private final HashMap<String, GameEvent> eventMap = new HashMap<>();

    /** 发送请求 */
    private final AntiExecutor dispatcher = AntiExecutor.getInstance();

    /** 清空队列，返回清空前的队列内容 */
    public final String clear() {
        synchronized (EventQueue.class) {
            String dump = toString();

            AasLogger.log("clear queue >>>");
            allKeys.clear();
            cacheOrder.clear();
            eventMap.clear();
            dispatcher.clear();

            // Saves the now empty list so a restart finds nothing to replay.
            GameEventStore.saveGameEvents(snapshot());

            return dump;
        }
    }

    /** 把从本地读取出来的事件，添加到队列中并重新发送 */
    public final void init(AntiExecutor.ExecuteCallback onLoaded) {
        AasLogger.log("EventQueue init");

        ArrayList<GameEvent> dboEvents = GameEventStore.loadGameEvents();

        ArrayList<GameEvent> all = new ArrayList<>();
        GameEvent lastEvent = null;
        int size = dboEvents.size();
        for (int i = 0; i < size; i++) {

            GameEvent event = dboEvents.get(i);
            AasLogger.log("Event :" + event.type.name());
            // 遇到 init 事件，或者不是第一个的 enter 事件时停止
            if (event.type == EventType.INIT ||
                    (event.type == EventType.ENTER && i != 0)) {
                // Only the first stored session is replayed, e.g. saved ENTER, TIMING, ENTER stops
                // at index 2, and the trailing TIMING is then sent as a quit.
                break;
            }

            if (event.type == EventType.QUIT) {
                // A stored quit is re-marked with reason 1, the same reason given to the quits
                // built below.
                event.setQuitReason(1);
            }

            if (null == lastEvent || lastEvent.isRelevant(event)) {
                // 无 last，或者与上一个事件相关联，直接按顺序发送
            } else {
                // An unrelated event means the previous session ended without a quit, so one is
                // added before this event.
                if (lastEvent.type == EventType.ENTER) {
                    // 缺少 quit 时，上传强制 quit
                    GameEvent eventQuit = new GameEvent(EventType.QUIT, lastEvent);
                    eventQuit.setOnlineTime(0);
                    all.add(eventQuit);
                } else if (lastEvent.type == EventType.TIMING) {
                    // 未关联的 timing 改为 quit 上传
                    all.remove(lastEvent);

                    // lastEvent was the last item added, so removing and re-adding it keeps its
                    // position.
                    lastEvent.type = EventType.QUIT;
                    lastEvent.setQuitReason(1);
                    // online_time 保持不变
                    all.add(lastEvent);
                }

            }

            all.add(event);
            lastEvent = event;
        }

        // Repairs the end of the list the same way, e.g. a list ending in a timing sends it as a
        // quit, and one ending in an enter gains a zero-time quit.
        if (null != lastEvent) {
            // 缺少 quit 时，上传强制 quit
            if (lastEvent.type == EventType.ENTER) {
                GameEvent eventQuit = new GameEvent(EventType.QUIT, lastEvent);
                eventQuit.setOnlineTime(0);
                all.add(eventQuit);
            } else if (lastEvent.type == EventType.TIMING) {
                // 最后的 timing 改为 quit 上传
                all.remove(lastEvent);

                lastEvent.type = EventType.QUIT;
                lastEvent.setQuitReason(1);
                // online_time 保持不变
                all.add(lastEvent);
            }
        }

        // Replay sends every queued key with isInit true, so DequeueCallback doesn't forward
        // successes to onLoaded.
        enqueueAll(all);
        while (true) {
            String key = cacheOrder.poll();
            if (TextUtils.isEmpty(key)) {
                break;
            }

            GameEvent data = eventMap.get(key);
            if (null != data) {
                dispatch(data, true, onLoaded);
            }
        }
    }

    /** 添加事件到队列末尾，并保存到本地存储
     * @param event 单个事件
     */
    public final void offer(final GameEvent event) {
        synchronized (EventQueue.class) {
            if (null == event) {
                return;
            }

            // Events are matched by key; a key still waiting to be sent is first removed from
            // every structure, so the new event takes the end of the queue.
            String key = event.getKey();
            if (TextUtils.isEmpty(key)) {
                return;
            }

            if (allKeys.contains(key) && cacheOrder.contains(key)) {
                allKeys.remove(key);
                cacheOrder.remove(key);
                eventMap.remove(key);
            }


            AasLogger.log("offer queue >>>", event);

            // 按照关键字，添加到所有事件链表
            allKeys.add(key);
            // 按照关键字，添加到需要发送的事件链表
            cacheOrder.offer(key);
            eventMap.put(key, event);

            // Saved on every offer, so init can replay it after a restart.
            GameEventStore.saveGameEvents(snapshot());
            AasLogger.debug("offer queue >>> left data:" + toString());
        }
    }

    /** 把一组事件加入队列，并保存到本地存储
     * @param list           事件列表
     */
    private void enqueueAll(ArrayList<GameEvent> list) {
        // Works like offer, but saves once for the whole batch.
        synchronized (EventQueue.class) {
            if (list.isEmpty()) {
                return;
            }

            for (GameEvent data : list) {
                String key = data.getKey();
                // key 为空时跳过
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (allKeys.contains(key) && cacheOrder.contains(key)) {
                    allKeys.remove(key);
                    cacheOrder.remove(key);
                    eventMap.remove(key);
                }

                allKeys.add(key);
                cacheOrder.offer(key);
                eventMap.put(key, data);
            }
            GameEventStore.saveGameEvents(snapshot());
        }
    }

    private ArrayList<GameEvent> snapshot() {
        ArrayList<GameEvent> array = new ArrayList<>();
        // Follows allKeys, so events are saved in the order they were added, including ones
        // already taken for sending but not yet polled.
        for (String key : allKeys) {
            GameEvent temp = eventMap.get(key);
            if (null != temp) {
                array.add(temp);
            }
        }
        return array;
    }

    final GameEvent poll(GameEvent data) {
        if (null == data) {
            return null;
        }
        synchronized (EventQueue.class) {
            String key = data.getKey();

            if (TextUtils.isEmpty(key)) {
                return null;
            }

            // Only allKeys and eventMap change; the key already left cacheOrder when it was taken
            // for sending.
            allKeys.remove(key);
            GameEvent temp = eventMap.remove(key);

            AasLogger.log("poll from queue >>>", temp);

            GameEventStore.saveGameEvents(snapshot());

            AasLogger.debug("poll queue >>> left data:" + toString());

            return temp;
        }
    }

    private void dispatch(GameEvent data, boolean isInit, AntiExecutor.ExecuteCallback onLoaded) {
        if (null == data) {
            return;
        }

        AntiExecutor.ExecuteCallback quitForInit = new DequeueCallback(this, isInit, onLoaded);

        // 在线时长为 0 的 timing 事件，直接移出队列
        if (data.type == EventType.TIMING && data.onlineTime <= 0) {
            // Treated as an immediate success with a null response, which removes the event
            // without forwarding it.
            quitForInit.onSuccess(data, null);
        } else {
            // 发送数据
            dispatcher.execute(data, quitForInit);
        }
    }

    /**
     * Drops all events and pending sends without touching local storage, unlike clear.
     */
    public final void reset() {

        dispatcher.clear();

        cacheOrder.clear();
        allKeys.clear();
        eventMap.clear();
    }

    public final void upload(final GameEvent data, AntiExecutor.ExecuteCallback callback) {
        AasLogger.debug("upload queue >>>" + data);
        if (null == data) {
            return;
        }

        // Only these three types are stored and replayed; others, such as QUERY, go straight to
        // the executor.
        if (data.type == EventType.TIMING
                || data.type == EventType.QUIT
                || data.type == EventType.ENTER) {

            // 添加，发送已有数据
            offer(data);

            // Drains every pending key, not only the one for data, and sends each with the
            // callback passed here.
            while (true) {
                String key = cacheOrder.poll();
                if (TextUtils.isEmpty(key)) {
                    break;
                }

                GameEvent queued = eventMap.get(key);
                if (null != queued) {
                    dispatch(queued, false, callback);
                }
            }

        } else {
            // QueueCallback forwards the result without polling, since this event was never
            // stored.
            dispatcher.execute(data, new QueueCallback(this, callback));
        }
    }

    @Override
    public String toString() {
        return new StringBuffer("ALL:").append(allKeys.toString())
                .append(",cache").append(cacheOrder.toString())
                .append(",size=").append(eventMap.size()
                ).toString();
    }
}
