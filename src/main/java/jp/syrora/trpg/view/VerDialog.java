/*
 * Shows an app information dialog titled with the installed version name. Its body is a fixed
 * change-log text, and it has two buttons: one closes the dialog, the other closes it and opens a
 * mail app with a preset subject. The window is widened to nearly the full screen width.
 */
package jp.syrora.trpg.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.syrora.trpg.R;

public class VerDialog extends Dialog {
	private static final String TEXT = "2017/01/04:ver1.0.0\n"
			+ "・デザイン一新\n"
			+ "\n"

			+ "2013/02/01:ver0.3.1\n"
			+ "・100面ダイスが反応していないバグ修正\n"
			+ "\n"
			+ "2013/01/31:ver0.3.0\n"

			+ "・20ダイス追加\n"
			+ "\n"

			+ "2012/05/02:ver0.2.0\n"
			+ "・履歴の追加\n"
			+ "・加速度センサーによるロールのON OFF設定追加\n"
			+ "\n"
			+ "2012/04/30:ver0.1.1\n"
			+ "・リリース\n"
			+ "\n"+ "2012/04/29:ver0.1.0\n"
			+ "・リリース\n";

	private TextView Text;
	private View button;
	public VerDialog(final Context context) {


		super(context);
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		// If the package lookup fails, the title is just "ver:".
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Must come before the findViewById calls below, which find their views in this layout.
		setContentView(R.layout.verdialog);

		setTitle("ver:" + versionName);
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		// 95 percent of the screen width; for example, 1080 pixels gives 1026.
		int dialogWidth = (int) (metrics.widthPixels * 0.95);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = dialogWidth;
		getWindow().setAttributes(lp);

		Text = findViewById(R.id.text);
		button = findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VerDialog.this.dismiss();
			}
		});

		Button mail = findViewById(R.id.mail);
		mail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				VerDialog.this.dismiss();

				String mailAddress = "support@example.com";
				// ACTION_SENDTO with a mailto URI is handled only by apps that send mail.
				Uri uri = Uri.parse("mailto:" + mailAddress);
				Intent intent =
				    new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_SUBJECT, "TRPG DICE");
				// Needed because context may not be an Activity, and starting an activity from a
				// non-Activity context requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		});

		Text.setText(TEXT);

	}

}
