/*
 * A dialog that inflates dialog_bank and finds a title, a description and a confirm view. It gives
 * them two custom fonts. Only the confirm view gets a listener, through setPositiveBtnListener.
 * This class never sets the title or description text itself.
 */
package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.util.FontUtil;

public class BankDialog extends Dialog {
        private Context context;
        private View mDialogView;
        private TextView tv_title;
        private TextView tv_des;
        private TextView tv_confirm;

        public BankDialog(Context context) {
            super(context, R.style.WeidianAlertDialogTheme);
            mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bank, null);
            setContentView(mDialogView);
            this.context = context;
            tv_title = (TextView) mDialogView.findViewById(R.id.tv_title);
            tv_des = (TextView) mDialogView.findViewById(R.id.tv_des);
            tv_confirm = (TextView) mDialogView.findViewById(R.id.tv_confirm);

            FontUtil.setFont(tv_title, context, "fonts/xiyuan.ttf");
            FontUtil.setFont(tv_des, context, "fonts/xiyuan.ttf");
            FontUtil.setFont(tv_confirm, context, "fonts/zhunyuan.ttf");
        }

        /**
         * Until this is called, tapping confirm does nothing.
         */
        public void setPositiveBtnListener(android.view.View.OnClickListener listener) {
            tv_confirm.setOnClickListener(listener);
        }

    
}
