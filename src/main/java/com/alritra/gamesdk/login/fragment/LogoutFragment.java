/*
 * Shows the signed-in account with its formatted phone number and id, and offers two actions. One
 * logs out through the SDK API and closes the hosting activity; the other opens password reset
 * prefilled with that account's phone. The account record arrives as a Serializable argument and
 * is read in onCreate.
 */
package com.alritra.gamesdk.login.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.fragment.AlriTraFragment;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.util.Util;

public class LogoutFragment extends AlriTraFragment {

    private static final String LOGIN_DATA_MODEL = "login_data_model";
    private LocalLoginDataWrapper data;
    private TextView tipText;

    private TextView tipTextSub;
    private TextView logout;
    private TextView changePassword;

    /**
     * No arguments are set for a null record, leaving data null and the tip text at its layout
     * default.
     */
    public static LogoutFragment newInstance(LocalLoginDataWrapper data) {
        LogoutFragment fragment = new LogoutFragment();
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(LOGIN_DATA_MODEL, data);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(LOGIN_DATA_MODEL)) {
                data = (LocalLoginDataWrapper) args.getSerializable(LOGIN_DATA_MODEL);
            }
        }
    }

    @Override
    protected void initView(View rootView) {
        tipText = (TextView) findViewById("tip_text");
        tipTextSub = (TextView) findViewById("tip_text_sub");
        logout = (TextView) findViewById("logout");
        changePassword = (TextView) findViewById("change_password");

        if (data != null) {
            // The format string takes two arguments in order: the formatted phone, then the id.
            tipText.setText(String.format(this.getString("sdk_logout_tip01"), Util.formatPhoneNumber(data.getPhone()), data.getId()));
        }

        setOnClickListener(logout);
        setOnClickListener(changePassword);

        // Only the logout link is underlined; the change password view keeps its layout text.
        drawUnderLine(logout, this.getString("sdk_logout"));
    }

    private void drawUnderLine(TextView textView, String content) {
        SpannableString msp = new SpannableString(content);
        msp.setSpan(new UnderlineSpan(), 0, msp.length(), 0);
        textView.setText(msp);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("fragment_logout");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("logout")) {
            SDKAPI.getIns().logout();
            // Logout is requested before the activity is finished, so the screen closes right
            // after the SDK call returns.
            this.getActivity().finish();
        } else if (v.getId() == getId("change_password")) {
            ViewEventData.LoginClick data = null;
            // The reset screen receives a LoginClick carrying only the phone as account, or null
            // when there is no record or its phone is empty.
            if (LogoutFragment.this.data != null && !TextUtils.isEmpty(LogoutFragment.this.data.getPhone())) {
                data = new ViewEventData.LoginClick();
                data.account = LogoutFragment.this.data.getPhone();
            }
            AlriTraResetPwdAct.start(this.getActivity(), data);
        }
    }

}
