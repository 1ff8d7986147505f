/*
 * Shows a form that either creates a new account or edits one inside the Info passed in its
 * intent, and then saves the whole Info through Storage. The intent's "mode" extra selects the
 * path: -1 creates an account, and any other value is the index of the account to edit in
 * info.accounts. init builds four tappable rows for name, IP, group and key. Tapping a row opens a
 * dialog, and its OK button copies the entry into that row's sub-label. The sub-labels are the
 * only place the form keeps its values until the resume button checks them and stores them. The
 * activity result code tells the caller which path ran.
 */
package com.honeywell.MBRemoteControl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class CreateAccount extends Activity implements View.OnClickListener, Constants {
	private Storage storage;
	private Info info;
	private LinearLayout parent;
	private LinearLayout l1;
	private LinearLayout l2;
	private LinearLayout l3;
	private LinearLayout l4;
	/**
	 * Sub-labels under each heading; they hold the current form values that the resume button
	 * reads and saves.
	 */
	private TextView nameSub, ipSub, groupSub, keySub;
	private TextView name, ip, group, key;

	private CheckBox checkBox;
	/**
	 * -1 means create; any other value is an index into info.accounts, used again in onClick for
	 * the group preselection and the save.
	 */
	private int editMode;

	private Button cancel, resume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);
		
		/* Browse stored information */
		info = (Info) getIntent().getSerializableExtra("info");
		// Falls back to -1 when no mode extra is sent, so a missing extra selects create mode.
		editMode = getIntent().getIntExtra("mode", -1);
		storage = new Storage();
		
		/* Edit Mode? */
	if(editMode==-1)	setTitle(getString(R.string.app_name) + " - " + getString(R.string.createAccount));
	else		setTitle(getString(R.string.app_name) + " - " + getString(R.string.accountSettings));

		// setTextSize with a single argument takes scaled pixels; these sizes cover the headings,
		// the buttons, and the sub-labels with the checkbox.
		float size0to1 = 18;
		float size1to2 = 18;
		float size2to3 = 16;

		parent = findViewById(R.id.parent);
		checkBox = findViewById(R.id.checkIpLast);
		checkBox.setTextSize(size2to3);
		resume = findViewById(R.id.resumeCreateAccount);
		resume.setTextSize(size1to2);
		resume.setOnClickListener(this);
		cancel = findViewById(R.id.cancelCreateAccount);
		cancel.setTextSize(size1to2);
		cancel.setOnClickListener(this);

		name = new TextView(this);
		name.setTextSize(size0to1);
		ip = new TextView(this);
		ip.setTextSize(size1to2);
		group = new TextView(this);
		group.setTextSize(size1to2);
		key = new TextView(this);
		key.setTextSize(size1to2);

		nameSub = new TextView(this);
		nameSub.setTextSize(size2to3);
		ipSub = new TextView(this);
		ipSub.setTextSize(size2to3);
		groupSub = new TextView(this);
		groupSub.setTextSize(size2to3);
		keySub = new TextView(this);
		keySub.setTextSize(size2to3);
		// The key sub-label masks its text, so the key is not shown in plain form on the screen.
		keySub.setTransformationMethod(new PasswordTransformationMethod());

		// init adds the TextViews created above into the rows and adds the rows to parent, so it
		// has to run after both exist; called earlier, it would add null views.
		init();
		
		if(editMode!=-1) {
			// An account whose IP equals either of these two fixed addresses is shown read-only:
			// the IP is masked, no row reacts to taps and resume is disabled, so cancel is the
			// only working button.
			if(info.accounts.get(editMode).getIp().equals("203.0.113.30:2080") || info.accounts.get(editMode).getIp().equals("203.0.113.30:3080")) {
				nameSub.setText(info.accounts.get(editMode).getName());
				ipSub.setText("*****");
				groupSub.setText(info.accounts.get(editMode).getGroup());
				keySub.setText(info.accounts.get(editMode).getKey());
				l1.setClickable(false);
				l2.setClickable(false);
				l3.setClickable(false);
				l4.setClickable(false);
				resume.setEnabled(false);
			} else {		
					nameSub.setText(info.accounts.get(editMode).getName());
					ipSub.setText(info.accounts.get(editMode).getIp());
					groupSub.setText(info.accounts.get(editMode).getGroup());
					keySub.setText(info.accounts.get(editMode).getKey());
					// Ticks the checkbox only when this account's name is the one stored as the
					// start account.
					if(info.getStartWithAccount().contentEquals(nameSub.getText())) checkBox.setChecked(true);
				}
		}
	}

	/**
	 * Creates the form for data entry.
	 */
	private void init() {
		// FILL_PARENT has the same value as MATCH_PARENT: each row spans the full width and wraps
		// its height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 18 dp to pixels, rounded to the nearest pixel; at density 2.0 this is (int)(36
		// + 0.5) = 36.
		int padding = (int) (18 * scale + 0.5f);

		l1 = new LinearLayout(this);
		l1.setOrientation(LinearLayout.VERTICAL);
		l1.setPadding(padding, padding, padding, padding);
		// The fixed ids 123 to 126 are what onClick switches on to tell the four rows apart, so
		// changing an id means changing its case too.
		l1.setId(123);
		name.setText(R.string.name);
		name.setTextAppearance(this, R.style.bold);
		l1.addView(name);
		l1.addView(nameSub);
		l1.setOnClickListener(this);
		parent.addView(l1, params);

		l2 = new LinearLayout(this);
		l2.setOrientation(LinearLayout.VERTICAL);
		l2.setPadding(padding, padding, padding, padding);
		l2.setId(124);
		ip.setText(R.string.ip);
		ip.setTextAppearance(this, R.style.bold);
		l2.addView(ip);
		l2.addView(ipSub);
		l2.setOnClickListener(this);
		parent.addView(l2, params);

		l3 = new LinearLayout(this);
		l3.setOrientation(LinearLayout.VERTICAL);
		l3.setPadding(padding, padding, padding, padding);
		l3.setId(125);
		group.setText(R.string.usergroup);
		group.setTextAppearance(this, R.style.bold);
		l3.addView(group);
		l3.addView(groupSub);
		l3.setOnClickListener(this);
		parent.addView(l3, params);

		l4 = new LinearLayout(this);
		l4.setOrientation(LinearLayout.VERTICAL);
		l4.setPadding(padding, padding, padding, padding);
		l4.setId(126);
		key.setText(R.string.key);
		key.setTextAppearance(this, R.style.bold);
		l4.addView(key);
		l4.addView(keySub);
		l4.setOnClickListener(this);
		parent.addView(l4, params);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by the fixed ids set in init, and the two buttons by their layout ids.
		switch (v.getId()) {
		case 123:
			LayoutInflater li1 = LayoutInflater.from(this);
			// Inflating against a throwaway LinearLayout without attaching lets the layout's root
			// params resolve, while the view stays free to be handed to the dialog.
			View promptsView1 = li1.inflate(R.layout.textfield, new LinearLayout(li1.getContext()), false);

			AlertDialog.Builder bib1 = new AlertDialog.Builder(this);
			bib1.setView(promptsView1);
			bib1.setTitle(getString(R.string.name));
			final EditText inputField = promptsView1.findViewById(R.id.textfield);
			inputField.setText(nameSub.getText().toString());
			// Puts the cursor after the existing text.
			inputField.setSelection(nameSub.getText().length());
			bib1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButtons) {
					// Only OK writes back, and only to the sub-label; nothing is stored until
					// resume is pressed.
					nameSub.setText(inputField.getText().toString());
				}
			});
			bib1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButtons) {
					// Canceled. Don't save the entry.
				}
			});
			AlertDialog ad1 = bib1.create();
			// Asks for the soft keyboard to open together with the dialog.
			ad1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			ad1.show();
			break;

		case 124:
			LayoutInflater li2 = LayoutInflater.from(this);
			View promptsView2 = li2.inflate(R.layout.textfield, new LinearLayout(li2.getContext()), false);

			AlertDialog.Builder bib2 = new AlertDialog.Builder(this);
			bib2.setView(promptsView2);
			bib2.setTitle(getString(R.string.ip));

			final EditText inputField2 = promptsView2.findViewById(R.id.textfield);
			inputField2.setText(ipSub.getText().toString());
			inputField2.setSelection(ipSub.getText().length());
			bib2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButtons) {
					ipSub.setText(inputField2.getText().toString());
				}
			});
			bib2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButtons) {
					// Canceled. Don't save the entry.
				}
			});
			AlertDialog ad2 = bib2.create();
			ad2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			ad2.show();
			break;

		case 125:
			LayoutInflater li4 = LayoutInflater.from(this);
			View promptsView4 = li4.inflate(R.layout.radiogroup, new LinearLayout(li4.getContext()), false);

			AlertDialog.Builder bib4 = new AlertDialog.Builder(this);
			bib4.setView(promptsView4);
			bib4.setTitle(getString(R.string.usergroup));

			final RadioButton rb1;
			final RadioButton rb2;
			final RadioButton rb3;
			final RadioButton rb4;
			rb1 = promptsView4.findViewById(R.id.radio1);
			rb2 = promptsView4.findViewById(R.id.radio2);
			rb3 = promptsView4.findViewById(R.id.radio3);
			rb4 = promptsView4.findViewById(R.id.radio4);

			// In edit mode, preselects the group stored on the account being edited, not one
			// picked earlier in this form. The stored group must parse as an int, and a value
			// outside 1 to 4 leaves no button selected.
			if(editMode!=-1) {
				int oldGroup = Integer.parseInt(info.accounts.get(editMode).getGroup());
				switch(oldGroup) {
				case 1: 
					rb1.toggle();
					break;
				case 2:
					rb2.toggle();
					break;
				case 3:
					rb3.toggle();
					break;
				case 4:
					rb4.toggle();
					break;
				default: break;
				}
			}
			
			bib4.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButtons) {
					// With no button selected the else branch applies, so pressing OK then stores
					// "4".
					if (rb1.isChecked()) {
						groupSub.setText("1");
					} else if (rb2.isChecked()) {
						groupSub.setText("2");
					} else if (rb3.isChecked()) {
						groupSub.setText("3");
					} else {
						groupSub.setText("4");
					}
				}
			});
			bib4.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButtons) {
					// Canceled. Don't save the entry.
				}
			});

			AlertDialog ad4 = bib4.create();
			ad4.show();
			break;

		case 126:
			LayoutInflater li5 = LayoutInflater.from(this);
			View promptsView5 = li5.inflate(R.layout.textfield_key, new LinearLayout(li5.getContext()), false);

			AlertDialog.Builder bib3 = new AlertDialog.Builder(this);

			bib3.setView(promptsView5);
			bib3.setTitle(getString(R.string.key));

			final EditText inputField3 = promptsView5.findViewById(R.id.textfield_key);
			// Masks the key while it is typed, matching the masked keySub.
			inputField3.setTransformationMethod(new PasswordTransformationMethod());
			inputField3.setText(keySub.getText().toString());
			inputField3.setSelection(keySub.getText().length());
			bib3.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButtons) {
					keySub.setText(inputField3.getText().toString());
				}
			});
			bib3.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButtons) {
					// Canceled. Don't save the entry.
				}
			});
			AlertDialog ad3 = bib3.create();
			ad3.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			ad3.show();
			break;

		case R.id.resumeCreateAccount:
			// Name, IP and group must all be non-empty; otherwise only the missing-information
			// toast is shown.
			if(nameSub.getText().length()!=0 && ipSub.getText().length()!=0 && groupSub.getText().length()!=0) {
				// A key whose length is not 32 passes only through the empty-string test; for
				// example, a 31-character key gets the key-length toast.
				if(keySub.getText().equals("") || keySub.getText().length()==32) {
					// Holds the name before any edit; it is used below to decide whether unticking
					// the checkbox should clear the start setting.
					String oldName = editMode==-1 ? nameSub.getText().toString() : info.accounts.get(editMode).getName();
					if(editMode!=-1) {
						// A rename is checked for uniqueness before the account is changed, so a
						// clash leaves the account untouched. Keeping the same name skips the
						// check, which would otherwise find the account itself.
						if(!info.accounts.get(editMode).getName().contentEquals(nameSub.getText().toString())) {
							if(!uniqueName(nameSub.getText().toString())) {
								Toast.makeText(this, getString(R.string.nameError), Toast.LENGTH_SHORT).show();
								break;
							}
						}
						// Edit mode updates the Account object in info in place, before the write
						// below.
						info.accounts.get(editMode).setName(nameSub.getText().toString());
						info.accounts.get(editMode).setIp(ipSub.getText().toString());
						info.accounts.get(editMode).setGroup(groupSub.getText().toString());
						info.accounts.get(editMode).setKey(keySub.getText().toString());
					} 
					// In edit mode the OR lets the save go ahead whatever uniqueName returns,
					// because a rename was already checked above. In create mode the name must not
					// exist yet.
					if(uniqueName(nameSub.getText().toString()) || editMode!=-1) {
						if(editMode==-1) {
							Account a = new Account(nameSub.getText().toString(), ipSub.getText().toString(), groupSub.getText().toString(), keySub.getText().toString());
							info.addAccount(a);
						}
						// The start setting changes only when the save goes ahead. Unticking clears it
						// only when it pointed at this account (its name before the edit), so another
						// account's start setting survives.
						if(checkBox.isChecked())info.setStartWithAccount(nameSub.getText().toString());
						else if(info.getStartWithAccount().equals(oldName)) info.setStartWithAccount("");
						// Storage.write saves the whole Info. Only on success does the activity
						// set its result and close; otherwise a toast appears and the form stays
						// open with its entries.
						if(storage.write("new",info,this)) {
							// -99 marks a new account. An edit returns the index plus 5, so index
							// 2 gives 7, which keeps it apart from -99 and from the cancel code
							// -1.
							if(editMode==-1) setResult(-99);
							else setResult(editMode+5);
							finish();
						} else Toast.makeText(this, getString(R.string.saveError)+" "+nameSub.getText().toString(), Toast.LENGTH_SHORT).show();
					} else Toast.makeText(this, getString(R.string.nameError), Toast.LENGTH_SHORT).show();
				} else Toast.makeText(this, getString(R.string.keyLength), Toast.LENGTH_SHORT).show();
			} else Toast.makeText(this, getString(R.string.missingInformation), Toast.LENGTH_SHORT).show();
			break;

		case R.id.cancelCreateAccount:
			// Leaves without writing anything, and the form's entries are dropped.
			setResult(-1);
			finish();
			break;

		default: break;
		}
	}

	/**
	 * Gives out, if an account name is unique.
	 */
	private boolean uniqueName(String newName) {
		// Refuses either test-account name as well as any existing account name. The comparison is
		// exact and case-sensitive; with no accounts, only the test names are refused.
		if(newName.equals(TESTACCOUNT_NAME_DE) || newName.equals(TESTACCOUNT_NAME_EN)) return false;
		for(int i=0; i<info.accounts.size(); i++) {
			if(info.accounts.get(i).getName().contentEquals(newName)) return false;
		}
		return true;


	}
}
