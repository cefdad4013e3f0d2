/*
 * Wraps a background call in a loading dialog and turns its outcome into UI. A subclass supplies
 * execute(), which runs off the main thread, and success(), which is called on the main thread
 * only for a response whose isOk() holds. Other outcomes show an alert or go to error(), which
 * routes on the server error code. When isFinish is set, cancelling the dialog or acknowledging a
 * failure alert also finishes the host activity.
 */
package com.garbenia.booking.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.LoginActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.http.models.BaseResponse;
import com.garbenia.booking.view.LoadingDialog;

public  abstract class  LoadingTask extends AsyncTask {

    private Activity context;
    private Dialog dialog;
    /**
     * When true, cancelling the dialog or dismissing a failure alert also closes the host
     * activity; the one-argument constructor leaves it false.
     */
    private boolean isFinish;
    public LoadingTask(Activity context) {
        this.context=context;
    }
    public LoadingTask(Activity context,boolean isFinish) {
        this.context=context;
        this.isFinish=isFinish;
    }
    @Override
    protected void onPreExecute() {
        dialog=new LoadingDialog(context,R.style.loadingDialogStyle);
        // Touches outside the dialog do not cancel it; any other cancel runs the listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(LoadingTask.this!=null || LoadingTask.this.getStatus() ==AsyncTask.Status.RUNNING){
                    // Interrupts the worker. Once a task is cancelled, AsyncTask calls onCancelled
                    // instead of onPostExecute, so neither an alert nor success follows.
                    cancel(true);
                }
                if(isFinish) {
                    context.finish();
                }
                Log.d("LoadingTask","LoadingTask终止-----------------------");
            }
        });
        dialog.show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the worker thread; whatever execute() returns becomes the result passed to
        // onPostExecute.
        return execute();
    }



    /**
     * Must return a BaseResponse or null, since onPostExecute casts the result to BaseResponse.
     */
    public abstract Object execute();


    public abstract void success(Object result);


    @Override
    protected void onPostExecute(Object result) {
        dialog.dismiss();
        // Checks run in order: no network first, then null, then isOk() leading to success,
        // otherwise error(). The first test checks for null before casting, so a null result falls
        // through to the generic failure alert.
        if(result!=null && ((BaseResponse)result).isNoNet()){
            new AlertDialog.Builder(context).setMessage("请检查网络是否连接").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(isFinish){
                        context.finish();
                    }
                    dialog.dismiss();
                }
            }).show();
        } else if(result==null){
            new AlertDialog.Builder(context).setMessage("请求失败").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(isFinish){
                        context.finish();
                    }
                    dialog.dismiss();
                }
            }).show();
        }else if(((BaseResponse)result).isOk()){
            success(result);
        }else {
            error(result);
        }
    }


    /**
     * Routes a failed response by its error code. Codes BK00009 and AN00007 do nothing, and any
     * other code shows the server message, or a generic failure text when that message is empty.
     */
    public void error(Object result) {
        if ("SF00001".equals(((BaseResponse) result).getErrorCode())) {
            // Relaunches the app's launch activity in a new task and then kills the current
            // process, so no code after this runs.
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if ("BK00009".equals(((BaseResponse) result).getErrorCode())) {

        } else if ("GW00001".equals(((BaseResponse) result).getErrorCode())) {//返回登录失败
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            Toast.makeText(context, ((BaseResponse) result).getErrorMessage(), Toast.LENGTH_SHORT).show();
            context.startActivity(intent);
        } else if("BK00007".equals(((BaseResponse) result).getErrorCode())){
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity and drops the activities above it; the
            // current activity is finished as well.
            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            Toast.makeText(context, ((BaseResponse) result).getErrorMessage(), Toast.LENGTH_SHORT).show();
            context.startActivity(intent);
            context.finish();
        } else if("AN00007".equals(((BaseResponse) result).getErrorCode())){

        } else {
            if (!TextUtils.isEmpty(((BaseResponse) result).getErrorMessage())) {
                String parseStr=((BaseResponse) result).getErrorMessage();
                new AlertDialog.Builder(context).setMessage(parseStr).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isFinish){
                            context.finish();
                        }
                        dialog.dismiss();
                    }
                }).show();
            } else {
                new AlertDialog.Builder(context).setMessage("请求失败").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isFinish){
                            context.finish();
                        }
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }


}
