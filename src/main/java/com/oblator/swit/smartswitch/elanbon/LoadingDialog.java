/*
 * Shows one shared, cancelable loading dialog with a message and closes it by itself after 15
 * seconds. show() builds a new Dialog and Timer each time and stores them in static fields, and
 * dismiss() acts on the most recent one. Closing the dialog for any reason cancels its timer,
 * calls the registered DismissCallback if there is one, and cancels the current ElecSwitchApi
 * request.
 */
package com.oblator.swit.smartswitch.elanbon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblator.request.ElecSwitchApi;
import com.oblator.swit.smartswitch.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog {

    /**
     * Each call to show() replaces this, so it only ever refers to the most recently shown dialog.
     */
    public static Dialog loadingDialog;

    private static DismissCallback dismissCallback;

    /**
     * Like loadingDialog, this is replaced by each show(). The dialog's own task and listener use
     * the captured local dialogTimer instead.
     */
    public static Timer timer;

    public static Dialog show(Context mContext, String msg) {


        Log.d("loadingDilalog","null");
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
        //如果要自定义dialog的大小，在View外面在包一个布局，并且调整这个布局的大小即可
        LinearLayout loadingView = (LinearLayout) view.findViewById(R.id.dialog_loading_view);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        //提示文字

        tipTextView.setText(msg);//设置加载信息

        loadingDialog = new Dialog(mContext, R.style.MyDialogStyle);

        // The back key can close the dialog but a touch outside cannot. Either way of closing runs
        // the dismiss listener and so cancels the request.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(loadingView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window fills the screen width but is only as tall as its content, and it is centred
        // by the gravity below.
        lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        window.setWindowAnimations(R.style.PopWindowAnimStyle);

        loadingDialog.show();

        final Timer dialogTimer = new Timer();
        // These final locals tie the task and listener to this dialog and timer, so a later show()
        // overwriting the static fields does not redirect them.
        final Dialog dialog = loadingDialog;
        timer = dialogTimer;

    // Dismiss automatically after 15 seconds
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (dialog!=null){
                if (dialog.isShowing()){
                    dialog.dismiss();
                    dialogTimer.cancel();
                }
            }

        };
    };

    // The task runs once, 15000 ms after show(), and only dismisses the dialog if it is still
    // showing.
    timer.schedule(timerTask,15000);

    loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // This cancels the pending auto-dismiss when the dialog is closed earlier, so the
            // timer thread does not linger.
            dialogTimer.cancel();
            if (dismissCallback != null) {
                dismissCallback.onDismiss2();
            }
            ElecSwitchApi.getInstance().cancel();
        }
    });

        return loadingDialog;
    }

    /**
     * This checks isShowing, so it does nothing when no dialog has been shown or the latest one is
     * already closed.
     */
    public static void dismiss(){
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public interface DismissCallback{

        void onDismiss2();
    }
}
