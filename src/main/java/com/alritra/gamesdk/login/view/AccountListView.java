/*
 * Shows locally stored accounts in a horizontal list, with left and right arrow panels that page
 * it one item at a time. init inflates the layout, sizes the list and binds an AccountAdapter.
 * setDataType reloads the list from LocalDataManager, and notifyDataSetChanged hands it to the
 * adapter and recomputes which arrows are visible. The adapter fills each row from a
 * LocalLoginDataWrapper and passes button taps, with the row position, to the AccountListener.
 * When isLogin is true, the row whose id equals the SDK's current uid is marked selected, and its
 * button takes its text from sdk_change_password or sdk_bind_acc instead of sdk_login.
 */
package com.alritra.gamesdk.login.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.AsyncImageLoader;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;

public class AccountListView extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so every instance shares one value: the width of one item, used as the scroll step
     * and loaded lazily by getScrollWidth.
     */
    private static int SCROLL_WIDTH;//每次scroll目标距离

    private ArrayList<LocalLoginDataWrapper> data;
    private AccountListener listener;
    private AccountAdapter adapter;
    private HorizontalListView listView;
    private LinearLayout left, right;
    /**
     * Stays false until setDataType is called, so rows are never marked as the current account
     * before then.
     */
    private boolean isLogin = false;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AccountListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AccountListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountListView(Context context) {
        this(context, null);
    }

    /**
     * Re-reads the stored list on every call; before the first call data is null, so the list
     * shows nothing and both arrows stay hidden.
     */
    public void setDataType(boolean isLogin) {
        this.isLogin = isLogin;
        data = LocalDataManager.getIns().getLocalList();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AccountListener listener) {
        this.listener = listener;
    }


    /**
     * Does nothing while adapter is null, which is the case before init finishes or in edit mode;
     * the adapter receives the same list reference this view holds.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
            hideOrShowBtns();
        }
    }

    /**
     * Fewer than 4 items hides both arrows; otherwise each arrow is shown only if items lie beyond
     * that side. With 6 items, first 2 and last 4, the left arrow shows, and since 4 is not the
     * last index 5 the right arrow shows too. If the list has no child views yet, the arrows keep
     * their current visibility.
     */
    private void hideOrShowBtns() {
        SDKLog.d("hideOrShowBtns");
        int count = getItemCount();
        if (count < 4) {
            hideLeft(true);
            hideRight(true);
            return;
        }
        if (listView != null && listView.getChildCount() > 0) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            SDKLog.i("hideOrShowBtns", "first:[" + first + "]\tlast:[" + last + "]");
            if (first == 0) {
                hideLeft(true);
            } else if (first > 0 && first < count) {
                hideLeft(false);
            }

            // index of the last item
            count--;
            if (last == count) {
                hideRight(true);
            } else if (last > 0 && last < count) {
                hideRight(false);
            }

        }
    }

    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    private void hideRight(boolean hide) {
        if (right != null) {
            right.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void hideLeft(boolean hide) {
        if (left != null) {
            left.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * In edit mode it returns before the adapter exists, so later notifyDataSetChanged calls do
     * nothing. The child views must be looked up before refreshLayout, which reads listView's
     * layout params.
     */
    private void init() {

        if (isInEditMode()) {
            return;
        }

        View root = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "sdk_accounts_list"), null);
        addView(root);

        listView = (HorizontalListView) root.findViewById(getId(getContext(), "account_list"));
        left = (LinearLayout) root.findViewById(getId(getContext(), "left"));
        right = (LinearLayout) root.findViewById(getId(getContext(), "right"));

        getScrollWidth();
        refreshLayout();

        left.setOnClickListener(this);
        right.setOnClickListener(this);

        adapter = new AccountAdapter();

        listView.setAdapter(adapter);

        notifyDataSetChanged();
    }

    /**
     * The list gets width 0 and weight 1, so it takes whatever width the arrow panels leave, at
     * the fixed item height from resources. Missing params are replaced with new ones.
     */
    private void refreshLayout() {
        int height;
        LayoutParams params = (LayoutParams) listView.getLayoutParams();
        height = ResourceUtil.getDimens(getContext(), "sdk_local_account_item_height");


        if (params == null) {
            params = new LayoutParams(0, height);
        }

        params.height = height;


        params.width = 0;
        params.weight = 1.0f;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        listView.setLayoutParams(params);
    }

    /**
     * Each arrow scrolls the list by one item. With a width of 200 and first visible position 3,
     * the right arrow scrolls to 4 * 200 = 800.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == getId(getContext(), "left")) {//left
            if (listView != null) {
                int first = listView.getFirstVisiblePosition();
                // Only acts when the first visible item is not the first item; it scrolls to the
                // offset of the previous item, so first 3 with width 200 gives 2 * 200 = 400.
                if (first > 0 && first < getItemCount()) {
                    listView.scrollTo((--first) * getScrollWidth());
                    hideOrShowBtns();
                }
            }
        } else if (v.getId() == getId(getContext(), "right")) {//right
            if (listView != null) {
                int last = listView.getLastVisiblePosition();
                // Only acts when the last visible item is not the final one, so the right arrow
                // cannot scroll past the end.
                if (last > 0 && last < getItemCount() - 1) {
                    listView.scrollTo((listView.getFirstVisiblePosition() + 1) * getScrollWidth());
                    hideOrShowBtns();
                }
            }
        }
    }

    private static int getId(Context context, String id) {
        return ResourceUtil.getId(context, id);
    }

    /**
     * Reads the dimension only while the cached value is not positive; after that every instance
     * reuses it.
     */
    private int getScrollWidth() {
        if (SCROLL_WIDTH <= 0) {
            SCROLL_WIDTH = ResourceUtil.getDimens(getContext(), "sdk_local_account_item_width");
        }
        return SCROLL_WIDTH;
    }

    /**
     * Keeps its own reference to the list, set through setData, and doubles as the click listener
     * for every row button.
     */
    private class AccountAdapter extends BaseAdapter implements OnClickListener {

        private ArrayList<LocalLoginDataWrapper> data;

        @Override
        public void onClick(View v) {
            // The tag is the row position stored in getView, so the listener gets the item and its
            // index.
            int pos = (Integer) v.getTag();
            LocalLoginDataWrapper account = getItem(pos);
            if (listener != null) {
                listener.onItemClick(account, pos);
            }
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public LocalLoginDataWrapper getItem(int position) {
            // Returns null for an empty or missing list or a negative position.
            return data != null && data.size() > 0 && position >= 0 ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountHolder holder;

            // Recycled rows reuse the AccountHolder kept in the view tag, so the child lookups
            // happen only once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "sdk_accounts_item"), null, false);
                holder = new AccountHolder(getContext(), convertView);
                convertView.setTag(holder);
            } else {
                holder = (AccountHolder) convertView.getTag();
            }

            // Shadows the adapter's data field; getView expects a non-null item at every position.
            LocalLoginDataWrapper data = getItem(position);
            holder.id.setText("账号:" + data.getId());
            if (!TextUtils.isEmpty(data.getName())) {
                holder.name.setText("昵称:" + data.getName());
                holder.name.setVisibility(VISIBLE);
            } else {
                holder.name.setVisibility(INVISIBLE);
            }
            if (!TextUtils.isEmpty(data.getCoins())) {
                holder.coins.setText("金币:" + data.getCoins());
                holder.coins.setVisibility(VISIBLE);
            } else {
                holder.coins.setText("");
                holder.coins.setVisibility(INVISIBLE);
            }

            // The lottery count is shown only when the login config captured at holder creation
            // has lotteries enabled.
            if (!TextUtils.isEmpty(data.getJuan()) && holder.loginConfig.lotteries) {//奖劵数
                holder.juan.setText("奖劵:" + data.getJuan());
                holder.juan.setVisibility(VISIBLE);
            } else {
                holder.juan.setVisibility(INVISIBLE);
            }

            AsyncImageLoader.getInstance().load(holder.header, data.getPicUrl());

            holder.btn.setTag(position);
            holder.btn.setOnClickListener(this);

            // Highlighting happens only in login mode, and only for the row whose id equals the
            // SDK's uid; every other row is cleared, so recycled rows do not keep an old
            // highlight.
            if (isLogin && data.getId().equals(SDKWrapper.getInstance().getUid())) {
                holder.item.setSelected(true);
                holder.currentAccount.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(data.getPhone())) {
                    holder.btn.setText(ResourceUtil.getStringId(getContext() , "sdk_change_password"));
                } else {
                    holder.btn.setText(ResourceUtil.getStringId(getContext() , "sdk_bind_acc"));
                }
            } else {
                holder.item.setSelected(false);
                holder.currentAccount.setVisibility(GONE);
                holder.btn.setText(ResourceUtil.getStringId(getContext() , "sdk_login"));
            }

            return convertView;
        }

        public void setData(ArrayList<LocalLoginDataWrapper> data) {
            this.data = data;
        }

    }

    /**
     * Holds a row's child views and the login config as it was when the row was first inflated.
     */
    static class AccountHolder {
        public LinearLayout item;
        public ImageView header;
        public TextView currentAccount, id, name, coins, juan;
        public Button btn;

        public LoginConfig loginConfig;

        public AccountHolder(Context cxt, View convertView) {
            loginConfig = SDKWrapper.getInstance().getLoginConfig();
            item = (LinearLayout) convertView.findViewById(getId(cxt, "item"));
            header = (ImageView) convertView.findViewById(getId(cxt, "header"));
            currentAccount = (TextView) convertView.findViewById(getId(cxt, "current_account"));
            id = (TextView) convertView.findViewById(getId(cxt, "id"));
            name = (TextView) convertView.findViewById(getId(cxt, "name"));
            coins = (TextView) convertView.findViewById(getId(cxt, "coins"));
            juan = (TextView) convertView.findViewById(getId(cxt, "juan"));
            btn = (Button) convertView.findViewById(getId(cxt, "btn"));
        }
    }

    /**
     * Called with the tapped row's item and position from the adapter's button listener.
     */
    public interface AccountListener {
        /**
         * @param data
         * @param position 数据在列表中的位置
         */
        void onItemClick(LocalLoginDataWrapper data, int position);
    }

}
