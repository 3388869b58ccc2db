/*
 * Robolectric tests that drive MainActivity through its views. Each test builds a fresh activity,
 * sets the password and input fields, and reads the output view straight away, so the tests rely
 * on the output updating as soon as text is set. Shadows supply toasts, started intents, dialogs,
 * the clipboard and wake locks, and the tests cover round trips, masking and focus, sharing, file
 * picking, saving, the ad banner and the rating prompt.
 */
package info.meltanix.textencryptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import info.meltanix.core.ui.FileExplore;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Prefix for the extra keys, built the same way as FileExplore's NAME.
	 */
	private static final String FE = FileExplore.class.getName();
	// "Grüße, мир" encrypted with the password "secret".
	private static final String CIPHER = "Pfk2zMIE81AsxExJQyimWxkFuin5nixD9uYTkqKYkNY=meltanix.textencryptor";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * The controller is kept so that a test can later pause, resume or destroy this same activity.
	 */
	private void start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
	}

	private void start() {
		start(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * The password is set first, so that setting the text computes the output with the new
	 * password.
	 */
	private void type(String password, String text) {
		((EditText) activity.findViewById(R.id.Password)).setText(password);
		((EditText) activity.findViewById(R.id.EditText)).setText(text);
	}

	private String input() {
		return ((EditText) activity.findViewById(R.id.EditText)).getText().toString();
	}

	private String output() {
		return ((TextView) activity.findViewById(R.id.TextView)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void startsWithTitleViewsAndMenu() {
		start();
		assertTrue(activity.findViewById(R.id.title_icon).isShown());
		assertTrue(activity.findViewById(R.id.Password).isShown());
		assertTrue(activity.findViewById(R.id.EditText).isShown());
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		// The wake lock is held while the activity is in front; the privacy test checks that
		// pausing releases it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void encryptsAndDecryptsBack() {
		start();
		type("secret", "Grüße, мир");
		String cipher = output();
		// The output of an encryption ends with this package-name suffix.
		assertTrue(cipher.endsWith("meltanix.textencryptor"));
		type("secret", cipher);
		assertEquals("Grüße, мир", output());
		// A fixed cipher text, so a change to the cipher format or to key derivation breaks this
		// check.
		type("secret", CIPHER);
		assertEquals("Grüße, мир", output());
	}

	@Test
	public void wrongOrEmptyPasswordShowsNothing() {
		start();
		// A password that differs only in case gives an empty output rather than an error text.
		type("secreT", CIPHER);
		assertEquals("", output());
		// An empty password gives no output even for plain text.
		type("", "plain");
		assertEquals("", output());
	}

	@Test
	public void keepsPasswordPrivateWhileInUse() {
		start();
		// Lets work posted with delays of up to a second run before focus is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TextView password = activity.findViewById(R.id.Password);
		// DONE on the password moves focus to the input field once the posted work runs.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(activity.findViewById(R.id.EditText).hasFocus());
		password.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		type("", "text");
		// With an empty password, editing the text sends focus back to the password field after a
		// delay.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(password.hasFocus());
		type("pw1", "text");
		// The laid-out text shows three stars for "pw1", so MyTransformation is in use.
		assertEquals("***", password.getLayout().getText().toString());
		// Pausing wipes the password and the output and releases the wake lock.
		controller.pause();
		assertEquals("", password.getText().toString());
		assertEquals("", output());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void copiesThenShares() {
		start();
		click(R.id.Share);
		// With no output, Share does nothing, not even a toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		type("pw", "hi");
		// The first Share copies the output and starts nothing; the second clears the clipboard
		// and starts a chooser that wraps the send intent in EXTRA_INTENT.
		click(R.id.Share);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(output(), clipboard.getText().toString());
		assertEquals("Copied", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(R.id.Share);
		assertEquals("", clipboard.getText().toString());
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(output(), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Text Encryptor", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void clearsThenRestores() {
		start();
		type("", "draft");
		// Clear works as a toggle: the first click empties the input, and the second puts "draft"
		// back.
		click(R.id.Clear);
		assertEquals("", input());
		assertEquals("Cleared", ShadowToast.getTextOfLatestToast());
		click(R.id.Clear);
		assertEquals("draft", input());
	}

	/**
	 * Joins the adapter's rows with spaces so a whole listing compares as one string.
	 */
	private static String items(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(list.getAdapter().getItem(i)).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void readsFilePickedInFileExplore() throws Exception {
		// The files go into the storage root that FileExplore starts from; b.png is filtered out
		// because the extension passed is "txt".
		File root = Environment.getExternalStorageDirectory();
		File sub = new File(root, "sub");
		sub.mkdirs();
		Files.write(new File(root, "a.txt").toPath(), "A".getBytes());
		Files.write(new File(root, "b.png").toPath(), "B".getBytes());
		Files.write(new File(sub, "c.txt").toPath(), "from c".getBytes());
		start();
		click(R.id.ReadFromFile);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(FE, pick.getComponent().getClassName());
		assertEquals("txt", pick.getStringExtra(FE + ".fileExtension"));
		FileExplore explorer = Robolectric.buildActivity(FileExplore.class, pick).setup().get();
		assertEquals("Read from file", explorer.getTitle());
		ListView list = explorer.getListView();
		// Row 0 is "..", so position 2 is sub/, and clicking it lists sub.
		assertEquals(".. a.txt sub/", items(list));
		list.performItemClick(null, 2, 0);
		assertEquals(".. c.txt", items(list));
		list.performItemClick(null, 0, 0);
		assertEquals(".. a.txt sub/", items(list));
		list.performItemClick(null, 2, 0);
		// Inside sub, row 1 is c.txt; picking it sets RESULT_OK with its path.
		list.performItemClick(null, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		// The two activities are not linked here, so receiveResult hands the picker's result to
		// MainActivity by hand.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
		assertEquals("from c", input());
	}

	@Test
	public void savesOutputToFileOpenedFromAnotherApp() throws Exception {
		// A content URI that resolves to no file leaves nothing to save.
		start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://docs/none/note.txt"), "text/plain"));
		click(R.id.Save);
		assertEquals("No file opened", ShadowToast.getTextOfLatestToast());
		File file = new File(Environment.getExternalStorageDirectory(), "note.txt");
		Files.write(file.toPath(), "hello".getBytes());
		// A file URI loads the file's contents into the input field.
		start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain"));
		assertEquals("hello", input());
		type("", "edited");
		// Pausing and resuming keeps the edited text instead of reading the file again.
		controller.pause().resume();
		assertEquals("edited", input());
		((EditText) activity.findViewById(R.id.Password)).setText("pw");
		click(R.id.Save);
		// Save writes the current output, not the input, into the opened file.
		assertEquals(output(), new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void receivesSharedText() {
		// Shared plain text from ACTION_SEND lands in the input field.
		start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared"));
		assertEquals("shared", input());
	}

	@Test
	public void opensMarketFromTitleBar() {
		start();
		click(R.id.title_icon);
		assertEquals("market://details?id=info.meltanix.textencryptor", shadowOf(activity).getNextStartedActivity().getDataString());
		((ViewGroup) activity.findViewById(R.id.title_icon).getParent()).getChildAt(2).performClick();
		assertEquals("market://search?q=pub:examplepublisher", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void asksForRatingOnEleventhStart() {
		// With runCount preset to 10, this start is the eleventh, and the dialog must appear
		// between 3 and 3.5 seconds after it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("runCount", 10).commit();
		start();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.RATEAPP), shadowOf(dialog).getMessage().toString());
		// The positive button opens this app's market page.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=info.meltanix.textencryptor", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void showsBannerUnlessPaid() {
		start();
		ViewGroup ad = activity.findViewById(R.id.DfpAD);
		assertTrue(ad.getChildAt(0) instanceof PublisherAdView);
		// Destroying the activity removes the banner view from its container.
		controller.pause().stop().destroy();
		assertEquals(0, ad.getChildCount());
		PackageInfo paid = new PackageInfo();
		paid.packageName = "info.meltanix.textencryptor.adfree";
		// Once the .adfree package is installed, the next start adds no banner at all.
		shadowOf(activity.getPackageManager()).installPackage(paid);
		start();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.DfpAD)).getChildCount());
	}
}
