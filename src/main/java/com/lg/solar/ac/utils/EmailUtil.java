/*
 * Opens a chooser for a mail app with one recipient and one CSV file attached from the root of
 * external storage.
 */
package com.lg.solar.ac.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class EmailUtil {

	/**
	 * 메일 앱을 열어 외부 저장소의 파일을 첨부한다
	 * @param ctx 액티비티
	 * @param email 받는 사람
	 * @param fileName 첨부할 파일 이름
	 */
	public static void sendEmail(Context ctx, String email, String fileName){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/csv");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
		// A null chooser title leaves the system default title in place.
		ctx.startActivity(Intent.createChooser(intent, null));
	}
}
