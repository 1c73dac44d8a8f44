/*
 * Shows each module in a SparseArray as one row with its name, and dims the rows that do not fit
 * the current login platform. getItem turns a list position into the SparseArray key at that
 * index, so rows follow the array's ascending key order. On each bind, getView chooses a platform
 * through getPlatform and styles the row through updateViewByPlatform before setting its text.
 * switchInit sets the login state and forces a rebind. Until switchInit(true) is called, the
 * platform is None, and only the payment module row is dimmed.
 */
package com.welsavio.strategylegion2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.welsavio.strategylegion2.module.BaseModule;
import com.welsavio.strategylegion2.utils.ModuleUtils;

public class ListViewAdapter extends BaseAdapter {
    /**
     * Positions index into this array's sorted keys, not into the keys themselves.
     */
    private SparseArray<BaseModule> mDataArray;
    private Context mContext;
    private static final String GUEST_LOGIN_DESC = "单机账号登录";
    private static final String QQ_LOGIN_DESC = "QQ登录";
    private static final String WX_LOGIN_DESC = "微信登录";
    /**
     * While false, getPlatform reports ePlatform.None whatever the actual login is.
     */
    private boolean isLogin;

    /**
     * Instantiates a new List view adapter.
     *
     * @param context the context
     * @param array the array
     */
    public ListViewAdapter(Context context, SparseArray<BaseModule> array) {
        mDataArray = array;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataArray.size();
    }

    @Override
    public BaseModule getItem(int position) {
        // keyAt maps a list index to a key: with keys {3, 7}, position 1 gives key 7 and returns
        // the module stored under 7.
        return mDataArray.get(mDataArray.keyAt(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A row is inflated only when no recycled view is passed in, and its TextView is cached in
        // a ViewHolder tag so that recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
            mHolder = new ViewHolder();
            mHolder.name = convertView.findViewById(R.id.item_txt);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        String name = getItem(position).name;
        ePlatform platform = getPlatform();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Styling is applied on every bind because a recycled row may still carry the alpha and
        // text colour of the item it showed before.
        updateViewByPlatform(mHolder, convertView, name, platform);
        mHolder.name.setText(name);
        return convertView;
    }

    /**
     * Switch init.
     *
     * @param flag the flag
     */
    public void switchInit(boolean flag) {
        isLogin = flag;
        // notifyDataSetChanged rebinds the visible rows so that their dimming matches the new
        // login state.
        notifyDataSetChanged();
    }

    private ePlatform getPlatform() {
        if (!isLogin) {
            return ePlatform.None;
        } else {
            return ModuleUtils.getPlatform();
        }
    }

    /**
     * QQ, WX and Guest each dim the login rows of the other two platforms. Any other value, None
     * included, dims only the payment module row.
     */
    private void updateViewByPlatform(ViewHolder holder, View view, String name, ePlatform platform) {
        if (ePlatform.QQ == platform) {
            handleRenderViewByQQPlatform(holder, view, name);
        } else if (ePlatform.WX == platform) {
            handleRenderViewByWXPlatform(holder, view, name);
        } else if (ePlatform.Guest == platform) {
            handleRenderViewByGuestPlatform(holder, view, name);
        } else {
            if (name.equals("支付模块")) {
                renderInactiveView(holder, view);
            } else {
                renderActiveView(holder, view);
            }
        }
    }

    private void handleRenderViewByQQPlatform(ViewHolder holder, View view, String name) {
        if (WX_LOGIN_DESC.equals(name) || GUEST_LOGIN_DESC.equals(name)) {
            renderInactiveView(holder, view);
        } else {
            renderActiveView(holder, view);
        }
    }

    private void handleRenderViewByWXPlatform(ViewHolder holder, View view, String name) {
        if (QQ_LOGIN_DESC.equals(name) || GUEST_LOGIN_DESC.equals(name)) {
            renderInactiveView(holder, view);
        } else {
            renderActiveView(holder, view);
        }
    }

    private void handleRenderViewByGuestPlatform(ViewHolder holder, View view, String name) {
        if (QQ_LOGIN_DESC.equals(name) || WX_LOGIN_DESC.equals(name)) {
            renderInactiveView(holder, view);
        } else {
            renderActiveView(holder, view);
        }
    }

    private void renderActiveView(ViewHolder holder, View view) {
        // Full opacity is 255 of 255 on the row background, with opaque black text.
        view.getBackground().setAlpha(255);
        holder.name.setTextColor(0xFF000000);
    }

    private void renderInactiveView(ViewHolder holder, View view) {
        // The background alpha drops to 60 of 255, and the text becomes black at alpha 0x60, which
        // is 96 of 255.
        view.getBackground().setAlpha(60);
        holder.name.setTextColor(0x60000000);
    }

    private static class ViewHolder {

        TextView name;
    }
}
