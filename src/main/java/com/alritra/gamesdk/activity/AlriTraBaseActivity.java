package com.alritra.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.ResourceUtil;

/**
 * Base of the SDK's activities: the layout, views and strings are looked up by name, the
 * activity is kept in ActivityStack while it exists, and while it is in front it is recorded as
 * the SDK's top activity, which SDKAPI.recoverState reopens when the game's activity restarts.
 */
public abstract class AlriTraBaseActivity extends Activity {

    /**
     * Starts intent from ctx, in a new task when ctx is not an Activity.
     */
    protected static void startFrom(Context ctx, Intent intent) {
        // Starting an activity from an Application or Service context needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity starts it in its own task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * A TextWatcher that only hears of the text after each change.
     */
    protected abstract static class AfterTextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added first, so finishAll can close this activity from here on.
        ActivityStack.getInstance().add(this);
        setContentView(getContentLayoutId());
        // Runs after setContentView, so the views can be found by name. init gets the saved state
        // last.
        setupComponent();
        init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle extras = getIntent().getExtras();
        // Recorded on every resume with a Bundle that is never null, so recoverState can rebuild
        // the intent.
        SDKWrapper.getInstance().setTopAct(getClass().getName(), extras == null ? new Bundle() : extras);
    }

    /**
     * Closed on purpose, so nothing is to be reopened.
     */
    @Override
    public void finish() {
        // Cleared before finishing. An activity destroyed without finish() keeps its record and
        // can be reopened.
        SDKWrapper.getInstance().setTopAct(null, null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The subclass frees its views before the activity leaves the stack and before
        // super.onDestroy.
        freeComponent();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    public abstract int getContentLayoutId();

    protected abstract void setupComponent();

    protected abstract void init(Bundle savedInstanceState);

    protected abstract void freeComponent();

    public View findViewById(String idName) {
        return findViewById(getId(idName));
    }

    public int getLayoutId(String layoutName) {
        return ResourceUtil.getLayoutId(this, layoutName);
    }

    public int getId(String idName) {
        return ResourceUtil.getId(this, idName);
    }

    /**
     * Overloads Activity.getString(int) with a lookup by resource name.
     */
    public String getString(String name) {
        return ResourceUtil.getString(this, name);
    }
}
