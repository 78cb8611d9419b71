/*
 * Declares the callback contracts the SDK uses to report results back to the game. There is a
 * generic three-argument call, plus nested listener interfaces that each pair a callback shape
 * with the codes it may receive. Most nested types extend Base, which passes only a code, or
 * Base1, which adds a message. Cpp and Successful report a boolean, and Sns returns an int. Code
 * values overlap across interfaces (0 is success and -1 is cancel in several), so a code only has
 * meaning together with the interface that delivered it.
 */
package com.alritra.gamesdk.api;

import java.io.Serializable;

/**
 * Generic result callback: code is compared against the three constants below, and data carries a
 * payload whose type is fixed per use by T.
 */
public interface SDKCallBack<T> {

    int CODE_SUCCESS = 0;

    int CODE_FAILED = 1;

    int CODE_CANCEL = -1;

    /**
     * 调用SDK过程中返回结果的回调
     */
    void call(int code, T data, String msg);

    /**
     * Login reuses 0, 1 and -1 from the outer constants and adds connection failure, single-player
     * and logout values; SDKCallBacks maps these again through LoginManager before game listeners
     * see them.
     */
    public interface Login extends Base1 {
        public static final int LOGIN_CODE_SUCCESS = 0;
        public static final int LOGIN_CODE_FAILED = 1;// 登录失败
        public static final int LOGIN_CODE_CANCEL = -1;// 登录取消
        public static final int LOGIN_CODE_CONNECT_FAILED = -2;// 连接服务器失败
        public static final int LOGIN_CODE_LOGOUT = 3; // 登出
        public static final int LOGIN_CODE_LOGOUT_FAILED = 4;// 登出失败
        public static final int LOGIN_CODE_SINGLE = 2;// 单机登陆
    }

    public interface UserAction extends Base {
        public static final int USER_ACTION_CODE_EXIT = 0;// 退出
        public static final int USER_ACTION_CODE_SERVICE = 1;// 客服中心
        public static final int USER_ACTION_CODE_THIRD_IN = 2;// 进入第三方平台
        public static final int USER_ACTION_CODE_THIRD_OUT = 3;// 离开第三方平台
        public static final int USER_ACTION_CODE_BIND_MOBILE = 4; // 绑定手机返回结果
        public static final int USER_ACTION_CODE_CLOSE_MUSIC = 5; // 关闭背景音乐
    }

    public interface Exit extends Base {
        public static final int EXIT_CODE_DONE = 0; // cp可以进行退出请求
        public static final int EXIT_CODE_CANCEL = -1; // 退出已取消
        public static final int EXIT_CODE_ALRITRA = 1; // 拉起了退出界面
    }

    /**
     * The only listener that is also Serializable; SDKCallBacks holds a single instance of it, set
     * through setPayCallback, which rejects null.
     */
    public interface Pay extends Base1, Serializable {
        public static final int PAY_CODE_SUCCESS = 0;
        public static final int PAY_CODE_FAILED = 1;// 支付失败
        public static final int PAY_CODE_CANCEL = -1;// 支付取消
        public static final int PAY_CODE_TIMEOUT = -2;
        public static final int PAY_CODE_INIT = 2;// 初始化失败
        public static final int PAY_CODE_NEED_LOGIN = 3; // 支付过程中需要登录
    }

    public interface Extend extends Base1 {
        public static final int EXTEND_CODE_SUCCESS = 0;
        public static final int EXTEND_CODE_FAILED = 1;// 调用失败
    }

    public interface UserInfo extends Base1 {
        public static final int USERINFO_CODE_SUCCESS = 0;
        public static final int USERINFO_CODE_FAILED = 1;// 调用失败
    }

    public interface Base {
        public void callback(int code);
    }

    public interface Base1 {
        public void callback(int code, String msg);
    }

    public interface Weixin extends Base {
        public static final int WEIXIN_CODE_COMM = -1;// 一般错误
        public static final int WEIXIN_CODE_OK = 0;// 请求成功
        public static final int WEIXIN_CODE_USER_CANCEL = -2;// 用户取消
        public static final int WEIXIN_CODE_SENT_FAILED = -3;// 发送失败
        public static final int WEIXIN_CODE_AUTH_DENIED = -4;// 授权被拒绝
        public static final int WEIXIN_CODE_UNSUPPORT = -5;// 不支持错误

    }

    public interface Cpp {
        public void result(boolean isOk);
    }

    public interface Successful {
        public void result(boolean isSuccessful);
    }

    public interface Sns {
        int SNS_CODE_SUCCESS = 0;
        int SNS_CODE_FAILED = 1;
        int SNS_CODE_CANCEL = -1;

        /**
         * Unlike the other listeners, Sns callbacks return a value. These two constants, 17 and
         * 18, are the return values that say whether to stop or carry on, and are distinct from
         * the SNS_CODE values passed in.
         */
        int RESULT_CODE_CONTINUE = 18; // 继续执行
        int RESULT_CODE_STOP = 17; // 中断执行

        int callback(int code, String msg);
    }

}
