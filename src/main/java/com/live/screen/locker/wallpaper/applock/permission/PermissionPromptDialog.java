/*
 * Modal dialog that lists whichever of storage, camera and pop-up permissions the caller marks as
 * required, shows a message, and passes close and turn-on taps to an optional listener. The
 * setters must be called before the first show, because the layout, message and size are built in
 * onCreate. The window height grows by 55dp for each visible row. Back presses and taps outside do
 * not close it.
 */
package com.live.screen.locker.wallpaper.applock.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;

public class PermissionPromptDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private boolean storageRequired = false;
    private boolean cameraRequired = false;
    private boolean popupRequired = false;
    /**
     * Read only in setupLayout during onCreate, so setting it after the dialog is first created
     * does not change the shown text.
     */
    private CharSequence message;
    private OnPromptActionListener listener;
    /**
     * When false, the turn-on button leaves the dialog open, and the listener can close it through
     * the Dialog it receives.
     */
    private boolean dismissOnConfirm = false;

    public PermissionPromptDialog(Context context, boolean storageRequired, boolean cameraRequired, boolean popupRequired) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.storageRequired = storageRequired;
        this.cameraRequired = cameraRequired;
        this.popupRequired = popupRequired;
    }

    public void setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
    }

    public void setOnPromptActionListener(OnPromptActionListener listener) {
        this.listener = listener;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
    }

    private void setupLayout() {
        View content = View.inflate(context, R.layout.dialog_permission_prompt, null);
        // Rows whose flag is false are GONE, so they take no space in the layout.
        content.findViewById(R.id.storage_container).setVisibility(storageRequired ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.camera_container).setVisibility(cameraRequired ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.popup_container).setVisibility(popupRequired ? View.VISIBLE : View.GONE);
        ((TextView) content.findViewById(R.id.tv_dialog_message)).setText(message);
        content.findViewById(R.id.iv_dialog_close).setOnClickListener(this);
        content.findViewById(R.id.iv_dialog_trun_on).setOnClickListener(this);
        setContentView(content);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = ScreenUtils.dpToPx(context.getApplicationContext(), 300.0F);
        // Base 240dp plus 55dp per visible row. For example, camera and storage give 240 + 55 + 55
        // = 350dp, converted to pixels below.
        int heightdp = 240 + (cameraRequired ? 55 : 0) + (popupRequired ? 55 : 0) + (storageRequired ? 55 : 0);
        lp.height = ScreenUtils.dpToPx(context.getApplicationContext(), heightdp);
        dialogWindow.setAttributes(lp);
        // Both calls turn off the back-key and outside-touch dismissal.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_close:
                // The listener is optional; a close tap dismisses the dialog even when no listener
                // is set.
                if (listener != null) {
                    listener.onCloseClick();
                }
                dismiss();
                break;
            case R.id.iv_dialog_trun_on:
                if (listener != null) {
                    // The dialog is passed to the listener so it can dismiss the dialog itself
                    // when dismissOnConfirm is false.
                    listener.onTurnOnClick(this);
                }
                if (dismissOnConfirm) {
                    dismiss();
                }
                break;
        }
    }

    /**
     * Callbacks for the two buttons. onCloseClick runs before the dialog dismisses; onTurnOnClick
     * receives the dialog itself.
     */
    public interface OnPromptActionListener {
        void onCloseClick();

        void onTurnOnClick(Dialog dialog);
    }
}
