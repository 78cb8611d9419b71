/*
 * Game-facing calls for profile data, picture upload, friends, ranking, reporting and invites.
 * Most methods only pack their arguments and the caller's SDKCallBack.UserInfo into a
 * GameUtilModel object, then publish it on an EventBus event for a subscriber to perform. Because
 * EventBus drops a non-replayed event that has no observer, such a call has no effect unless
 * something subscribes to its event. Friend and rank calls go through sendFriendMsg, which adds
 * session fields from SDKWrapper and publishes a NETWORK request on NET_SEND_PARAM. reportUser
 * instead sends a signed request directly with Util.sendMsg.
 */
package com.alritra.gamesdk.gameutil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;
import com.alritra.gamesdk.gameutil.friend.ContactInfo;
import com.alritra.gamesdk.gameutil.friend.ContactProvider;
import com.alritra.gamesdk.gameutil.model.FriendResult;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.util.AlriTraLocation;
import com.alritra.gamesdk.util.MD5Util;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtil {

	private static GameUtil gameUtil;

	/**
	 * Lazily created singleton with no state of its own.
	 */
	public static GameUtil getIns() {
		if (gameUtil == null) {
			gameUtil = new GameUtil();
		}

		return gameUtil;
	}

	/**
	 * 上传预设头像
	 * 
	 * @param path
	 *            头像地址
	 * @param uploadCallBack
	 *            返回信息
	 */
	public void upLoadPreHead(String path, SDKCallBack.UserInfo uploadCallBack) {
		GameUtilModel.PIC pic = new GameUtilModel.PIC();
		// A preset head goes in headURL, while the local and life uploads use headPath. A
		// subscriber tells the three apart only by event name.
		pic.headURL = path;
		pic.uploadCallBack = uploadCallBack;
		EventBus.publish(EventConsts.NET_POST_PREHEAD, pic);
	}

	public void upLoadNativeHead(String path, SDKCallBack.UserInfo uploadCallBack) {
		GameUtilModel.PIC pic = new GameUtilModel.PIC();
		pic.headPath = path;
		pic.uploadCallBack = uploadCallBack;
		EventBus.publish(EventConsts.NET_POST_NATIVE_HEAD, pic);
	}

	public void upLoadLifePic(String lifemsg,SDKCallBack.UserInfo uploadCallBack) {
		GameUtilModel.PIC pic = new GameUtilModel.PIC();
		pic.headPath = lifemsg;
		pic.uploadCallBack = uploadCallBack;
		EventBus.publish(EventConsts.NET_POST_LIFE_PIC, pic);
	}

	/**
	 * 显示服务页面
	 * 
	 * @param url
	 *            页面地址
	 * @param callback
	 */
	
	public void showService(String url, SDKCallBack.UserInfo callback) {
		GameUtilModel.SERVICE service = new GameUtilModel.SERVICE();
		service.url = url;
		service.callback = callback;

		EventBus.publish(EventConsts.VIEW_SHOW_SERVICE, service);
	}

	public void setUserInfo(String username, String truename, String address, String idcardno, String phoneNumber, String sex,String platform, SDKCallBack.UserInfo callback) {
		GameUtilModel.USERINFO userinfo = new GameUtilModel.USERINFO();
		userinfo.platform = platform;
		userinfo.name = username;
		userinfo.trueName = truename;
		userinfo.address = address;
		userinfo.idcardno = idcardno;
		userinfo.phoneNumber = phoneNumber;
		userinfo.sex = sex;
		userinfo.callback = callback;

		// Only an exact, case-sensitive "weixin" selects the Weixin event. Null and every other
		// platform go to NET_SET_USERINFO.
		if (platform != null && "weixin".equals(platform)) {
			EventBus.publish(EventConsts.NET_SET_USERINFO_WEIXIN, userinfo);
		} else {
			EventBus.publish(EventConsts.NET_SET_USERINFO, userinfo);
		}

	}

	public void getUserInfo(SDKCallBack.UserInfo callback) {
		// The callback itself is the event value. GameUtilCallBack stores it and answers it when
		// NET_GET_USERINFO_BACK arrives.
		EventBus.publish(EventConsts.NET_GET_USERINFO, callback);
	}
	
	/**
	 * 添加好友
	 * 
	 * @param uid
	 * @param callback
	 *            result.code 为 0 表示成功，非 0 表示失败
	 */
	public void addFriend(final String uid, final SDKCallBack.UserInfo callback) {
		// Builds the same request and result mapping as sendFriendMsg("addFriend", ...) with
		// friend_uid in the bundle, written out inline.
		GameUtilModel.NETWORK nt = new GameUtilModel.NETWORK();
		Bundle bundle = new Bundle();
		bundle.putString("authorCode", SDKWrapper.getInstance().getAuthCode());
		bundle.putString("userId", SDKWrapper.getInstance().getUid());
		bundle.putString("clientId", SDKWrapper.getInstance().getClientId());
		bundle.putString("appId", SDKWrapper.getInstance().getAppId());
		bundle.putString("friend_uid", uid);

		nt.sendParams = bundle;
		nt.url = SDKWrapper.getInstance().getServer() + "/open/v3/friend/addFriend";
		nt.callback = new SDKCallBack.Login() {

			@Override
			public void callback(int code, String info) {
				// The transport's code is ignored. The result is 0 only when the reply parses and
				// result.code is 0. Otherwise it is 1, and the raw reply is passed on either way.
				FriendResult result = Util.fromJson(info, FriendResult.class);
				if (result != null && result.getResult() != null) {
					if (result.getResult().getCode() == 0) {
						callback.callback(0, info);
					} else {

						callback.callback(1, info);
					}
				} else {
					callback.callback(1, info);
				}
			}
		};
		EventBus.publish(EventConsts.NET_SEND_PARAM, nt);
	}

	/**
	 * 删除好友
	 * 
	 * @param uid
	 * @param callback
	 *            result.code 为 0 表示成功，非 0 表示失败
	 */
	public void deleteFriend(final String uid, final SDKCallBack.UserInfo callback) {
		// Same shape as addFriend, aimed at the delFriend path.
		GameUtilModel.NETWORK nt = new GameUtilModel.NETWORK();
		Bundle bundle = new Bundle();
		bundle.putString("authorCode", SDKWrapper.getInstance().getAuthCode());
		bundle.putString("userId", SDKWrapper.getInstance().getUid());
		bundle.putString("clientId", SDKWrapper.getInstance().getClientId());
		bundle.putString("appId", SDKWrapper.getInstance().getAppId());
		bundle.putString("friend_uid", uid);

		nt.sendParams = bundle;
		nt.url = SDKWrapper.getInstance().getServer() + "/open/v3/friend/delFriend";
		nt.callback = new SDKCallBack.Login() {

			@Override
			public void callback(int code, String info) {
				FriendResult result = Util.fromJson(info, FriendResult.class);
				if (result != null && result.getResult() != null) {
					if (result.getResult().getCode() == 0) {
						callback.callback(0, info);
					} else {

						callback.callback(1, info);
					}
				} else {
					callback.callback(1, info);
				}
			}
		};
		EventBus.publish(EventConsts.NET_SEND_PARAM, nt);
	}

	/***
	 * 
	 * @param uid
	 *            好友 ID
	 * @param isAgree
	 *            是否同意
	 * @param callback
	 *            result.code 为 0 表示成功，非 0 表示失败
	 */
	public void confirmFriendRequest(final String uid, int isAgree, final SDKCallBack.UserInfo callback) {
		GameUtilModel.NETWORK nt = new GameUtilModel.NETWORK();
		Bundle bundle = new Bundle();
		bundle.putString("authorCode", SDKWrapper.getInstance().getAuthCode());
		bundle.putString("userId", SDKWrapper.getInstance().getUid());
		bundle.putString("clientId", SDKWrapper.getInstance().getClientId());
		bundle.putString("appId", SDKWrapper.getInstance().getAppId());
		bundle.putString("friend_uid", uid);
		// isAgree is sent as its decimal text, for example 1 becomes "1".
		bundle.putString("is_agree", isAgree + "");

		nt.sendParams = bundle;
		nt.url = SDKWrapper.getInstance().getServer() + "/open/v3/friend/confirmFriend";
		nt.callback = new SDKCallBack.Login() {

			@Override
			public void callback(int code, String info) {
				FriendResult result = Util.fromJson(info, FriendResult.class);
				if (result != null && result.getResult() != null) {
					if (result.getResult().getCode() == 0) {
						callback.callback(0, info);
					} else {

						callback.callback(1, info);
					}
				} else {
					callback.callback(1, info);
				}
			}
		};
		EventBus.publish(EventConsts.NET_SEND_PARAM, nt);
	}

	/***
	 * 获取好友列表
	 */
	public void getFriendList(final SDKCallBack.UserInfo callback) {
		sendFriendMsg("friendList", new Bundle(), callback);
	}

	/**
	 * 举报用户，结果以 {"result":{"code","info","reportuserid"}} 的形式回调
	 */
	public void reportUser(final String uid, String type, final SDKCallBack.UserInfo callback) {
		// The sign is the MD5 of userid, accused_userid, clientid, gameid and type, in that fixed
		// order and between the fixed markers. The bundle below must therefore carry exactly the
		// values that were signed.
		String sign = MD5Util.MD5(String.format("reports.example-api-userid=%saccused_userid=%sclientid=%sgameid=%stype=%s-reports.example-api",
				SDKWrapper.getInstance().getUid(), uid, SDKWrapper.getInstance().getClientId(),
				SDKWrapper.getInstance().getAppId(), type));
		Bundle bundle = new Bundle();
		bundle.putString("act", "api.reportUser");
		bundle.putString("userid", SDKWrapper.getInstance().getUid());
		bundle.putString("clientid", SDKWrapper.getInstance().getClientId());
		bundle.putString("gameid", SDKWrapper.getInstance().getAppId());
		bundle.putString("accused_userid", uid);
		bundle.putString("type", type);
		bundle.putString("sign", sign);
		// An empty "alritra_report_url" setting means the SDK server.
		String reportUrl = SDKWrapper.getInstance().getStringData("alritra_report_url");
		Util.sendMsg(TextUtils.isEmpty(reportUrl) ? SDKWrapper.getInstance().getServer() : reportUrl, bundle, false, new Util.RequestListener() {

			@Override
			public void onComplete(String url, String response) {
				try {
					// Rewraps the reply. For uid "42", {"retcode":0,"retmsg":"ok"} gives
					// callback(0, {"result":{"code":0,"info":"ok","reportuserid":"42"}}). A
					// missing retcode reads as 0.
					JSONObject json = new JSONObject(response);
					int retcode = json.optInt("retcode");
					String retmsg = json.optString("retmsg");
					JSONObject resultJson = new JSONObject();
					JSONObject info = new JSONObject();
					info.put("code", retcode);
					info.put("info", retmsg);
					info.put("reportuserid", uid);
					resultJson.put("result", info);
					callback.callback(retcode, resultJson.toString());
				} catch (JSONException e) {
					// A reply that is not JSON, like the failures below, gives -1.
					e.printStackTrace();
					callback.callback(-1, response);
				}
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				// Transport failures all report -1 with the same fixed message.
				callback.callback(-1, "网络请求异常!");
			}

			@Override
			public void onIOException(IOException e) {
				callback.callback(-1, "网络请求异常!");
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				callback.callback(-1, "网络请求异常!");
			}
		}, null);
	}

	public void inviteFriend() {

	}

	/**
	 * Friends among the phone contacts: the contacts' numbers go to the server.
	 */
	public void getFriendListContact(final SDKCallBack.UserInfo callback) {
		// Numbers are comma-joined, for example three contacts give "a,b,c". With no contacts an
		// empty "phones" value is still sent. A failure while reading reports 1 and sends nothing.
		StringBuilder phones = new StringBuilder();
		try {
			for (ContactInfo contact : ContactProvider.getContactInfos(SDKWrapper.getInstance().getContext())) {
				phones.append(phones.length() > 0 ? "," : "").append(contact.getPhoneNum());
			}
		} catch (Exception e) {
			SDKLog.e("read contacts failed", e);
			callback.callback(1, "读取通讯录失败");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("phones", phones.toString());
		sendFriendMsg("friendContact", bundle, callback);
	}

	/**
	 * Players nearby: the location is read first, then sent to the server.
	 */
	public void getFriendListNearby(final SDKCallBack.UserInfo callback) {
		AlriTraLocation.getLocation(new SDKCallBack.Base1() {

			@Override
			public void callback(int code, String info) {
				// Without a location the failure text is handed on.
				try {
					if (code == 0) {
						JSONObject location = new JSONObject(info);
						Bundle bundle = new Bundle();
						// getString throws when either key is absent, which lands in the catch and
						// reports 1 with the original info.
						bundle.putString("latitude", location.getString("latitude"));
						bundle.putString("longitude", location.getString("longitude"));
						sendFriendMsg("friendNearby", bundle, callback);
						return;
					}
				} catch (JSONException e) {
					SDKLog.e("bad location " + info, e);
				}
				callback.callback(1, info);
			}
		});
	}

	/***
	 * 申请列表
	 */
	public void getFriendRequestList(final SDKCallBack.UserInfo callback) {
		sendFriendMsg("friendRequestList", new Bundle(), callback);
	}

	/**
	 * type, start and end are passed to the "rank" call unchanged.
	 */
	public void getRank(String type, String start, String end, final SDKCallBack.UserInfo callback) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("start", start);
		bundle.putString("end", end);
		sendFriendMsg("rank", bundle, callback);
	}

	/**
	 * Invites contacts: opens the SMS editor with the invitation text.
	 */
	public void inviteContact(final SDKCallBack.UserInfo callback) {
		Context context = SDKWrapper.getInstance().getContext();
		// "smsto:" has no recipient, so the user picks the recipients. NEW_TASK allows starting
		// from a non-Activity context.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", ResourceUtil.getString(context, "sdk_invite_contact"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			// 0 means only that the SMS editor was opened, not that a message was sent.
			callback.callback(0, "");
		} catch (ActivityNotFoundException e) {
			callback.callback(1, "无法打开短信");
		}
	}

	/**
	 * Sends a friend call with the session fields added to params; result.code 0 gives
	 * callback(0, info), any other reply callback(1, info).
	 */
	private void sendFriendMsg(String name, Bundle params, final SDKCallBack.UserInfo callback) {
		// Writes into the caller's Bundle and overwrites any keys of the same names.
		params.putString("authorCode", SDKWrapper.getInstance().getAuthCode());
		params.putString("userId", SDKWrapper.getInstance().getUid());
		params.putString("clientId", SDKWrapper.getInstance().getClientId());
		params.putString("appId", SDKWrapper.getInstance().getAppId());
		GameUtilModel.NETWORK nt = new GameUtilModel.NETWORK();
		nt.sendParams = params;
		// For example, name "rank" gives the server address followed by "/open/v3/friend/rank".
		nt.url = SDKWrapper.getInstance().getServer() + "/open/v3/friend/" + name;
		nt.callback = new SDKCallBack.Login() {

			@Override
			public void callback(int code, String info) {
				FriendResult result = Util.fromJson(info, FriendResult.class);
				boolean ok = result != null && result.getResult() != null && result.getResult().getCode() == 0;
				callback.callback(ok ? 0 : 1, info);
			}
		};
		EventBus.publish(EventConsts.NET_SEND_PARAM, nt);
	}

	public void reportLBS(final SDKCallBack.UserInfo callback) {

	}

	public void reportRealLog(String key, Bundle params) {

	}

	public void setPassword(final SDKCallBack.UserInfo callback) {

	}

	public void showCSWithParent(final SDKCallBack.UserInfo callback) {

	}

}
