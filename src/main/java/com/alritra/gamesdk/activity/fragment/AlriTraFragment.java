package com.alritra.gamesdk.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * Base of the SDK's fragments: the layout, views and strings are looked up by name, and what
 * getDataNeedSave returns is put into the saved instance state.
 */
public abstract class AlriTraFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    public abstract int getContentLayoutId();

    protected abstract void initView(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        rootView = inflater.inflate(getContentLayoutId(), container, false);
        // initView runs before the view is returned, so findViewById(String) works inside it.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These entries are added after super's, so a key with the same name overwrites super's
        // value.
        outState.putAll(getDataNeedSave());
    }

    /**
     * The values to keep across recreation; subclasses add theirs to this new Bundle.
     */
    public Bundle getDataNeedSave() {
        return new Bundle();
    }

    public View findViewById(String idName) {
        // Null before onCreateView has run.
        return rootView == null ? null : rootView.findViewById(getId(idName));
    }

    public int getId(String idName) {
        // Needs an attached fragment, since getActivity() is null otherwise.
        return ResourceUtil.getId(getActivity(), idName);
    }

    public int getLayoutId(String layoutName) {
        return ResourceUtil.getLayoutId(getActivity(), layoutName);
    }

    public String getString(String name) {
        return ResourceUtil.getString(getActivity(), name);
    }

    /**
     * Sends the view's clicks to onClick.
     */
    protected void setOnClickListener(View v) {
        v.setOnClickListener(this);
    }
}
