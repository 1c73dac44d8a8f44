/*
 * Builds a titled block of buttons, one per demo function, and appends it to a parent layout,
 * keeping each button findable by its display name. A click routes by the function's fields. A
 * non-null apiSet opens a selection dialog, and a non-empty inputName opens an input view.
 * Otherwise YSDKDemoApi.execute runs the function at once with an empty parameter. On that direct
 * path, the function is recorded in YSDKDemoApi.sLastFunction when the result is empty.
 */
package com.welsavio.strategylegion2.appearance;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsavio.strategylegion2.AppUtils;
import com.welsavio.strategylegion2.R;
import com.welsavio.strategylegion2.api.YSDKDemoApi;
import com.welsavio.strategylegion2.module.BaseModule;
import com.welsavio.strategylegion2.module.YSDKDemoFunction;

import java.util.ArrayList;
import java.util.HashMap;

public class FuncBlockView {
    private LinearLayout parentView;
    private BaseModule      module;
    /**
     * Keyed by displayName, so a later button with the same name replaces the earlier entry and
     * findView returns the last one added.
     */
    private HashMap<String, Button> textViewArrayList = new HashMap<>();

    public FuncBlockView(LinearLayout parentView, BaseModule module) {
        this.parentView = parentView;
        this.module = module;
    }

    /**
     * Needs a current activity from AppUtils for its inflater. The block is inflated without a
     * parent and attached to parentView only after all its buttons are added.
     */
    public void addView(String title, ArrayList<YSDKDemoFunction> param) {
        LayoutInflater inflater = AppUtils.getCurActivity().getLayoutInflater();
        LinearLayout blockView = (LinearLayout) inflater.inflate(R.layout.block_view_layout, null);
        TextView blockTitle = blockView.findViewById(R.id.tv_title);
        blockTitle.setText(title);

        // This one params object is shared by every button in the block.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // At a density of 2.0, dp(20) gives 40 px side margins and dp(5) gives a 10 px bottom
        // margin.
        params.setMargins(Util.dp(20), 0, Util.dp(20), Util.dp(5));
        for (final YSDKDemoFunction api : param) {
            Button btn = (Button) inflater.inflate(R.layout.btn_demo, null);
            btn.setLayoutParams(params);
            btn.setText(api.displayName);
            btn.setTextSize(16);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apiSet takes precedence over inputName, and only functions with neither run
                    // immediately.
                    if (api.apiSet != null) {
                        new FuncSelectView(module).createDialogView(api.displayName, api.apiSet);
                    } else if (!TextUtils.isEmpty(api.inputName)) {
                        new FuncSelectView(module).createInputView(api);
                    } else {
                        try {
                            String ret = YSDKDemoApi.execute(api.type, api.subType, "");
                            // An empty or null result records this function as the last one; any
                            // text result clears it.
                            if (TextUtils.isEmpty(ret)) {
                                YSDKDemoApi.sLastFunction = api;
                            } else {
                                YSDKDemoApi.sLastFunction = null;
                            }
                        } catch (Exception e) {
                            // Arithmetic and null pointer exceptions are rethrown from the click
                            // handler. Others, including the IllegalArgumentException for an
                            // unknown type, are only printed.
                            if (e instanceof ArithmeticException) {
                                throw (ArithmeticException) e;
                            } else if (e instanceof NullPointerException) {
                                throw (NullPointerException) e;
                            } else {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            blockView.addView(btn, params);
            textViewArrayList.put(api.displayName, btn);
        }
        parentView.addView(blockView);
    }

    /**
     * Returns null for a name that was never added.
     */
    public Button findView(String key) {
        return textViewArrayList.get(key);
    }
}
