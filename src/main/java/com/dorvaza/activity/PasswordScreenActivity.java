/*
 * Sets and checks a numeric app-lock password stored in private shared preferences under "lock".
 * With no password stored, the first entry of at least three digits is saved and the user must
 * type it again. A matching retype locks the scan screen, and a matching entry on a later visit
 * unlocks it. The result is applied to ScanScreenActivity's static button and overlay as this
 * screen closes.
 */
package com.dorvaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvaza.R;

public class PasswordScreenActivity extends Activity implements View.OnClickListener {

	private static final String APP_LOCK_PREFS = "com.dorvaza_lock_preferences";
	public static String pwdStr = "";
	/**
	 * Filled in by getLockPwd, so saveLockPwd works only after getLockPwd has run at least once.
	 */
	private static SharedPreferences.Editor prefsEditor;
	static SharedPreferences appSharedPrefs;
	EditText pwd;
	ScanScreenActivity sc;
	View viewToLoad;
	boolean retypePWD = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.passwordscreen);
		// Result code 0, RESULT_CANCELED; nothing in this class sets another.
		setResult(0);
		sc = new ScanScreenActivity();
		initializeViews();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		EditText editText =  (EditText) findViewById(R.id.passwordId);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean flag;
				 // Done on the keyboard submits the entry through onClick(); other actions are
				 // passed on unhandled.
				 if (actionId == EditorInfo.IME_ACTION_DONE) {
					 onClick();
					 flag = true;
		            }else{
		            	flag = false;
		            }
				return flag;
			}
		});
			
	}
	
	public  void onClick() {
		final Resources resources = getResources();
		
		if (getLockPwd(PasswordScreenActivity.this).equals("")) {
			// Example: "12" shows the minimum-length message and saves nothing, while "123" is
			// saved, the box is cleared and the retype hint is shown.
			if (pwd.getText().toString().length() >= 3) {
				saveLockPwd(pwd.getText().toString());
				pwd.setText("");
				pwd.setHint(getResources().getString(R.string.retypepwd));
				retypePWD = true;
			}else{
				Toast.makeText(PasswordScreenActivity.this, getResources().getString(R.string.pwdmin3), Toast.LENGTH_SHORT).show();
			}	
		} else {

			if (getLockPwd(PasswordScreenActivity.this).equals(pwd.getText().toString())) {
				finish();
				// retypePWD is true only right after a new password was saved on this screen, so a
				// match then locks. A fresh screen starts false, so a match unlocks.
				if (retypePWD) {
					ScanScreenActivity.switchBtn.setBackgroundResource(resources.getIdentifier("lock",
					"drawable", "com.dorvaza"));
					ScanScreenActivity.transparentView.setVisibility(View.VISIBLE);
					retypePWD = false;
				} else {
					ScanScreenActivity.switchBtn.setBackgroundResource(resources.getIdentifier("unlock",
							"drawable", "com.dorvaza"));
					ScanScreenActivity.transparentView.setVisibility(View.GONE);
				}

			} else {
				Toast.makeText(PasswordScreenActivity.this, getResources().getString(R.string.pwdnotmatch), Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	public static String getLockPwd(Context context) {
		String resStr;
		appSharedPrefs = context.getSharedPreferences(APP_LOCK_PREFS, Activity.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
		try {
			// An empty string means no password is stored, which onClick treats as the first-time
			// setup case.
			if (appSharedPrefs.getString("lock", "") == null) {
				resStr = "";
			} else {
				resStr = appSharedPrefs.getString("lock", "");
			}
		} catch (NullPointerException e) {
			resStr = "";
			
		}
		return resStr;
		
	}
	
	/**
	 * Stores the password under "lock".
	 */
	public static void saveLockPwd(String password) {
		prefsEditor.putString("lock", password);
		prefsEditor.commit();
	}

	@Override
	public void onClick(View view) {
		
		
	}
	
	void initializeViews(){
		pwd = (EditText) findViewById(R.id.passwordId);
		pwd.setFocusable(true);
		pwd.setFocusableInTouchMode(true);
	}

}
