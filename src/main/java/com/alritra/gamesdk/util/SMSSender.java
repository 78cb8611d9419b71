/*
 * Sends a text message, split into parts when longer than 70 characters, and reports one result
 * code per send to a listener. Each send gets a random long key that ties together its listener,
 * its deadline task and the list of parts confirmed sent, and each part's sent broadcast carries
 * that key. The receiver registered by init turns those broadcasts into results, and a task posted
 * on the main looper decides the outcome after 10 seconds. sendResult ends a send by clearing the
 * dialog, timer, list and listener for its key, so only the first result for a key reaches the
 * listener. init must run before sendSMS, which needs the context and SmsManager that init stores.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;

import com.alritra.gamesdk.dialog.DialogFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SMSSender {

	/**
	 * Result codes passed to OnSMSEventListener.onResult.
	 */
	public static final int SMS_RESULT_FAILED = 0;
	public static final int SMS_RESULT_OK = 1;
	public static final int SMS_RESULT_TIMEOUT = 2;
	public static final int SMS_RESULT_NO_SERVICE = 3;
	/**
	 * Milliseconds the deadline task waits after the parts are handed to SmsManager.
	 */
	private static final int SMS_SEND_TIMEOUT = 10 * 1000;
	private static final String SMS_SEND_ACTION = "com.alritra.smspay.sms.send";
	private static final String SMS_RESULT_ACTION = "com.alritra.smspay.sms.result";
	/**
	 * Extra names carried by each part's sent broadcast: the send key, the part index and the part
	 * count.
	 */
	private static final String SMS_WHO_SEND_THIS = "ty_key";
	private static final String SMS_INDEX = "ty_index";
	private static final String SMS_COUNT = "ty_size";
	private static Context _context;
	private static Handler _mHandler;
	private static SMSSender _instance;
	private static SmsManager smsManager;
	/**
	 * All three maps are keyed by the random send key, and sendResult empties them for that key.
	 */
	private static HashMap<Long, OnSMSEventListener> listenerMap = new HashMap<Long, OnSMSEventListener>();
	private static HashMap<Long, DeadlineRunnable> timerMap = new HashMap<Long, DeadlineRunnable>();
	/**
	 * Indexes of the parts of a multi-part send whose sent broadcast reported success, kept
	 * sorted.
	 */
	private static HashMap<Long, ArrayList<Integer>> indexMap = new HashMap<Long, ArrayList<Integer>>();
	private static Dialog loading;
	private static final SecureRandom keyRandom = new SecureRandom();

	/**
	 * Decides a send's outcome when its deadline passes, and runs only if sendResult has not
	 * already cancelled it through removeTimer.
	 */
	class DeadlineRunnable implements Runnable {

		private int count;
		private long key;

		public DeadlineRunnable(long key, int count) {
			this.count = count;
			this.key = key;
		}

		@Override
		public void run() {

			SDKLog.i("Deadline judgement [key:" + key + "\t" + "count:" + count + "]");
			// 单条短信到期仍未收到结果，视为超时
			if (count == 1) {
				sendResult(key, SMS_RESULT_TIMEOUT);
			}
			// 多条短信到期时，成功回调的条数等于总条数才算成功，否则视为超时
			else if (count > 1) {
				// For a three-part send, recorded indexes [0, 1, 2] give OK, while [0, 2] give a
				// timeout.
				ArrayList<Integer> values = indexMap.remove(key);
				if (values == null || values.size() != count) {
					sendResult(key, SMS_RESULT_TIMEOUT);
				} else {
					sendResult(key, SMS_RESULT_OK);
				}
			}
			// 条数异常的情况
			else {
				sendResult(key, SMS_RESULT_TIMEOUT);
			}
		}

	};

	/**
	 * Registered for both actions, but acts only on each part's sent broadcast, whose result code
	 * is the one SmsManager set for that part's PendingIntent.
	 */
	private BroadcastReceiver mSmsSendReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_SEND_ACTION)) {
				long key = intent.getLongExtra(SMS_WHO_SEND_THIS, 0);
				// A missing count defaults to 1, so such a broadcast is handled as a single-part
				// send.
				int count = intent.getIntExtra(SMS_COUNT, 1);
				int index = intent.getIntExtra(SMS_INDEX, 0);
				int rcode = this.getResultCode();
				// Result codes not listed below leave the send to its deadline task.
				switch (rcode) {
					case Activity.RESULT_OK:
						SDKLog.d("send sms ok:");
						// 一条短信只有一个结果
						if (count == 1) {
							sendResult(key, SMS_RESULT_OK);
						}
						// 多条短信里，需要计算判断成功的条数
						else if (count > 1) {
							// A multi-part success is only recorded here; the deadline task later
							// compares how many indexes were recorded with the part count.
							if (index >= 0 && index < count) {
								ArrayList<Integer> values = indexMap.get(key);
								if (values == null)
									values = new ArrayList<Integer>();
								values.add(index);
								Collections.sort(values);
								indexMap.put(key, values);
							} else {
								SDKLog.e("发送短信index异常");
								sendResult(key, SMS_RESULT_OK);
							}
						}
						// 条数异常也算成功
						else {
							SDKLog.e("发送短信count异常");
							sendResult(key, SMS_RESULT_OK);
						}
						break;
					// A failure of any part ends the whole send at once, so later broadcasts for
					// the same key find no listener.
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						sendResult(key, SMS_RESULT_NO_SERVICE);
						SDKLog.d("send sms error:no SERVICE error");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU:
						sendResult(key, SMS_RESULT_FAILED);
						break;
				}
			}
		}
	};

	private SMSSender() {
	}

	/**
	 * Creates the single instance lazily; all state lives in static fields shared by every caller.
	 */
	public static SMSSender getIns() {
		if (_instance == null)
			_instance = new SMSSender();
		return _instance;
	}

	/**
	 * 保存上下文并注册短信发送的广播接收器
	 */
	public void init(Context context) {
		_context = context;
		_mHandler = new Handler(context.getMainLooper());
		smsManager = SmsManager.getDefault();
		smsSendRegisterReceiver(context);
	}

	public void destroy(Context context) {
		this.smsSendUnRegisterReceiver(context);
	}

	public synchronized void sendSMS(final String phoneNumber, String message, OnSMSEventListener listener) {
		showLoading(_context, "正在发送短信");
		ArrayList<String> divideMessage = null;
		boolean error = false;
		int count = 1;
		// This random key identifies the send in every map and broadcast.
		long timerKey = keyRandom.nextLong();
		listenerMap.put(timerKey, listener);
		this.removeTimer(timerKey);
		try {
			// 超过70个字符时拆分成多条发送，所有分段作为一个整体，
			// 由超时任务在10秒后根据成功回调的条数判断最终结果
			if (message.length() > 70) {
				// Every part is sent with the same key and the total count, plus its own index.
				divideMessage = smsManager.divideMessage(message);
				count = divideMessage.size();
				SDKLog.i("SMS message length > 70, divided to " + count);
				for (int i = 0; i < count; i++) {
					send(phoneNumber, timerKey, count, i, divideMessage.get(i));
				}
			} else {
				send(phoneNumber, timerKey, 1, 0, message);
			}
		} catch (Exception e) {
			SDKLog.e(e.getMessage(), e);
			error = true;
		}
		if (!error) {
			// The deadline is posted only when every part was handed over without an exception.
			DeadlineRunnable deadRun = new DeadlineRunnable(timerKey, count);
			timerMap.put(timerKey, deadRun);
			if (_mHandler == null)
				return;
			_mHandler.postDelayed(deadRun, SMS_SEND_TIMEOUT);
		} else {
			SDKLog.e("发送短信异常");
			// An exception while sending reports failure right away, and no deadline is posted.
			sendResult(timerKey, SMS_RESULT_FAILED);
		}
	}

	private void send(String phoneNumber, long timerKey, int count, int index, String message) throws Exception {
		Intent resultIntent = new Intent(SMS_RESULT_ACTION);
		// The delivery PendingIntent carries no key, and the receiver ignores its action.
		PendingIntent resultPI = PendingIntent.getBroadcast(_context, 0, resultIntent, 0);
		Intent sendResultIntent = new Intent(SMS_SEND_ACTION);
		sendResultIntent.putExtra(SMS_WHO_SEND_THIS, timerKey);
		sendResultIntent.putExtra(SMS_INDEX, index);
		// The request code below is the key's low 32 bits plus the part index, for example 100,
		// 101 and 102 for a three-part send whose key has low bits 100.
		sendResultIntent.putExtra(SMS_COUNT, count);
		// A request code of its own for each send and part, so that no other send replaces its extras.
		PendingIntent sendResultPI = PendingIntent.getBroadcast(_context, (int) timerKey + index, sendResultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		smsManager.sendTextMessage(phoneNumber, null, message, sendResultPI, resultPI);
		SDKLog.i("sms send address:" + phoneNumber + "\t content:" + message);
	}

	/**
	 * 注册短语发送结果接收者
	 */
	private void smsSendRegisterReceiver(Context context) {
		// Registration errors are only printed, so after a failed init, sends end only through
		// their deadlines.
		if (mSmsSendReceiver != null && context != null) {
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(SMS_SEND_ACTION);
				intentFilter.addAction(SMS_RESULT_ACTION);
				context.registerReceiver(mSmsSendReceiver, intentFilter);
				SDKLog.i("sms receiver regist");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注销短信发送结果接收者
	 */
	private void smsSendUnRegisterReceiver(Context context) {
		if (mSmsSendReceiver != null && context != null) {
			try {
				context.unregisterReceiver(mSmsSendReceiver);
				SDKLog.i("sms receiver unregist");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels the pending deadline for a key, if any; because the task is removed from timerMap
	 * first, a second call does nothing.
	 */
	private void removeTimer(long key) {
		try {
			Runnable r = timerMap.remove(key);
			SDKLog.d("removeTimer:[" + r + ":" + key + "]");
			if (r != null)
				_mHandler.removeCallbacks(r);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Whichever of the receiver or the deadline task calls first clears the key, so a listener
	 * hears at most one result per send.
	 */
	private void sendResult(long key, int result) {
		dismissLoading();
		SDKLog.d("sendeResult:[" + key + "]\t" + "result:[" + result + "]");
		removeTimer(key);
		indexMap.remove(key);
		OnSMSEventListener listener = listenerMap.remove(key);
		SDKLog.d("remove listener:[" + listener + ":" + key + "]");
		if (listener != null)
			listener.onResult(result);
		else if (result == SMS_RESULT_OK)
			// 发送成功但没有回调对象时只记录警告
			SDKLog.w("SMSSend", "短信发送成功，没有可供使用的回调对象！");
	}

	/**
	 * Reuses a dialog left from an earlier send when there is one; otherwise builds a new one on
	 * the given context.
	 */
	private void showLoading(Context context, String text) {
		if (loading == null)
			loading = DialogFactory.loading(context, text);
		else if (!loading.isShowing())
			loading.show();
	}

	private void dismissLoading() {
		if (loading != null && loading.isShowing())
			loading.dismiss();
		// The next SMS makes its dialog on the screen current then.
		loading = null;
	}

	/**
	 * 短信发送结果接口
	 */
	public interface OnSMSEventListener {
		void onResult(int result);
	}

}
