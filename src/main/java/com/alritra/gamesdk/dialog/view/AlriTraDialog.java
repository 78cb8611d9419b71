package com.alritra.gamesdk.dialog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.util.ResourceUtil;

/**
 * Base of the SDK dialogs: the layout and views are looked up by name, and they are made and
 * bound on the first show, after the subclass has set its fields and listener.
 */
public abstract class AlriTraDialog extends Dialog implements View.OnClickListener {

    /**
     * style is a theme resource, e.g. DialogFactory.STYLE.
     */
    public AlriTraDialog(Context context, int style) {
        super(context, style);
    }

    protected abstract View getContentView();

    protected abstract void bindView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window takes no feature requests once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentView());
        // Runs after setContentView, so the name lookups in bindView find the inflated views.
        bindView();
    }

    protected int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(getContext(), name);
    }

    protected int getId(String name) {
        return ResourceUtil.getId(getContext(), name);
    }

    /**
     * Looks a view up by resource name; callers check for null, since a layout may lack the view.
     */
    protected View findViewById(String name) {
        return findViewById(getId(name));
    }

    /**
     * Sizes in px; 0 (no such dimen) keeps the content size.
     */
    protected void setSize(int width, int height) {
        getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The view idName closes the dialog, telling the listener first.
     */
    protected void bindCloseBtn(final Dialog dialog, String idName, final SDKDialog listener) {
        // Without this view nothing is bound here.
        View close = findViewById(idName);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose();
                    }
                    // dismiss, not cancel, so a cancel listener does not call onClose a second
                    // time.
                    dialog.dismiss();
                }
            });
        }
    }

    protected void setClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
