package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;

/**
 * Lists the pay types of payData.productInfo, one button each. A choice sets payData.payType and
 * goes to the listener while the dialog stays open, so another type can be chosen; closing or
 * backing out calls onClose.
 */
public class AlriTraPayTypeDialog extends AlriTraDialog {
    private PayEventData.PayData payData;
    private SDKDialog.More listener;
    /**
     * Null until bindView runs on the first show; refreshLayout does nothing before that.
     */
    private LinearLayout typeList = null;

    public AlriTraPayTypeDialog(Context context, PayEventData.PayData payData,
            SDKDialog.More listener, int style) {
        super(context, style);
        this.payData = payData;
        this.listener = listener;
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(getLayoutId("sdk_dialog_pay_types"), null);
    }

    @Override
    protected void bindView() {
        bindCloseBtn(this, "sdk_image_close", listener);
        // Back goes to onClose; the close view dismisses instead of cancelling, so onClose is
        // heard once either way.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClose();
            }
        });
        TextView title = (TextView) findViewById("title");
        // Without a payReq the title keeps its layout text.
        if (title != null && payData.payReq != null) {
            title.setText(payData.payReq.prodName);
        }
        typeList = (LinearLayout) findViewById("pay_type_list");
        refreshLayout();
    }

    /**
     * Builds the pay type buttons again, for example after coming back from a pay app.
     */
    public void refreshLayout() {
        if (typeList == null) {
            return;
        }
        // Cleared first, so a repeated refresh does not add the buttons twice.
        typeList.removeAllViews();
        for (final PayType type : payData.productInfo.types) {
            Button btn = new Button(getContext());
            // The label is the pay type's paytype text.
            btn.setText(type.paytype);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the listener runs, because the listener reads the choice from
                    // data.payType.
                    payData.payType = type;
                    listener.onButtonClick(AlriTraPayTypeDialog.this, payData);
                }
            });
            typeList.addView(btn);
        }
    }
}
