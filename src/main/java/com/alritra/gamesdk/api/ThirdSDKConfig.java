/*
 * Supplies a ThirdSDK for any given name. getThirdSDKByName returns an anonymous implementation
 * that reports switch-account, login and activity-result support as true. It forwards login to
 * SDKAPI, and account switching and extension commands to AlriTra.
 */
package com.alritra.gamesdk.api;

import android.content.Intent;

import com.alritra.gamecenter.android.thirdSDK.ThirdSDK;

public class ThirdSDKConfig {

	public static interface ForeachSDKSObserver {
		public void onEachSDK(ThirdSDK SDK);
	}

	public static void foreachThirdSDK(ForeachSDKSObserver callback) {
	}

	public static void init(TYLoginListener listener) {
	}
	/**
	 * Each call builds a new instance; sdkName is used only by switchLogin, so every other method
	 * behaves the same whatever name is passed.
	 */
	public static ThirdSDK getThirdSDKByName(final String sdkName) {
		return new ThirdSDK() {

			@Override
			public boolean isSwitchAccount() {
				return true;
			}

			@Override
			public boolean isLogin() {
				return true;
			}

			@Override
			public boolean isActivityResult() {
				return true;
			}

			@Override
			public void login(final TYLoginListener listener) {
				SDKAPI.getIns().login(new SDKCallBack.Login() {

					// Maps the SDK login result code onto the listener callbacks
					@Override
					public void callback(int resultCode, String resultMsg) {
						// Success and single-login codes both open the floating window before
						// notifying the listener; unrecognised codes reach no listener method.
						switch (resultCode) {
						case LOGIN_CODE_FAILED:
							listener.onFailure(resultCode, resultMsg);
							break;
						case LOGIN_CODE_SUCCESS:
							AlriTra.OpenFloatCrossWnd();
							listener.onSuccess(resultCode, resultMsg);
							break;
						case LOGIN_CODE_SINGLE:
							AlriTra.OpenFloatCrossWnd();
							listener.onExtend(resultCode, null);
							break;
						case LOGIN_CODE_CANCEL:
							listener.onBack();
							break;
						case LOGIN_CODE_LOGOUT:
							listener.onExtend(resultCode, null);
							break;
						default:
							break;
						}
					}

				});
			}

			@Override
			public void switchLogin(final TYLoginListener listener) {
				// The captured sdkName is passed along with the caller's listener.
				AlriTra.switchAccount(sdkName, listener);
			}

			@Override
			public void thirdActivityResult(int requestCode, int resultCode,
					Intent data) {

			}

			@Override
			public void extendInterface(String cmd,
					AlriTra.thirdExtendCallback callback) {
				AlriTra.thirdExtend(cmd, callback);
			}
		};
	}
}
