/*
 * Pairs request events with their reply events for the profile and picture calls. Handlers on
 * NET_SET_USERINFO, the three picture uploads and NET_GET_USERINFO store the caller's callback in
 * a field. The matching _BACK handler then answers that callback with 0 or 1, decided from the
 * reply text. Only one callback of each kind is held, so a second request before the reply
 * replaces the first. getIns must have run before a request is published, because subjects created
 * as PublishSubject do not replay earlier events.
 */
package com.alritra.gamesdk.gameutil;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.util.SDKLog;

public class GameUtilCallBack {

	private static GameUtilCallBack ins=null;

	private SDKCallBack.UserInfo setUserInfoCallback=null;
	/**
	 * Static, and shared by all three upload events, so the latest upload of any kind owns the
	 * reply.
	 */
	private static SDKCallBack.UserInfo upLoadPicCallBack=null;
	private SDKCallBack.UserInfo getUserInfoCallback = null;
	private SDKCallBack.Weixin weixinShareCallback=null;
	public static GameUtilCallBack getIns(){
		if (ins==null) {
			ins=new GameUtilCallBack();
			ins.init();
		}

		return ins;
	}

	/**
	 * 初始化监听
	 */
	@SuppressWarnings("unchecked")
	private void init(){
		EventBus.subscribe(EventConsts.NET_SET_USERINFO, new EventHandler() {
			@Override
			public void call(Object t) {
				// Unchecked cast: the event value is expected to be a GameUtilModel.USERINFO.
				setUserInfoCallback=((GameUtilModel.USERINFO)t).callback;
			}
		});

		EventBus.subscribe(EventConsts.NET_SET_USERINFO_BACK,new EventHandler<String>() {
			@Override
			public void call(String deviceInfo) {

				if (setUserInfoCallback != null) {
					// Any reply containing "error" is reported as 1; otherwise it is reported as
					// 0.
					if (deviceInfo.contains("error")) {
						setUserInfoCallback.callback(1, deviceInfo);
					} else {
						setUserInfoCallback.callback(0, deviceInfo);
					}
				}
			}
		});


		EventBus.subscribe(EventConsts.NET_POST_PREHEAD, new EventHandler<GameUtilModel.PIC>() {
			@Override
			public void call(GameUtilModel.PIC glpic) {
				upLoadPicCallBack = glpic.uploadCallBack;
			}
		});
		EventBus.subscribe(EventConsts.NET_POST_NATIVE_HEAD, new EventHandler<GameUtilModel.PIC>() {
			@Override
			public void call(GameUtilModel.PIC glpic) {
				upLoadPicCallBack = glpic.uploadCallBack;
			}
		});
		EventBus.subscribe(EventConsts.NET_POST_LIFE_PIC, new EventHandler<GameUtilModel.PIC>() {
			@Override
			public void call(GameUtilModel.PIC glpic) {
				upLoadPicCallBack = glpic.uploadCallBack;
			}
		});

		EventBus.subscribe(EventConsts.NET_POST_PIC_BACK,new EventHandler<String>() {
			@Override
			public void call(String setPicBack) {
				SDKLog.d("post pic msg back====>" + setPicBack);
				// A reply containing "error" or "exception" anywhere reports 1. Any other reply
				// reports 0.
				if (setPicBack.contains("error") || setPicBack
						.contains("exception")) {
					upLoadPicCallBack.callback(1, setPicBack);
				} else {
					upLoadPicCallBack.callback(0, setPicBack);
				}
			}
		});

		EventBus.subscribe(EventConsts.NET_GET_USERINFO, new EventHandler() {
			@Override
			public void call(Object t) {
				// Unchecked cast: the event value is expected to be the SDKCallBack.UserInfo
				// itself.
				getUserInfoCallback = (SDKCallBack.UserInfo) t;
			}
		});


		EventBus.subscribe(EventConsts.NET_GET_USERINFO_BACK,new EventHandler<String>() {
			@Override
			public void call(String deviceInfo) {
				if (getUserInfoCallback != null) {
					// As for setting: a reply containing "error" is reported as 1, otherwise 0.
					getUserInfoCallback.callback(deviceInfo.contains("error") ? 1 : 0, deviceInfo);
				}
			}
		});
	}
}
