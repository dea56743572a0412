package com.soldevia.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.soldevia.domain.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the new version's package from the server, hands it to the package installer and
 * stops itself; a failed download shows a toast and stops.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The download runs off the main thread. Each start command begins another download.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGet hg = new HttpGet(AppConfig.SERVER + AppConfig.DOWNLOADURL);
				DefaultHttpClient dhc = new DefaultHttpClient();
				try {
					HttpResponse hr = dhc.execute(hg);
					if (hr.getStatusLine().getStatusCode() == 200) {
						// Written under the app's external files directory, named after
						// AppConfig.DOWNLOADURL, and replaced on every download.
						File apk = new File(getExternalFilesDir(null), AppConfig.DOWNLOADURL);
						// The stream is closed before the file is sent to handler, so the
						// installer gets the complete file.
						try (FileOutputStream out = new FileOutputStream(apk)) {
							hr.getEntity().writeTo(out);
						}
						handler.sendMessage(handler.obtainMessage(1, apk));
					} else {
						handler.sendMessage(handler.obtainMessage(-2, "新版本下载失败  "
								+ hr.getStatusLine().getStatusCode()));
					}
				} catch (IOException e) {
					handler.sendMessage(handler.obtainMessage(-2, "新版本下载失败，请检查您的网络"));
					e.printStackTrace();
				} finally {
					dhc.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		// The system won't recreate the service after it is killed, so an interrupted download is
		// not retried.
		return Service.START_NOT_STICKY;
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 打开安装界面
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile((File) msg.obj),
						"application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			} else {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
			// The service stops after either message, whether the install was opened or the
			// failure toast shown.
			stopSelf();
		}
	};
}
