/*
 * The message, both button labels and the listener are stored on one shared instance, so they
 * carry over between create calls until changed. create inflates the layout into a non-cancelable
 * Dialog, wires four clickable views to the listener and shows it. The listener must be set before
 * any click, since the handlers call it without a null check.
 */
package view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jj85.wydhm.R;

// 隐私政策弹窗：同意、拒绝，以及查看用户协议、隐私政策
public class PrivateDialog {
    private static PrivateDialog instance;
    private String message;
    private String sure;
    private String cancle;
    private OnTipItemClickListener listener;

    public interface OnTipItemClickListener {
        void sureClick();
        void cancleClick();
        void userClick();
        void termsClick();
    }

    public static PrivateDialog getInstace() {
        if (instance == null) {
            instance = new PrivateDialog();
        }
        return instance;
    }

    public PrivateDialog message(String message) {
        this.message = message;
        return this;
    }

    public PrivateDialog sure(String sure) {
        this.sure = sure;
        return this;
    }

    public PrivateDialog cancle(String cancle) {
        this.cancle = cancle;
        return this;
    }

    public PrivateDialog setOnTipItemClickListener(OnTipItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.DialogAlertTheme);
        dialog.setContentView(R.layout.private_dialog);
        dialog.setCancelable(false);
        // A null or empty message leaves the layout's own text in place.
        if (message != null && !message.equals("")) {
            ((TextView) dialog.findViewById(R.id.privateMessage)).setText(message);
        }
        Button sureBtn = (Button) dialog.findViewById(R.id.sureBtn);
        // If sure was never set, this passes null, which TextView shows as empty text.
        sureBtn.setText(sure);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agree button is the only one that dismisses the dialog, and it closes the
                // dialog before the listener runs.
                dialog.dismiss();
                listener.sureClick();
            }
        });
        Button cancleBtn = (Button) dialog.findViewById(R.id.cancleBtn);
        cancleBtn.setText(cancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the dialog showing, and because it is not cancelable the back
                // key can't close it either; closing it is up to the listener.
                listener.cancleClick();
            }
        });
        dialog.findViewById(R.id.userText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.userClick();
            }
        });
        dialog.findViewById(R.id.termsText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.termsClick();
            }
        });
        dialog.show();
        return dialog;
    }
}
