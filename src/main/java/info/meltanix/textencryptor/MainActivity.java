/*
 * Turns text into password-protected ciphertext and back again, recomputing the result on every
 * keystroke in either the text field or the password field. The work is done by setTextView, which
 * passes the result to the output view. Text comes in by typing, from a shared text/plain intent,
 * from a file: URI opened with the app, or from a file chosen in the file picker. Save writes the
 * output back to the remembered file, Share copies the output or sends it, and Clear can undo one
 * clear. A run count kept in the default shared preferences decides when the interstitial ad and
 * the rating prompt appear.
 */
package info.meltanix.textencryptor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.toolkit.AESEncryptor;
import info.meltanix.core.toolkit.Base64Encoder;
import info.meltanix.core.ui.FileExplore;

import java.io.File;

public class MainActivity extends FragmentActivity {
	/**
	 * Application context, used for the toasts.
	 */
	private Context context;
	private EditText passwordField;
	private EditText editText;
	/**
	 * Target of Save. It is set by an ACTION_VIEW file intent or by the picker result, and stays
	 * null until one of those happens.
	 */
	private File file;
	/**
	 * Holds whatever setTextView produced last; Save and Share both read their text from here.
	 */
	private TextView textView;
	private ClipboardManager clipboard;
	/**
	 * Screen-dim wake lock, acquired in onResume and released in onPause so each acquire is
	 * balanced by one release.
	 */
	private WakeLock wl;
	private static SharedPreferences pref;
	private static Editor editor;
	/**
	 * Text removed by the last Clear, kept so a second Clear can restore it; it is emptied on
	 * pause.
	 */
	private String previousText = "";
	private Intent shareIntent;
	private PublisherAdView adview;
	private InterstitialAd interstitial = null;
	/**
	 * Incremented and saved on every resume. The interstitial needs a value above 3, and the
	 * rating prompt fires only at exactly 11.
	 */
	private int runCount;

	@Override
	public void onDestroy() {
		destroyAd();

		// The interstitial shows only if it has loaded, the run count is past 3, and at least
		// 86,400,000 ms (24 h) have passed since the stored last show; the timestamp is saved
		// before showing.
		if (runCount > 3 && interstitial != null && interstitial.isLoaded() && System.currentTimeMillis() - pref.getLong("InterstitialLastRun", 0) >= 1000L * 60L * 60L * 24L){
			editor.putLong("InterstitialLastRun", System.currentTimeMillis() );
			editor.commit();
			interstitial.show();
		}

		super.onDestroy();
	}

	/**
	 * Detaches the banner from its container before destroying it.
	 */
	private void destroyAd() {
		if (adview != null) {
			final ViewGroup parent = (ViewGroup) adview.getParent();
			if (parent != null) {
				parent.removeView(adview);
			}
			adview.destroy();
		}
	}

	@Override
	public void onPause() {
		// Clearing the password fires its watcher, and setTextView then runs with an empty
		// password: codePointAt(-1) throws, the catch blanks the output, so no plaintext is left
		// on screen while paused.
		passwordField.setText("");
		previousText = "";
		wl.release();
		if (adview != null) {
			adview.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		runCount++;
		editor.putInt("runCount", runCount);
		editor.commit();
		wl.acquire();

        // Get intent, action and MIME type
        Intent intent = getIntent();
        // Only text/plain SEND or VIEW intents are handled; any other action or type leaves the
        // fields as they are.
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    editText.setText(sharedText);
                }
            }
        } else if (Intent.ACTION_VIEW.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                // A file: URI is read into the input, and remembered so that Save writes back to
                // that same file.
                String name = intent.getData().getPath();
                if (name != null && "file".equals(intent.getData().getScheme())){
	                File f = new File (name);
	    			editText.setText(IOEssentials.readString(f));
	    			file = f;
                }
            }
        }
        // Replacing the intent stops later resumes from loading the same shared text or file
        // again.
        setIntent(new Intent());

		// After 1 s, moves focus to the password field and opens the keyboard there.
		passwordField.postDelayed(new Runnable() {
			public void run() {
				passwordField.requestFocus();
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(passwordField, 0);
			}
		}, 1000L);

		if (adview != null) {
			adview.resume();
		}
		
		rateApp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature has to be requested before the content view is set.
		boolean custom = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (custom) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
			// -1000 marks a failed lookup of the platform title container id; only a real id leads
			// to the container's padding being removed.
			int id_titleContainer = -1000;
			try {
				id_titleContainer = Class.forName("com.android.internal.R$id").getField("title_container").getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (id_titleContainer != -1000) {
				ViewGroup tc = (ViewGroup) getWindow().findViewById(id_titleContainer);
				if (tc != null)
					tc.setPadding(0, 0, 0, 0);
			}
		}
		context = getApplicationContext();
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		wl = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Text Encryptor WakeLock");
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		editor = pref.edit();
		runCount = pref.getInt("runCount", 0);
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		passwordField = (EditText) findViewById(R.id.Password);
		editText = (EditText) findViewById(R.id.EditText);
		textView = (TextView) findViewById(R.id.TextView);
		passwordField.setTransformationMethod(new MyTransformation());

		editText.setMaxHeight(Integer.MAX_VALUE);
		editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// With no password, focus is sent back to the password field after 500 ms and no
			// transform is run; otherwise the output is recomputed.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (passwordField.getText().toString().length() == 0) {
					passwordField.postDelayed(new Runnable() {
						public void run() {
							editText.clearFocus();
							passwordField.requestFocus();
							final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(passwordField, 0);
						}
					}, 500L);
				} else {
					String txt = editText.getText().toString();
					boolean ok = setTextView(txt);
					// count equals the text length when the whole text arrived in one change, such
					// as setText from a file or a share; the view then scrolls to the bottom and
					// the cursor goes to the end.
					if (ok && count == txt.length()) {
						((ScrollView) findViewById(R.id.SCROLLER)).post(new Runnable() {
							public void run() {
								((ScrollView) findViewById(R.id.SCROLLER)).fullScroll(ScrollView.FOCUS_DOWN);
								editText.requestFocus();
							}
						});
						editText.setSelection(txt.length());
					}
				}
			}
		});
		passwordField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Each password edit re-runs the transform on the current input with the new password.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String txt = editText.getText().toString();
				boolean ok = setTextView(txt);
				if (ok && count == txt.length()) {
					((ScrollView) findViewById(R.id.SCROLLER)).post(new Runnable() {
						public void run() {
							((ScrollView) findViewById(R.id.SCROLLER)).fullScroll(ScrollView.FOCUS_DOWN);
							editText.requestFocus();
						}
					});
					editText.setSelection(txt.length());
				}
			}
		});
		passwordField.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, IME_NULL, or an Enter key-down moves focus to the text field after 500 ms.
				// Returning false lets the default editor handling go on.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					passwordField.clearFocus();
					editText.postDelayed(new Runnable() {
						public void run() {
							editText.requestFocus();
							final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(editText, 0);
						}
					}, 500L);
				}
				return false;
			}
		});

		((Button) findViewById(R.id.Save)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Writes the output, not the input, so an opened plaintext file is replaced by its
				// ciphertext (or the other way round).
				if (file == null) {
					Toast.makeText(context, getResources().getString(R.string.NoFileOpened), Toast.LENGTH_LONG).show();
				} else {
					IOEssentials.write(textView.getText().toString(), file);
				}
			}
		});

		((Button) findViewById(R.id.Share)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empty output does nothing. The first tap copies the output. A second tap, while
				// the clipboard still holds that same text, empties the clipboard and opens a
				// share chooser with the text.
				String tv = textView.getText().toString();
				if (!tv.equals("")) {
					CharSequence s = clipboard.getText();
					if (s != null && s.toString().equals(tv)) {
						clipboard.setText("");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
						shareIntent.putExtra(Intent.EXTRA_TEXT, s.toString());
						startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.SHARE)));
					} else {
						clipboard.setText(textView.getText().toString());
						Toast.makeText(context, getResources().getString(R.string.Copied), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		((Button) findViewById(R.id.Clear)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A toggle: a non-empty field is saved to previousText and emptied, and pressing
				// again on an empty field restores it with the cursor at the end.
				if (editText.getText().toString().equals("")) {
					editText.setText(previousText);
					editText.setSelection(previousText.length());
				} else {
					previousText = editText.getText().toString();
					editText.setText("");
					Toast.makeText(context, getResources().getString(R.string.Cleared), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		((Button) findViewById(R.id.ReadFromFile)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the picker, limited to txt files; request code 1 is what onActivityResult
				// checks for.
				Intent intent = new Intent(MainActivity.this, FileExplore.class);
		  		intent.putExtra(FileExplore.class.getName() + ".action", getResources().getString(R.string.READ_FROM_FILE));
		  		intent.putExtra(FileExplore.class.getName()+".fileExtension", "txt");
		  		startActivityForResult(intent, 1);
			}
		});

((ImageButton) findViewById(R.id.title_icon)).setOnClickListener(new OnClickListener() {
public void onClick(View v) {
// Opens this app's store page; the catch covers devices with no handler for market URIs.
Intent intent = new Intent(Intent.ACTION_VIEW);
String tmp = "market://details?id=" + getPackageName();
intent.setData(Uri.parse(tmp));
try {
	startActivity(intent);
} catch (android.content.ActivityNotFoundException anfe) {
	// error handling should go here
}}});
		// Ads are set up only when the app is not ad-free; the banner is placed in the DfpAD
		// container.
		if (!SystemEssentialsAndroid.isAdFree(context)) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.DfpAD);
			adview = new PublisherAdView(this);
			adview.setAdUnitId("");
			adview.setAdSizes(AdSize.BANNER);
			adview.setAdListener(new AdListener() {
				public void onAdLoaded() {
					LinearLayout l = (LinearLayout) findViewById(R.id.LL1);
					LayoutParams l1 = (LayoutParams) l.getLayoutParams();
					// A loaded banner pushes LL1 down by 53 dp to make room for it; a failed load
					// puts the margin back to zero.
					l1.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53.0f, getResources().getDisplayMetrics()), 0, 0);
					l.setLayoutParams(l1);
				}

				public void onAdFailedToLoad(int errorCode) {
					LinearLayout l = (LinearLayout) findViewById(R.id.LL1);
					LayoutParams l1 = (LayoutParams) l.getLayoutParams();
					l1.setMargins(0, 0, 0, 0);
					l.setLayoutParams(l1);
				}
			});
			rl.addView(adview);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			adview.loadAd(adRequest);

			
			// The interstitial is only preloaded here; onDestroy decides whether to show it.
			interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId("");
		    interstitial.loadAd(new AdRequest.Builder().build());
		}
	}
	public synchronized void openMarket(View v){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens a store search; a missing handler is caught.
		intent.setData(Uri.parse("market://search?q=pub:examplepublisher"));
		try {
				startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			// error handling should go here
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// Returns early when the picker produced no data or no selected file name.
    	if (data == null){
    		return;
    	}
		final String fName = data.getStringExtra(FileExplore.class.getName() + ".onFileSelect");
		if (fName == null){
			return;
		}
		if (requestCode == 1){
			file = new File(fName);
			// Loads the chosen file's contents into the input, which triggers the watcher and so
			// the transform.
			runOnUiThread(new Runnable() {
				public void run() {
					editText.setText(IOEssentials.readString(file));
				}
			});
		}
	}

	// Text carrying the marker suffix is decrypted, anything else is encrypted and gets the suffix.
	// The iteration count is derived from the password's first and last code points and its length.
	private boolean setTextView(String s) {
		// Returns true only when a transform completed. Empty input blanks the output and returns
		// false. Example: the password "ab" gives 98 + 2 + 97 = 197 iterations, with an empty
		// salt.
		boolean ok = false;
		if (s.length() == 0) {
			textView.setText("");
		} else {
			final int len = passwordField.getText().toString().length();
			try {
				if (!s.endsWith("meltanix.textencryptor")) {
					// Encrypts the input's UTF-8 bytes, then shows the Base64 characters followed
					// by the marker.
					String x = new String(encode(new byte[] {}, passwordField.getText().toString().codePointAt(len - 1) + len + passwordField.getText().toString().codePointAt(0), passwordField.getText().toString(), s.getBytes("UTF-8")));
					if (x != null) {
						textView.setText(x + "meltanix.textencryptor");
					}
				} else {
					// Strips everything from the last marker onward and decrypts the rest. A
					// failed decryption gives null, new String then throws, and the catch blanks
					// the output.
					final String s1 = s.substring(0, s.lastIndexOf("meltanix.textencryptor"));
					String x = new String(decode(new byte[] {}, passwordField.getText().toString().codePointAt(len - 1) + len + passwordField.getText().toString().codePointAt(0), passwordField.getText().toString(), s1), "UTF-8");
					if (x != null) {
						textView.setText(x);
					}
				}
				ok = true;
			} catch (Exception e) {
				textView.setText("");
			}
		}
		return ok;
	}

	/**
	 * Encrypts with AESEncryptor using the given salt, iteration count and password, then
	 * Base64-encodes the raw bytes into chars.
	 */
	public static char[] encode(byte[] salt, int iterations, String password, byte[] text) {
		byte[] rawencryption = null;
		try {
			rawencryption = AESEncryptor.encrypt(salt, iterations, password, text);
		} catch (Exception e) {
		}
		return Base64Encoder.encode(rawencryption);
	}

	/**
	 * The reverse of encode: Base64-decodes, then decrypts. Returns null when decryption throws.
	 */
	public static byte[] decode(byte[] salt, int iterations, String password, String encodedtext) {
		byte[] rawencryption = Base64Encoder.decode(encodedtext);
		byte[] rawdecryption = null;
		try {
			rawdecryption = AESEncryptor.decrypt(salt, iterations, password, rawencryption);
		} catch (Exception e) {
		}
		return rawdecryption;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false here keeps the options menu from being shown.
		return false;
	}
	
	private void rateApp(){
		// Fires only on the eleventh resume, since the count is persisted. A non-cancelable prompt
		// appears after 3.5 s, and "yes" opens the store page.
		if (runCount == 11){
			new Handler().postDelayed(new Runnable() {
		      public void run() {
		   		AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
		   		.setMessage(getResources().getString(R.string.RATEAPP))
		   		.setIcon(android.R.drawable.ic_dialog_info)
		   		.setCancelable(false)
		   		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		   		public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String tmp = "market://details?id=" + getPackageName();
					intent.setData(Uri.parse(tmp));
					try {
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						// error handling should go here
					}
		   		}
		   		})
		   		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		   		public void onClick(DialogInterface dialog, int whichButton) {
		   		}
		   		})
		   		.show();
		   		// Centers the dialog's message text.
		   		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		   		messageText.setGravity(Gravity.CENTER);
		   		
		   		if (dialog != null && !dialog.isShowing()){
		   			dialog.show();
		   		}
		        }
		      }, 3500);
		}
	}
}
