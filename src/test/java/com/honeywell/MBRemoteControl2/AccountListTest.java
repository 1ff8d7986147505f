/*
 * Drives the account list screen Main and the account editor CreateAccount under Robolectric,
 * using AppTest's helpers to seed storage, start activities, press dialog buttons and read back
 * what Storage holds. The small static helpers here script the editor: a row is clicked by its
 * fixed id (123 name, 124 address, 125 group, 126 key), the dialog it opens is filled and
 * confirmed, and the resume button runs the editor's checks. The tests cover the first start,
 * creating, editing and deleting accounts, the start account, the password gate, the info dialog,
 * quitting and opening an account while offline. Storage is overwritten by store at the start of
 * most tests, so each sees only the accounts it wrote.
 */
package com.honeywell.MBRemoteControl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account list. */
public class AccountListTest extends AppTest {
	/**
	 * The two names the app lists at positions 0 and 1 on a first start; the editor refuses either
	 * as the name of a new account (nameError).
	 */
	static final String DE = "Test-Account Deutsch", EN = "Test-Account English";

	/**
	 * Calls the list's long-click listener directly, passing the child view at pos and pos as both
	 * position and id; the tests then expect a dialog whose neutral button opens the editor and
	 * whose positive button asks to delete.
	 */
	static void longPress(Main main, int pos) {
		list(main).getOnItemLongClickListener().onItemLongClick(list(main), list(main).getChildAt(pos), pos, pos);
	}

	/** Types text into the editor row with the given id (123 name, 124 address, 126 key). */
	static void enter(CreateAccount editor, int row, String text) {
		// Clicking the row opens its input dialog, which dialog() then returns as the latest
		// AlertDialog; only the key row 126 uses textfield_key, the name and address rows use
		// textfield.
		editor.findViewById(row).performClick();
		// Taken after the click so it is the dialog this row just opened.
		AlertDialog d = dialog();
		((EditText) d.findViewById(row == 126 ? R.id.textfield_key : R.id.textfield)).setText(text);
		press(d, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Opens the group row, clicks the given radio button and confirms; dialog() is asked again for
	 * the press and still returns the same group dialog.
	 */
	static void group(CreateAccount editor, int radio) {
		editor.findViewById(125).performClick();
		dialog().findViewById(radio).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * A refused save shows a toast and leaves the editor open; a save that passes finishes the
	 * editor with a result code.
	 */
	static void resume(CreateAccount editor) {
		editor.findViewById(R.id.resumeCreateAccount).performClick();
	}

	/**
	 * Nothing stored yet, so the app writes its two test accounts; every entry reads as its index,
	 * a space and the account name.
	 */
	@Test
	public void firstStartStoresTestAccountsAndLaterStartsListWhatIsStored() {
		Main main = startMain();
		assertEquals(Arrays.asList("0 " + DE, "1 " + EN), entries(main));
		assertEquals(text(R.string.app_name), ((Toolbar) main.findViewById(R.id.my_toolbar2)).getTitle());
		assertEquals("203.0.113.10:3080", stored().accounts.get(1).getIp());

		// Overwriting storage changes what the next start lists, so the list is read from storage
		// on each start.
		store(info(new Account("Zentrale", "127.0.0.1:1", "2", "")));
		assertEquals(Arrays.asList("0 Zentrale"), entries(startMain()));

		// An empty Info gives one placeholder entry (R.string.empty), and tapping it starts no
		// activity.
		store(info());
		Main empty = startMain();
		assertEquals(Arrays.asList(text(R.string.empty)), entries(empty));
		shadowOf(list(empty)).performItemClick(0);
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	/**
	 * The checks fire in this order: name and address only give missingInformation; adding group 3
	 * and a 10-character key gives keyLength; a 32-character key with name EN or DE gives
	 * nameError; a new name then saves.
	 */
	@Test
	public void createAccountChecksItsFieldsAndStoresIt() {
		Main main = startMain();
		shadowOf(main).clickMenuItem(R.id.createAccount);
		CreateAccount editor = startNext(main, CreateAccount.class).get();
		assertEquals(text(R.string.app_name) + " - " + text(R.string.createAccount), editor.getTitle());

		enter(editor, 123, "Zentrale");
		enter(editor, 124, "127.0.0.1:8080");
		resume(editor);
		assertEquals(text(R.string.missingInformation), ShadowToast.getTextOfLatestToast());
		group(editor, R.id.radio3);
		enter(editor, 126, "0123456789");
		resume(editor);
		assertEquals(text(R.string.keyLength), ShadowToast.getTextOfLatestToast());
		enter(editor, 126, "00112233445566778899AABBCCDDEEFF");
		enter(editor, 123, EN);
		resume(editor);
		assertEquals(text(R.string.nameError), ShadowToast.getTextOfLatestToast());
		enter(editor, 123, DE);
		resume(editor);
		assertEquals(text(R.string.nameError), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		enter(editor, 123, "Zentrale");
		((CheckBox) editor.findViewById(R.id.checkIpLast)).setChecked(true);
		resume(editor);
		assertTrue(editor.isFinishing());
		// -99 is the result code of a newly created account; the list only changes when Main
		// receives it.
		assertEquals(-99, shadowOf(editor).getResultCode());
		// Robolectric does not pass a finished activity's result back, so it is delivered to Main
		// by hand with the intent Main started for it.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -99, null);
		assertEquals("2 Zentrale", entries(main).get(2));
		assertEquals(text(R.string.saveOk) + " Zentrale", ShadowToast.getTextOfLatestToast());
		Account a = stored().accounts.get(2);
		assertEquals(Arrays.asList("127.0.0.1:8080", "3", "00112233445566778899AABBCCDDEEFF"), Arrays.asList(a.getIp(), a.getGroup(), a.getKey()));
		// The ticked checkIpLast box made the new account the start account.
		assertEquals("Zentrale", stored().getStartWithAccount());
	}

	/**
	 * Long press then the neutral button opens the editor for an existing account; saving it
	 * returns 5 instead of -99 and replaces the account in place at index 0.
	 */
	@Test
	public void editAccountSavesChangesAndKeepsReservedAddressesReadOnly() {
		store(info(new Account("Zentrale", "127.0.0.1:8080", "2", ""), new Account("Demo", "203.0.113.30:2080", "1", "")));
		Main main = startMain();
		longPress(main, 0);
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		CreateAccount editor = startNext(main, CreateAccount.class).get();
		assertEquals(text(R.string.app_name) + " - " + text(R.string.accountSettings), editor.getTitle());
		editor.findViewById(125).performClick();
		// The group dialog comes up with the stored group 2 already ticked.
		assertTrue(((android.widget.RadioButton) dialog().findViewById(R.id.radio2)).isChecked());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		enter(editor, 123, "Haus");
		enter(editor, 124, "127.0.0.1:9090");
		resume(editor);
		assertEquals(5, shadowOf(editor).getResultCode());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 5, null);
		assertEquals(Arrays.asList("0 Haus", "1 Demo"), entries(main));
		assertEquals("127.0.0.1:9090", stored().accounts.get(0).getIp());
		assertEquals(text(R.string.saveOk) + " Haus", ShadowToast.getTextOfLatestToast());

		longPress(main, 1);
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		CreateAccount reserved = startNext(main, CreateAccount.class).get();
		// Child 1 of the address row is the view that shows the value.
		assertEquals("*****", ((TextView) ((android.view.ViewGroup) reserved.findViewById(124)).getChildAt(1)).getText().toString());
		assertFalse(reserved.findViewById(123).isClickable());
		assertFalse(((Button) reserved.findViewById(R.id.resumeCreateAccount)).isEnabled());
		reserved.findViewById(R.id.cancelCreateAccount).performClick();
		assertEquals(-1, shadowOf(reserved).getResultCode());
	}

	/** Stores "Büro" as the start account and starts the list; the account it opens by itself is left unstarted. */
	static Main startWithBuero() {
		Info info = info(new Account("Büro", "127.0.0.1:8080", "1", ""));
		info.setStartWithAccount("Büro");
		store(info);
		Main main = startMain();
		// Consumes the activity Main started on its own for the start account, so later checks see
		// only what the test itself triggers.
		shadowOf(main).getNextStartedActivity();
		return main;
	}

	@Test
	public void renamingWithTheStartBoxUntickedClearsTheStartAccount() {
		// The editor for the start account opens with checkIpLast already ticked; unticking it and
		// saving under a new name clears the start account, so a fresh start opens nothing.
		Main main = startWithBuero();
		longPress(main, 0);
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		CreateAccount editor = startNext(main, CreateAccount.class).get();
		CheckBox box = editor.findViewById(R.id.checkIpLast);
		assertTrue(box.isChecked());
		box.setChecked(false);
		enter(editor, 123, "Büro 2");
		resume(editor);
		assertEquals("", stored().getStartWithAccount());
		assertNull(shadowOf(startMain()).getNextStartedActivity());
	}

	@Test
	public void aRefusedSaveLeavesTheStartAccountAsItWas() {
		// A save refused for the name EN leaves the stored start account alone even though the box
		// was ticked at the time; after unticking and a valid name the account saves with -99 and
		// "Büro" stays the start account.
		Main main = startWithBuero();
		shadowOf(main).clickMenuItem(R.id.createAccount);
		CreateAccount editor = startNext(main, CreateAccount.class).get();
		CheckBox box = editor.findViewById(R.id.checkIpLast);
		box.setChecked(true);
		enter(editor, 123, EN);
		enter(editor, 124, "127.0.0.1:9090");
		group(editor, R.id.radio1);
		resume(editor);
		assertEquals(text(R.string.nameError), ShadowToast.getTextOfLatestToast());
		box.setChecked(false);
		enter(editor, 123, "Kiosk");
		resume(editor);
		assertEquals(-99, shadowOf(editor).getResultCode());
		assertEquals("Büro", stored().getStartWithAccount());
	}

	@Test
	public void deleteAccountAfterConfirmationClearsTheStartAccount() {
		Info info = info(new Account("Zentrale", "127.0.0.1:8080", "1", ""), new Account("Haus", "127.0.0.1:9090", "1", ""));
		// With a password set Main shows its password prompt first; it is dismissed with the
		// negative button before the list is used.
		info.setLoginCheck("x"); // keeps the start account from opening
		info.setStartWithAccount("Haus");
		store(info);
		Main main = startMain();
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		// Long press then positive asks for confirmation; the negative answer keeps both accounts,
		// the positive one deletes Haus, toasts deleteOk and clears the start account, since Haus
		// was it.
		longPress(main, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, entries(main).size());
		longPress(main, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("0 Zentrale"), entries(main));
		assertEquals(text(R.string.deleteOk) + " Haus", ShadowToast.getTextOfLatestToast());
		assertEquals("", stored().getStartWithAccount());
		assertEquals(1, stored().accounts.size());
	}

	/**
	 * Fills both new-password fields and confirms; a mismatch toasts errorPassword and keeps the
	 * dialog showing.
	 */
	static void setPassword(AlertDialog d, String pw1, String pw2) {
		((EditText) d.findViewById(R.id.pw1)).setText(pw1);
		((EditText) d.findViewById(R.id.pw2)).setText(pw2);
		press(d, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Types into the password prompt of the latest dialog and confirms it.
	 */
	static void enterPassword(String pw) {
		((EditText) dialog().findViewById(R.id.textfield_password)).setText(pw);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * The password is stored as loginCheck exactly as entered; changing it first asks for the
	 * current one, and an empty pair clears it and toasts savePassword.
	 */
	@Test
	public void setChangeAndClearThePassword() {
		Main main = startMain();
		shadowOf(main).clickMenuItem(R.id.setPassword);
		AlertDialog newPassword = dialog();
		setPassword(newPassword, "1234", "4321");
		assertEquals(text(R.string.errorPassword), ShadowToast.getTextOfLatestToast());
		assertTrue(newPassword.isShowing());
		setPassword(newPassword, "1234", "1234");
		assertFalse(newPassword.isShowing());
		assertEquals("1234", stored().getLoginCheck());

		// changing asks for the current password first
		shadowOf(main).clickMenuItem(R.id.setPassword);
		AlertDialog check = dialog();
		assertTrue(check.findViewById(R.id.textfield_password) != null);
		enterPassword("1234");
		assertFalse(check.isShowing());
		// After the correct entry the new-password dialog is found second from the end of the
		// shown dialogs, not through dialog().
		AlertDialog second = (AlertDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().get(
				org.robolectric.shadows.ShadowDialog.getShownDialogs().size() - 2);
		assertTrue(second.isShowing());
		setPassword(second, "", "");
		assertEquals("", stored().getLoginCheck());
		assertEquals(text(R.string.savePassword), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each wrong entry disables the field and shows a wait that doubles: 2 s after the first, 4 s
	 * after the second.
	 */
	@Test
	public void passwordGateLocksWrongEntriesLongerEachTimeAndCancelKeepsTheLock() {
		Info info = info(new Account("Zentrale", "127.0.0.1:8080", "1", ""));
		info.setLoginCheck("geheim");
		store(info);
		Main main = startMain();
		EditText field = dialog().findViewById(R.id.textfield_password);
		TextView progress = dialog().findViewById(R.id.textfield_progress);
		enterPassword("falsch");
		assertFalse(field.isEnabled());
		assertEquals(text(R.string.wait) + " 2s", progress.getText().toString());
		// Measured in wall time, because the lock runs on the app's own timing and waitFor pumps
		// the main looper while it waits.
		long locked = System.currentTimeMillis();
		waitFor("input released", field::isEnabled);
		assertTrue(System.currentTimeMillis() - locked >= 1900);
		enterPassword("falsch");
		assertEquals(text(R.string.wait) + " 4s", progress.getText().toString());

		// Cancel finishes Main but keeps the lock: two attempts and a positive lock time stay in
		// storage.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertEquals(2, stored().getLoginAttempts());
		assertTrue(stored().getLockTime() > 0);

		// The next start reads the stored lock, so the field starts disabled until that lock has
		// run out; the right password then closes the prompt and resets attempts and lock time to
		// 0.
		Main again = startMain();
		EditText field2 = dialog().findViewById(R.id.textfield_password);
		assertFalse(field2.isEnabled());
		waitFor("old lock waited out", field2::isEnabled);
		enterPassword("geheim");
		assertFalse(dialog().isShowing());
		assertFalse(again.isFinishing());
		assertEquals(0, stored().getLoginAttempts());
		assertEquals(0, stored().getLockTime());
	}

	@Test
	public void infoDialogAddsTheMissingTestAccounts() {
		// Only EN is stored; closing the info dialog with the negative button appends the missing
		// DE as entry 1 and writes both to storage.
		store(info(new Account(EN, "203.0.113.10:3080", "1", "11111111111111111111111111111111")));
		Main main = startMain();
		shadowOf(main).clickMenuItem(R.id.info);
		android.view.ViewGroup custom = dialog().findViewById(android.R.id.custom);
		assertEquals(text(R.string.infoText), ((TextView) custom.getChildAt(0)).getText().toString());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("0 " + EN, "1 " + DE), entries(main));
		assertEquals(2, stored().accounts.size());
	}

	@Test
	public void quitAsksFirst() {
		// The quit item only asks; the negative answer keeps Main running and the positive one
		// finishes it.
		Main main = startMain();
		shadowOf(main).clickMenuItem(R.id.quit);
		assertEquals(text(R.string.askQuit), shadowOf(dialog()).getMessage());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.quit);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	/**
	 * A stored start account opens at once, through an activity whose "account" extra carries that
	 * Account; once a password is set, nothing starts before the password is entered.
	 */
	@Test
	public void startAccountOpensByItselfWithoutPassword() {
		Info info = info(new Account("Zentrale", "127.0.0.1:8080", "1", ""), new Account("Haus", "127.0.0.1:9090", "1", ""));
		info.setStartWithAccount("Haus");
		store(info);
		Main main = startMain();
		Account opened = (Account) shadowOf(main).getNextStartedActivity().getSerializableExtra("account");
		assertEquals("127.0.0.1:9090", opened.getIp());

		info.setLoginCheck("geheim");
		store(info);
		Main gated = startMain();
		assertNull(shadowOf(gated).getNextStartedActivity());
	}

	@Test
	public void openingAnAccountOfflineShowsAToast() {
		store(info(new Account("Zentrale", "127.0.0.1:1", "1", "")));
		Main main = startMain();
		// With the active network info set to null, tapping an account toasts the connection
		// message and starts no activity.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(list(main)).performItemClick(0);
		assertEquals(text(R.string.connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
