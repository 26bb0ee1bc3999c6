/*
 * Queues outgoing JSON messages for a WebSocket, sends them from a background thread, and matches
 * incoming frames against messages still awaiting a reply. sendMsg wraps data in a WsMessage with
 * a hashed id and enqueues it. A SendThread drains the queue while a socket is set, keeping
 * messages with action id below 20000 in a table until a frame with the same id arrives.
 * onStringAvailable parses each frame, skips delivery to PushService when its task id was seen
 * recently, and passes every parsed frame to the optional callback. Setting a new socket requeues
 * unanswered messages.
 */
package com.ixrodex.sdk.push;

import com.koushikdutta.async.http.WebSocket;
import com.bralaro.common.http.MD5;
import com.bralaro.util.LogUtil;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class WsMsgUploadHelper implements WebSocket.StringCallback {
    private WebSocket socket;

    /**
     * Fed by sendMsg and by requeueing; drained only by SendThread.
     */
    private LinkedBlockingQueue<WsMessage> msgList2Send = new LinkedBlockingQueue<WsMessage>();
    /**
     * Keyed by msgId; an entry leaves when an incoming frame carries the same "m".
     */
    private Hashtable<String, WsMessage> msgListWaitForResponse = new Hashtable<String, WsMessage>();
    /**
     * Holds recent task ids for duplicate detection, oldest first.
     */
    private LinkedBlockingQueue<String> receiveMsgTaskId = new LinkedBlockingQueue<String>();
    private WsMessageCallback callback;
    private SendThread sendThread;

    /**
     * Moves to 1 in sendMsg for action 10004 and to 2 when any frame with action 10004 arrives.
     */
    private int msg10004 = 0; //0未发送 1已发送未回应 2已回应成功

    public WsMsgUploadHelper(WebSocket socket) {
        setSocket(socket);
    }

    public boolean isMsg10004SendSuccess() {
        return msg10004 == 2;
    }

    private void addMsgTaskReceive(String taskId) {
        if (taskId != null) {
            synchronized (this) {
                // Drops the oldest id so the window stays at 31: at size 31 a poll leaves 30 and
                // the put makes 31 again.
                if (receiveMsgTaskId.size() > 30) {
                    receiveMsgTaskId.poll();
                }
                try {
                    receiveMsgTaskId.put(taskId);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null id is never a repeat.
     */
    private boolean isMsgReceiveRepeat(String taskId) {
        if (taskId == null) {
            return false;
        } else {
            synchronized (this) {
                return receiveMsgTaskId.contains(taskId);
            }
        }
    }

    public void setSocket(WebSocket socket) {
        // Only a new non-null socket registers this object for incoming strings and gets
        // unanswered messages requeued; the same socket or null only clears the thread field and
        // does not stop a running thread.
        if (socket != null && this.socket != socket ) {
            this.socket = socket;
            socket.setStringCallback(this);
            checkMsgUploadResponse();
        } else {
            sendThread = null;
        }
        this.socket = socket;
    }

    public boolean isSocketAvailable() {
        return socket != null && socket.isOpen();
    }

    /**
     * Creating, queueing and the thread check all run under this object's lock, which hasMsgToSend
     * also takes.
     */
    public void sendMsg(int actionId, JSONObject actionData) {
        synchronized (this) {
            WsMessage msg = null;
            try {
                msg = new WsMessage(actionId, actionData);
                msgList2Send.put(msg);
                if (actionId == 10004) {
                    msg10004 = 1;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            checkSendThread();
        }
    }

    /**
     * A null callback is ignored, so a set callback cannot be removed here.
     */
    public void setMsgCallback(WsMessageCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }
    }

    private void checkMsgUploadResponse() {
        if (msgListWaitForResponse.size() > 0) {
            // Unanswered messages go back to the send queue so they are sent again on the new
            // socket.
            // Under the table's lock, so an entry that a send thread adds meanwhile is not cleared
            // unsent.
            synchronized (msgListWaitForResponse) {
                msgList2Send.addAll(msgListWaitForResponse.values());
                msgListWaitForResponse.clear();
            }
        }
        checkSendThread();
    }

    private synchronized void checkSendThread() {
        if (socket != null) {
            if (sendThread == null || !sendThread.isAlive()) {
                sendThread = new SendThread();
            }
            // Starting an already started thread throws; the exception is ignored, so a running
            // thread keeps draining the queue. A thread that found the queue empty has left the
            // field (see hasMsgToSend), so the message it missed gets a new thread.
            try {
                sendThread.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Read and incremented by makeMsgId.
     */
    private int msgCount = 0;

    private String makeMsgId() {
        // The count tells apart two messages made in the same millisecond.
        String msg = System.currentTimeMillis() + "-" + (msgCount++);
        // The MD5 of the time-and-count string becomes the id sent as "m".
        return MD5.crypt(msg);
    }

    @Override
    public void onStringAvailable(String s) {
        boolean isMsgRepeat = false;
        // withJsonStr returns null when the frame is not JSON or lacks "m" or "a".
        WsMessage msg = new WsMessage().withJsonStr(s);
        // A frame without a task id has none (null), so it is never taken for a repeat.
        String taskId = msg != null ? msg.actionData.optString("task_id", null) : null;
        if (msg != null) {

            // 重复检测 start
            try {
                // Checking before adding makes the first arrival of a task id new and later ones
                // repeats.
                isMsgRepeat = isMsgReceiveRepeat(taskId);
                addMsgTaskReceive(taskId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 重复检测 end

            if (!isMsgRepeat) {
                PushService.receiverMessage(msg.actionId, msg.actionData);
            }
            // Runs for repeats as well, so a reply always ends the wait for its message.
            msgListWaitForResponse.remove(msg.msgId);

            if (msg.actionId == 10004) {
                msg10004 = 2;
            }

            //ws msg callback
            if (callback != null) {
                try {
                    callback.onWsResponse(msg.actionId, taskId, isMsgRepeat, msg.actionData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Logs the raw frame even when parsing failed.
        LogUtil.printPush(s);
    }

    /**
     * Gets every parsed frame, repeats included, with the repeat flag.
     */
    public interface WsMessageCallback {
        void onWsResponse(int actionId, String taskId, boolean isReceiveRepeat, JSONObject actionData);
    }

    // Decided under the lock that sendMsg queues under, so a message queued as the thread ends is
    // not left behind.
    private synchronized boolean hasMsgToSend() {
        // The loop ends once the queue is empty or the socket is null.
        boolean hasMsg = !msgList2Send.isEmpty() && socket != null;
        if (!hasMsg && sendThread == Thread.currentThread()) sendThread = null;
        return hasMsg;
    }

    public class SendThread extends Thread {
        @Override
        public void run() {
            while (hasMsgToSend()) {
                // A null poll skips this pass and the loop condition is checked again.
                WsMessage msg = msgList2Send.poll();
                if (msg != null) {
                    //存储需要等待服务器回应的消息
                    if (msg.actionId < 20000) {
                        msgListWaitForResponse.put(msg.msgId, msg);
                    }
                    LogUtil.printPushSend(msg.getBody());
                    // The socket field is read on each pass, so a socket set later is used for the
                    // rest of the queue.
                    socket.send(msg.getBody());
                }
            }
        }
    }

    /**
     * Serves both outgoing messages and parsed incoming frames; the wire keys are m, a, d, t and
     * i.
     */
    public class WsMessage {
        String msgId; //标志，用来区分消息
        int actionId; //action id
        JSONObject actionData;//数据
        long time; //发出时间
        long timeDiff; //发出消息到发出消息过去时间

        public WsMessage() {
        }

        public WsMessage(int actionId, JSONObject actionData) {
            this.msgId = makeMsgId();
            this.actionId = actionId;
            this.actionData = actionData;
            this.time = System.currentTimeMillis();
        }

        public String getBody() {
            JSONObject body = new JSONObject();
            try {
                body.put("m", msgId);
                body.put("a", actionId);
                if (actionData != null) {
                    // "d" is left out when there is no data.
                    body.put("d", actionData);
                }
                body.put("t", time);
                // Recomputed on each call: queued at 1000 and built at 1250 gives i = 250.
                timeDiff = System.currentTimeMillis() - time;
                body.put("i", timeDiff);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return body.toString();
        }

        public WsMessage withJsonStr(String jsonStr) {
            WsMessage msg = this;
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getString and getInt throw when the key is missing, which yields null.
                msgId = jsonObject.getString("m");
                actionId = jsonObject.getInt("a");
                // A missing or empty "d" becomes an empty object, so a parsed frame always has
                // actionData.
                String actionDataStr = jsonObject.optString("d", "");
                if (actionDataStr.length() == 0) {
                    actionDataStr = "{}";
                }
                actionData = new JSONObject(actionDataStr);
            } catch (JSONException e) {
                e.printStackTrace();
                msg = null;
            }
            return msg;
        }
    }
}
