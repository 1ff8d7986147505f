/*
 * Lists the stored accounts, opens a presentation screen when an account is tapped, and opens a
 * create or edit screen from the menu or a long press. All of it lives in one Info object that
 * Storage reads and writes under the key "new". An optional password is asked for at start. Each
 * wrong entry disables input, and a worker thread counts a growing lock time down, posting
 * messages through MyHandler so the UI thread updates the dialog. Lock time and attempt count are
 * saved on pause and on cancel, so a lock carries over to the next run.
 */
package com.honeywell.MBRemoteControl2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Main extends AppCompatActivity implements OnItemLongClickListener, Constants, OnItemClickListener
{
	/**
	 * Dialog for typing a new password twice; the password check's Cancel also closes it when it
	 * is showing.
	 */
	private AlertDialog ad;
	/**
	 * Dialog asking for the stored password; blockField and releaseField disable and enable its
	 * input and OK button.
	 */
	private AlertDialog ad2;
	private AlertDialog adOptions;
	private AlertDialog adDelete;
	/**
	 * Raised before a child activity is started, so onPause knows this activity is only covered
	 * and skips saving and finishing.
	 */
	public static boolean presentationFlag = false;
	public static boolean createAccountFlag = false;
	/**
	 * When set, onResume repeats the start-up password check or the auto-start of an account, then
	 * clears it.
	 */
	public static boolean presentationWasPaused = false;
	private ArrayList<String> accountNames;
	private Info info;
	private Storage storage;
	private ArrayAdapter<String> adapter;
	private ListView listview;
	private EditText inputField;
	private TextView progressField;
	/**
	 * Request codes that tell onActivityResult which child activity returned.
	 */
	private int createAccountResult = 1;
	private int presentationResult = 2;
	/**
	 * Position of the account last opened, so a presentation result is written back to that
	 * account.
	 */
	private int clickedAccount;
	/**
	 * Stored password; an empty string means no password is set and no check is shown.
	 */
	private String pwd;
	/**
	 * Seconds the password input stays disabled; the timer thread counts it down and
	 * updateProgress displays it.
	 */
	private int lockTime;
	/**
	 * Wrong entries so far; only a correct password resets it to zero.
	 */
	private int loginAttempts;
	private boolean timerRunning = true;
	// The newest countdown thread; an older one ends when it sees it is no longer this one.
	private volatile Thread timerThread;
	/**
	 * Static message slot, refilled by the timer thread for each post.
	 */
	private static Message message;
	private final MyHandler myHandler = new MyHandler(this);
	private DisplayMetrics dm;
	/**
	 * Screen size in pixels, set by calcDisplaySettings and read through these statics.
	 */
	public static int xdim, ydim;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolbartest);

		dm = new DisplayMetrics();
		calcDisplaySettings(dm);
		storage = new Storage();
		accountNames = new ArrayList<String>();
		// Returns null when nothing is stored yet, which leads to the seeding branch below.
		info = storage.read("new", this);

		if(info != null)
		{
			// Rows read "index name", e.g. "0 " followed by the name, so each row keeps its
			// position in info.accounts.
			for(int i = 0; i < info.accounts.size(); i++)
				accountNames.add(i + " " + info.accounts.get(i).getName());

			// The placeholder row keeps the list non-empty; the click handlers skip any row whose
			// text equals it.
			if(info.accounts.size() == 0)
				accountNames.add(getString(R.string.empty));
		}
		else
		{
			// First start: two demo accounts are created and saved at once, so the next start
			// reads them back.
			info = new Info();

			Account account1 = new Account(TESTACCOUNT_NAME_DE, TESTACCOUNT_IP_DE, "1", "11111111111111111111111111111111");
			Account account2 = new Account(TESTACCOUNT_NAME_EN, TESTACCOUNT_IP_EN, "1", "11111111111111111111111111111111");
			info.addAccount(account1);
			info.addAccount(account2);

			storage.write("new", info, this);
			accountNames.add(0 + " " + info.accounts.get(0).getName());
			accountNames.add(1 + " " + info.accounts.get(1).getName());
		}

		// Restores a lock from an earlier run, so closing the app during a lock does not clear it.
		lockTime = info.getLockTime();
		loginAttempts = info.getLoginAttempts();


		pwd = info.getLoginCheck();

		// closeApp true makes Cancel save the lock state and finish the activity.
		if(!pwd.equals(""))
			checkPassword(true);

		adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,accountNames);

		listview = findViewById(R.id.mylistview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		listview.setLayoutParams(params);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);


		// Auto-opens the start account only when no password is set, so a password dialog always
		// comes first. If several accounts share the name, the last match wins.
		if(!info.getStartWithAccount().equals("") && pwd.equals(""))
		{
			int x = -1;
			for(int i = 0; i < info.accounts.size(); i++)
			{
				if(info.accounts.get(i).getName().equals(info.getStartWithAccount()))
					x = i;
			}
			onItemClick(null, null, x, 0);
		}

		Toolbar myToolbar = findViewById(R.id.my_toolbar2);
		setSupportActionBar(myToolbar);
	}

	public void onItemClick (AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// Compares the row text, not the position, to skip the placeholder row.
		if(!accountNames.get(position).contentEquals(getString(R.string.empty)))
		{
			if(isOnline())
			{
				presentationFlag = true;
				clickedAccount = position;
				Intent intent = new Intent(this, PresentationActivity.class);
				// The position is also kept in clickedAccount, so the presentation result updates
				// the same account.
				intent.putExtra("account", info.accounts.get(position));
				intent.putExtra("index", position);
				startActivityForResult(intent, presentationResult);
			}
			else
				Toast.makeText(this, getString(R.string.connection), Toast.LENGTH_SHORT).show();
		}
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Offers delete or edit for a real account; returning false for the placeholder leaves the
	 * long press unhandled.
	 */
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
	{
		if(accountNames.get(position).contentEquals(getString(R.string.empty)))
			return false;

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.options));
		ad.setMessage(getString(R.string.whattodo));

		ad.setPositiveButton(getString(R.string.delete), new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				deleteDialog(position);
			}
		});

		ad.setNeutralButton(getString(R.string.edit), new OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				createAccountFlag = true;
				Intent intent = new Intent(Main.this, CreateAccount.class);
				intent.putExtra("info", info);
				// mode carries the position of the account to edit; the create entry in the menu
				// sends no mode.
				intent.putExtra("mode", position);
				startActivityForResult(intent, createAccountResult);
			}
		});

		ad.setNegativeButton(getString(R.string.cancel), new OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		});

		adOptions = ad.create();
		adOptions.show();

		return true;
	}

	private void deleteDialog(final int pos)
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.deleteDialog));

		ad.setPositiveButton(getString(R.string.delete), new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Name is read before removal, for the toast and the start-account check.
				String name = info.accounts.get(pos).getName();

				// Clears the start account if it is the one deleted, so start-up does not search
				// for a name that is gone.
				if(info.getStartWithAccount().contentEquals(name))
					info.setStartWithAccount("");

				info.removeAccount(pos);

				// The list is refreshed from storage either way, so a failed write shows the account
				// again as it is still stored.
				if(storage.write("new", info, Main.this))
					Toast.makeText(Main.this, getString(R.string.deleteOk) + " " + name, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(Main.this, getString(R.string.deleteError) + " " + name, Toast.LENGTH_SHORT).show();
				updateList();
			}
		});

		ad.setNegativeButton(getString(R.string.cancel), new OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		});

		adDelete = ad.create();
		adDelete.show();
	}

	protected void updateList()
	{
		// Rebuilds the rows from storage, not from memory; if the read returns null, the list
		// stays empty and info becomes null.
		accountNames.clear();
		info = storage.read("new", this);

		if(info != null)
		{
			for(int i = 0; i < info.accounts.size(); i++)
				accountNames.add(i + " " + info.accounts.get(i).getName());

			if(info.accounts.size() == 0)
				accountNames.add(getString(R.string.empty));
		}

		// The adapter wraps accountNames itself, so refilling the same list and notifying is
		// enough.
		adapter.notifyDataSetChanged();
	}

	protected void onPause()
	{
		super.onPause();
		// Leaving without having started a child activity saves the lock state and finishes, so a
		// return starts over at onCreate and its password check.
		if(!Main.presentationFlag && !Main.createAccountFlag)
		{
			info.setLockTime(lockTime);
			info.setLoginAttempts(loginAttempts);
			storage.write("new", info, this);

			finish();
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses dialogs still showing, so their windows are not leaked when the activity is
		// destroyed.
		if(ad2 != null && ad2.isShowing())
			ad2.dismiss();
		if(ad != null && ad.isShowing())
			ad.dismiss();
		if(adOptions != null && adOptions.isShowing())
			adOptions.dismiss();
		if(adDelete != null && adDelete.isShowing())
			adDelete.dismiss();
	}

	protected void onResume()
	{
		super.onResume();
		if(presentationWasPaused)
		{
			if(!pwd.equals(""))
				checkPassword(true);
			else if(!info.getStartWithAccount().equals(""))
			{
				int x = -1;
				for(int i = 0; i < info.accounts.size(); i++)
				{
					if(info.accounts.get(i).getName().equals(info.getStartWithAccount()))
						x = i;
				}
				onItemClick(null, null, x, 0);
			}
			presentationWasPaused = false;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == createAccountResult)
		{
			// -1 and 0 are RESULT_OK and RESULT_CANCELED, and both mean nothing to report. -99
			// means a new account was appended; any other code is the edited index plus 5, so 7
			// names account 2.
			if(resultCode != -1 && resultCode != 0)
			{
				if(resultCode == -99)
				{
					updateList();
					Toast.makeText(Main.this, getString(R.string.saveOk) + " " + info.accounts.get(info.accounts.size() - 1).getName(), Toast.LENGTH_SHORT).show();
				}
				else
				{
					updateList();
					Toast.makeText(Main.this, getString(R.string.saveOk) + " " + info.accounts.get(resultCode - 5).getName(), Toast.LENGTH_SHORT).show();
				}
			}
			// Cleared on every create or edit result, so the next onPause saves and finishes
			// again.
			createAccountFlag = false;
		}
		else if(requestCode == presentationResult)
		{
			// 99 copies the start page and page lists from PresentationActivity statics into the
			// clicked account and saves them; -33 closes this activity too.
			if(resultCode == 99)
			{
				info.accounts.get(clickedAccount).setStartPage(PresentationActivity.startseite);
				info.accounts.get(clickedAccount).setChosenPages(PresentationActivity.chosenPagesFromDevice);
				info.accounts.get(clickedAccount).setAllowedPages(PresentationActivity.allowedPagesFromDevice);
				storage.write("new", info, this);
			}
			else if(resultCode == -33)
			{
				finish();
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenuitems, menu);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch(item.getItemId())
		{
			case R.id.info:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.info));

				LayoutInflater inflater2 = LayoutInflater.from(this);
				// The throwaway parent gives the inflater layout params without attaching the
				// view.
				View view2 = inflater2.inflate(R.layout.infopage, new LinearLayout(inflater2.getContext()), false);

				alert.setView(view2);

				alert.setPositiveButton(getString(R.string.ok), new OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
					}
				});

				alert.setNegativeButton(getString(R.string.addTestAccounts), new OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						addTestAccounts();
					}
				});
				alert.show();
				break;

			case R.id.createAccount:
				createAccountFlag = true;
				Intent intent2 = new Intent(this, CreateAccount.class);
				intent2.putExtra("info", info);
				startActivityForResult(intent2, createAccountResult);
				break;

			case R.id.setPassword:
				setPassword();
				break;

			case R.id.quit:
				AlertDialog.Builder alti = new AlertDialog.Builder(this);
				alti.setTitle(getString(R.string.quit));
				alti.setMessage(getString(R.string.askQuit));

				alti.setPositiveButton(getString(R.string.yes), new OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						finish();
					}
				});

				alti.setNegativeButton(getString(R.string.no), new OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
					}
				});

				AlertDialog ad = alti.create();
				ad.show();
				break;

			default:
				break;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	public void calcDisplaySettings(DisplayMetrics dm)
	{
		// Fills dm with the current display size, then copies width and height into the static
		// xdim and ydim.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		xdim = dm.widthPixels;
		ydim = dm.heightPixels;
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is still connecting counts as online.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	public void setPassword()
	{
		// With a password set, the check dialog opens above the new-password dialog, so the old
		// password must be entered first; cancelling the check closes both.
		if(!pwd.equals(""))
		{
			passwordInputDialog();
			checkPassword(false);
		}
		else
			passwordInputDialog();
	}

	private void passwordInputDialog()
	{
		LayoutInflater inflater3 = LayoutInflater.from(this);
		View view3 = inflater3.inflate(R.layout.set_password, new LinearLayout(inflater3.getContext()), false);

		AlertDialog.Builder bib3 = new AlertDialog.Builder(this);
		// Not cancelable, so only the buttons can close the dialog.
		bib3.setCancelable(false);
		bib3.setView(view3);
		bib3.setTitle(getString(R.string.newPassword));

		final EditText inputField1 = view3.findViewById(R.id.pw1);
		final EditText inputField2 = view3.findViewById(R.id.pw2);

		// The empty listener only makes the button exist; its real handler is attached after show,
		// when getButton can return it.
		bib3.setPositiveButton(getString(R.string.ok), new OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		});

		bib3.setNegativeButton(getString(R.string.cancel), new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		ad = bib3.create();
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ad.show();

		// Replaces the default handler so the dialog stays open when the passwords differ
		ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Two equal entries, including two empty ones, replace pwd and are saved; an empty
				// password turns the check off.
				if(inputField1.getText().toString().equals(inputField2.getText().toString()))
				{
					pwd = inputField1.getText().toString();
					info.setLoginCheck(pwd);
					if(storage.write("new", info, Main.this))
						Toast.makeText(Main.this, getString(R.string.savePassword), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(Main.this, getString(R.string.errorSavePassword), Toast.LENGTH_SHORT).show();

					ad.dismiss();
				}
				else
					Toast.makeText(Main.this, getString(R.string.errorPassword), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the password prompt. closeApp decides whether Cancel ends the activity (start-up) or
	 * only closes the dialogs (password change).
	 */
	public void checkPassword(final boolean closeApp)
	{
		LayoutInflater inflater3 = LayoutInflater.from(this);
		View view3 = inflater3.inflate(R.layout.textfield_password, new LinearLayout(inflater3.getContext()), false);

		AlertDialog.Builder bib3 = new AlertDialog.Builder(this);
		bib3.setCancelable(false);
		bib3.setView(view3);
		bib3.setTitle(getString(R.string.password));

		// Kept in fields, so blockField, releaseField and updateProgress reach this dialog's
		// views.
		progressField = view3.findViewById(R.id.textfield_progress);
		inputField = view3.findViewById(R.id.textfield_password);
		inputField.setTransformationMethod(new PasswordTransformationMethod());

		bib3.setPositiveButton(getString(R.string.ok), new OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		});

		bib3.setNegativeButton(getString(R.string.cancel), new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if(closeApp)
				{
					info.setLockTime(lockTime);
					info.setLoginAttempts(loginAttempts);
					storage.write("new", info, Main.this);
					dialog.dismiss();
					timerRunning = false;

					finish();
				}
				else
				{
					dialog.dismiss();

					if(ad.isShowing())
					{
						ad.dismiss();

						timerRunning = false;
					}
				}
			}
		});
		ad2 = bib3.create();
		// The keyboard stays hidden when input starts locked.
		if(lockTime == 0)
			ad2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		else
			ad2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		ad2.show();

		ad2.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// A correct entry clears the lock and the attempts and saves them; a wrong one
				// starts a longer lock.
				if(pwd.equals(inputField.getText().toString()))
				{
					ad2.dismiss();
					lockTime = 0;
					loginAttempts = 0;
					info.setLockTime(lockTime);
					info.setLoginAttempts(loginAttempts);
					storage.write("new", info, Main.this);
				}
				else
					blockField(false);
			}
		});

		// A lock carried over from an earlier run is waited out without counting as a new attempt.
		if(lockTime > 0)
			blockField(true);
	}

	// Disables input; after a wrong password the lock time grows with each failed attempt
	private void blockField(boolean waitOldLockTime)
	{
		inputField.setEnabled(false);
		ad2.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

		if(!waitOldLockTime)
		{
			// The countdown reaches 0 before the next try, so the first three wrong entries wait
			// 2, 4 and 6 s.
			loginAttempts++;
			lockTime += loginAttempts * 2;
		}

		progressField.setText(getString(R.string.wait) + " " + lockTime + "s");

		// Set before starting, so the new thread's loop condition holds.
		timerRunning = true;
		// Each block starts a new countdown thread; timerRunning, or a newer thread, stops it.
		timerThread = new Thread(timerRunnable);
		timerThread.start();
	}

	private void releaseField()
	{
		// Clears the old entry and focuses the field, then toggles the soft keyboard.
		inputField.setEnabled(true);
		inputField.setText("");
		ad2.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		inputField.requestFocus();

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager != null)
			inputMethodManager.toggleSoftInput(0, 0);
	}

	private void updateProgress()
	{
		// Runs on the UI thread via message 11, because the worker thread must not touch views.
		progressField.setText(getString(R.string.wait) + " " + lockTime + "s");
	}

	// Counts the lock time down once per second (message 11), then releases the field (message 10)
	final Runnable timerRunnable = new Runnable()
	{
		public void run()
		{
			// The loop ends when timerRunning is cleared (by Cancel or after message 10) or when a
			// newer thread has replaced this one.
			while(timerRunning && timerThread == Thread.currentThread())
			{
				if(lockTime > 0)
				{
					try
					{
						// An interrupt only cuts the wait short; the count still drops by one.
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					// A thread replaced during its sleep quits without posting or decrementing.
					if(timerThread != Thread.currentThread())
						break;

					message = myHandler.obtainMessage();
					message.what = 11;
					myHandler.sendMessage(message);

					lockTime--;
				}
				else
				{
					message = myHandler.obtainMessage();
					message.what = 10;
					myHandler.sendMessage(message);

					// Message 10 is sent once, because clearing the flag ends the loop.
					timerRunning = false;
				}
			}
		}
	};

	/**
	 * Holds the activity only weakly, so queued timer messages do not keep a finished activity in
	 * memory; messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler
	{
		private final WeakReference<Main> mActivity;

		public MyHandler(Main activity)
		{
			mActivity = new WeakReference<Main>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			Main activity = mActivity.get();
			if(activity != null)
			{
				switch(msg.what)
				{
					case 10:
						activity.releaseField();
						break;

					case 11:
						activity.updateProgress();
						break;
				}
			}
		}
	}

	/**
	 * Finds the demo accounts by IP, so renamed ones still count. Adds only the missing ones,
	 * saving and refreshing after each.
	 */
	private void addTestAccounts()
	{
		boolean accDE = false;
		boolean accEN = false;

		for(int i = 0; i < info.accounts.size(); i++)
		{
			if(info.accounts.get(i).getIp().equals(TESTACCOUNT_IP_DE))
				accDE = true;

			if(info.accounts.get(i).getIp().equals(TESTACCOUNT_IP_EN))
				accEN = true;
		}

		if(!accDE)
		{
			Account acc = new Account(TESTACCOUNT_NAME_DE, TESTACCOUNT_IP_DE, "1", "11111111111111111111111111111111");
			info.addAccount(acc);

			storage.write("new", info, this);

			updateList();
		}

		if(!accEN)
		{
			Account acc = new Account(TESTACCOUNT_NAME_EN, TESTACCOUNT_IP_EN, "1", "11111111111111111111111111111111");
			info.addAccount(acc);

			storage.write("new", info, this);

			updateList();
		}
	}
}
