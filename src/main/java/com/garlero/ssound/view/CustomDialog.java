/*
 * Dialog with a fixed style that can hold a layout inflated at construction, plus static helpers
 * that build warning and loading dialogs from it. Each helper inflates a layout through the
 * two-argument constructor, looks up views via getCustomView, fills in texts and click handlers
 * and shows the dialog at once; the view becomes the content only in onCreate, which runs when
 * show is called. In each helper with buttons, a click dismisses first and then calls the caller's
 * listener, and a null listener only dismisses.
 */
package com.garlero.ssound.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.garlero.ssound.R;

public class CustomDialog extends Dialog {

    /**
     * Null when the one-argument constructor is used; onCreate then sets no content view.
     */
    private View mDialogView = null;

    public CustomDialog(Context context) {
        super(context, R.style.TocDialog);
    }

    public CustomDialog(Context context, int layoutID) {
        super(context, R.style.TocDialog);
        mDialogView = LayoutInflater.from(context).inflate(layoutID, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != mDialogView) {
            // Setting the content here means it happens on first show; child views found earlier
            // through getCustomView are these same views.
            setContentView(mDialogView);
        }
    }

    /**
     * Returns the inflated layout or null; the helpers below call findViewById on it.
     */
    public View getCustomView() {
        return mDialogView;
    }

    /**
     * 双按钮warning对话框
     *
     * @param context
     * @param title      对话框的标题
     * @param desc       对话框的交互描述
     * @param btnLeft    左按钮文字ResId
     * @param leftListener 左按钮点击事件
     * @param btnRight   右按钮文字ResId
     * @param rightListener    右按钮点击事件
     */
    public static void createWarningDialog(Context context, int title,
                                           int desc, int btnLeft, final View.OnClickListener leftListener,
                                           int btnRight, final View.OnClickListener rightListener) {
        // The layout has to contain the title, content, ok and cancel ids used below, or
        // findViewById returns null and the setText calls throw.
        final CustomDialog dialog = new CustomDialog(context,
                R.layout.layout_dialog_warning);

        View v = dialog.getCustomView();

        TextView titleView = (TextView) v
                .findViewById(R.id.tv_warning_dialog_title);
        // title and desc are string resource ids, so setText(int) resolves them.
        titleView.setText(title);

        TextView descView = (TextView) v
                .findViewById(R.id.tv_warning_dialog_content);
        descView.setText(desc);

        final Button ok = (Button) v.findViewById(R.id.btn_warning_dialog_ok);
        ok.setText(btnLeft);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != leftListener) {
                    // The listener receives the clicked button as its view, not the dialog.
                    leftListener.onClick(ok);
                }
            }
        });

        final Button cancel = (Button) v
                .findViewById(R.id.btn_warning_dialog_cancel);
        cancel.setText(btnRight);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != rightListener) {
                    rightListener.onClick(cancel);
                }
            }
        });

        // A touch outside dismisses without calling either listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 双按钮warning对话框
     *
     * @param context
     * @param title      对话框的标题
     * @param desc       对话框的交互描述
     * @param btnLeft    左按钮文字ResId
     * @param leftListener 左按钮点击事件
     * @param btnRight   右按钮文字ResId
     * @param rightListener    右按钮点击事件
     */
    public static void createWarningDialog(Context context, int title,
                                           int desc, int btnLeft, final AdapterView.OnItemClickListener leftListener,
                                           int btnRight, final View.OnClickListener rightListener) {
        // Same dialog as above, but the left button reports to an AdapterView item listener.
        final CustomDialog dialog = new CustomDialog(context,
                R.layout.layout_dialog_warning);

        View v = dialog.getCustomView();

        TextView titleView = (TextView) v
                .findViewById(R.id.tv_warning_dialog_title);
        titleView.setText(title);

        TextView descView = (TextView) v
                .findViewById(R.id.tv_warning_dialog_content);
        descView.setText(desc);

        final Button ok = (Button) v.findViewById(R.id.btn_warning_dialog_ok);
        ok.setText(btnLeft);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != leftListener) {
                    // No AdapterView exists here, so parent is null and position and id are both
                    // 0; the listener can rely only on the view argument.
                    leftListener.onItemClick(null, ok, 0, 0);
                }
            }
        });

        final Button cancel = (Button) v
                .findViewById(R.id.btn_warning_dialog_cancel);
        cancel.setText(btnRight);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != rightListener) {
                    rightListener.onClick(cancel);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 单按钮warning对话框
     *
     * @param context
     * @param title                 对话框的标题
     * @param desc                  对话框的交互描述
     * @param btnText               按钮文字
     * @param buttonListener         按钮点击事件
     */
    public static void showWarningDialog(Context context, String title,
                                         String desc, String btnText,
                                         final View.OnClickListener buttonListener) {

        // Any exception while building or showing is printed and swallowed, so a failure shows no
        // dialog and the caller is not told.
        try {
            final CustomDialog dialog = new CustomDialog(context,
                    R.layout.layout_dialog_warning);

            View v = dialog.getCustomView();

            TextView titleView = (TextView) v
                    .findViewById(R.id.tv_warning_dialog_title);

            // A null or empty title hides the view instead of leaving a blank row; desc follows
            // the same rule.
            if (TextUtils.isEmpty(title))
                titleView.setVisibility(View.GONE);
            else
                titleView.setText(title);

            TextView descView = (TextView) v
                    .findViewById(R.id.tv_warning_dialog_content);
            if (TextUtils.isEmpty(desc))
                descView.setVisibility(View.GONE);
            else
                descView.setText(desc);

            final Button ok = (Button) v.findViewById(R.id.btn_warning_dialog_ok);
            // Without btnText the ok button keeps the text set in the layout.
            if (!TextUtils.isEmpty(btnText))
                ok.setText(btnText);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (null != buttonListener) {
                        buttonListener.onClick(ok);
                    }
                }
            });
            final Button cancel = (Button) v
                    .findViewById(R.id.btn_warning_dialog_cancel);
            // Only one button is shown; cancel is hidden, not removed.
            cancel.setVisibility(View.GONE);

            // Outside touches are ignored, so the dialog closes through the ok button, or through
            // back since it stays cancelable.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载等待框
     *
     * @param context
     * @param title
     * @param desc
     * @param btnRight
     * @param rightListener
     * @param touchOutside  true 点空白处可关闭  false 不能关闭
     */
    public static CustomDialog createLoadingDialog(Context context, int title,
                                                   String desc, int btnRight, final View.OnClickListener rightListener, boolean touchOutside) {
        // Returns the shown dialog so the caller can dismiss it when loading ends; desc is set
        // directly as text.
        final CustomDialog dialog = new CustomDialog(context,
                R.layout.layout_loading_bg);

        View v = dialog.getCustomView();

        TextView descView = (TextView) v.findViewById(R.id.custom_loading_content);
        descView.setText(desc);
        dialog.setCanceledOnTouchOutside(touchOutside);
        dialog.show();

        return dialog;
    }
}
