/*
 * A login dialog built on BaseModelDialog: both constructors store the activity and call onCreate,
 * which hides the title and sets the fragment_login layout, and it then runs modally through the
 * inherited showDialog and endDialog.
 */
package com.fenrivia.yhlib.Dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivia.yhlib.R;
import com.fenrivia.yhlib.Ui.PostButton;
import com.fenrivia.yhlib.base.IDialog;

public class LoginDialog  extends BaseModelDialog implements IDialog{

	private PostButton login;
	private PostButton register;
	private EditText UserName;
	private EditText Password;
	private EditText RePassword;
	private Context context;
	private TextView title;

	public LoginDialog(Activity context, String mailName) {
		super(context);
		this.context = context;

		onCreate();

	}

	public LoginDialog(Activity context, String mailName, boolean retry) {
		super(context);
		this.context = context;

		onCreate();
	}

	public void onCreate() {
		// Feature requests must come before setContentView, or Android rejects them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_login);
	}

}
