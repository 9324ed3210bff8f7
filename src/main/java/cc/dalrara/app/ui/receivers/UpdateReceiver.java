/*
 * Handles the download-complete broadcast by opening the system package installer on the file path
 * carried in the File extra; the annotated install method receives that action.
 */
package cc.dalrara.app.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;

@EReceiver
public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	// 下载完成, 打开安装界面
	@ReceiverAction(actions = "cc.dalrara.app.downloadcomplete")
	void install(@ReceiverAction.Extra("File") String file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
		// NEW_TASK is required because the activity is started from a receiver context, not from
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
