/*
 * A text button for requesting a verification code, which then counts down before it allows
 * another request. Each tap first goes through the Conditioner; in NOMAL it reports TYPE_SMS to
 * the CodeListener and in DELAYED it reports TYPE_VOICE, then it posts MSG_START_DELAY to a
 * handler on the main looper. The handler converts delay to whole seconds in delayLeft and
 * decrements it every second while the button shows DELAYING, then returns the button to NOMAL.
 * setState applies the text and enabled flag for each State; DELAYED is reached only through
 * setState, never through the countdown.
 */
package com.alritra.gamesdk.login.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.util.ResourceUtil;

import java.util.HashMap;

public class CodeButton extends TextView implements View.OnClickListener {

    private static final int MSG_START_DELAY = 1, MSG_DO_DELAY = 2, MSG_STOP_DELAY = 3, MSG_DISABLED = 4;
    private static final int SECOND = 1000;
    private static final int DELAY_DEFAULT = SECOND * 60;
    /**
     * Read only when a countdown starts; zero or a negative value falls back to 60 seconds.
     */
    private int delay = DELAY_DEFAULT;//单位是毫秒

    /**
     * Seconds left in the running countdown, shown through the DELAYING text.
     */
    private int delayLeft;//单位是秒

    private Conditioner conditioner;
    private CodeListener listener;

    private State state;
    /**
     * One display string per state, filled by initTexts.
     */
    private HashMap<State, String> texts = new HashMap<State, String>();


    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CodeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CodeButton(Context context) {
        this(context, null);
    }

    private void init(Context cxt) {

        // In edit mode no click listener or texts are set and state stays null.
        if (isInEditMode()) {
            return;
        }

        setOnClickListener(this);

        initTexts(cxt);

        setState(State.NOMAL);
    }

    private void initTexts(Context cxt) {
        texts.put(State.NOMAL, ResourceUtil.getString(cxt, "sdk_get_sms_code"));
        texts.put(State.DELAYING, ResourceUtil.getString(cxt, "sdk_code_delaying"));
        texts.put(State.DELAYED, ResourceUtil.getString(cxt, "sdk_code_delayed"));
        texts.put(State.DISABLED, ResourceUtil.getString(cxt, "sdk_code_disabled"));
    }

    /**
     * NOMAL removes every pending message, which cancels any running countdown. The other states
     * leave pending messages alone, so during a countdown the next tick switches back to DELAYING.
     */
    public void setState(State state) {
        this.state = state;

        switch (state) {
            case NOMAL:
                mHandler.removeMessages(MSG_START_DELAY);
                mHandler.removeMessages(MSG_DO_DELAY);
                mHandler.removeMessages(MSG_STOP_DELAY);
                mHandler.removeMessages(MSG_DISABLED);

                setEnabled(true);
                setText(texts.get(state));
                break;

            case DELAYING:
                setEnabled(false);
                // The DELAYING resource is a format string that receives delayLeft.
                setText(String.format(texts.get(state), delayLeft));
                break;

            case DELAYED:
                setText(texts.get(state));
                setEnabled(true);
                break;
            case DISABLED:
                setText(texts.get(state));
                setEnabled(false);
                break;
            default:
                break;
        }
    }

    /*
     * click监听，获取验证码点击时的操作：
     * 1.发送消息打开倒计时 2.监听点击事件的外部监听(通知发送获取验证码的请求)
     *
     */
    @Override
    public void onClick(View v) {
        // A Conditioner is required: a null one throws on every tap, whatever the state, and a
        // false result ignores the tap.
        if (conditioner == null) {
            throw new NullPointerException("set the Conditioner please");
        }
        if (!conditioner.condition()) {
            return;
        }

        switch (state) {
            case NOMAL:
                if (listener == null) {
                    throw new NullPointerException("set CodeButton listener please");
                }
                listener.onGetCode(CodeListener.TYPE_SMS);
                // Starting the countdown switches to DELAYING, so a second tap sends nothing.
                mHandler.sendEmptyMessage(MSG_START_DELAY);
                break;
            case DELAYING:
            case DISABLED:
                break;
            // A tap after setState(DELAYED) requests a voice code and starts a new countdown.
            case DELAYED:
                if (listener == null) {
                    throw new NullPointerException("set CodeButton listener please");
                }
                listener.onGetCode(CodeListener.TYPE_VOICE);
                mHandler.sendEmptyMessage(MSG_START_DELAY);

                break;

            default:
                break;
        }

    }

    /**
     * 设置延迟时间（毫秒）<br>
     * <b>设为0的时候为默认的60秒</b>
     *
     * @param delay 延迟时间（毫秒）
     */
    public void setDelay(int delay) {
        // Does not change a countdown already running; the new value applies at the next
        // MSG_START_DELAY.
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    public State getState() {
        return state;
    }

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }

    public void setConditioner(Conditioner conditioner) {
        this.conditioner = conditioner;
    }

    class CodeHandler extends Handler {

        public CodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_DELAY:// 开始倒计时
                    removeMessages(MSG_START_DELAY);
                    removeMessages(MSG_DO_DELAY);
                    // Integer division in seconds: 60000 gives 60, 0 falls back to 60, and 1500
                    // gives 1.
                    delayLeft = (delay > 0 ? delay : DELAY_DEFAULT) / SECOND;
                    sendEmptyMessageDelayed(MSG_DO_DELAY, SECOND);
                    setState(State.DELAYING);
                    break;
                case MSG_DO_DELAY:// 执行倒计时操作
                    // From 60, the tick that brings it to 0 comes about 60 seconds after the start
                    // and posts MSG_STOP_DELAY at once.
                    delayLeft--;
                    if (delayLeft <= 0) {
                        sendEmptyMessage(MSG_STOP_DELAY);
                    } else {
                        sendEmptyMessageDelayed(MSG_DO_DELAY, SECOND);
                        setState(State.DELAYING);
                    }
                    break;
                case MSG_STOP_DELAY:// 停止倒计时操作
                    removeMessages(MSG_START_DELAY);
                    removeMessages(MSG_DO_DELAY);
                    setState(State.NOMAL);
                    break;
                // Cancels the countdown messages and leaves the button disabled until setState is
                // called again.
                case MSG_DISABLED:// 设置为不可点击
                    removeMessages(MSG_START_DELAY);
                    removeMessages(MSG_DO_DELAY);
                    removeMessages(MSG_STOP_DELAY);
                    setState(State.DISABLED);
                    break;
                default:
                    break;
            }
        }
    }

    public enum State {
        NOMAL, DELAYING, DELAYED, DISABLED
    }

    /**
     * Field initialisers run before the constructor body, so the handler exists when init calls
     * setState.
     */
    private CodeHandler mHandler = new CodeHandler(Looper.getMainLooper());

    public interface CodeListener {
        /**
         * type is TYPE_SMS for a normal tap or TYPE_VOICE for a tap in DELAYED.
         */
        void onGetCode(int type/*0,1*/);

        int TYPE_SMS = 0;
        int TYPE_VOICE = 1;
    }

    /**
     * Checked on every tap before any state handling.
     */
    public interface Conditioner {
        boolean condition();
    }


}
