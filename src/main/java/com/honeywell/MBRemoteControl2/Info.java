/*
 * A serializable container that CreateAccount receives in its intent and hands to Storage to save.
 * It holds the account list, the start account's name, and the login check string, lock time and
 * attempt count; the constructor gives each field an empty or zero value.
 */
package com.honeywell.MBRemoteControl2;

import java.io.Serializable;
import java.util.ArrayList;

public class Info implements Serializable {

	/**
	 * Description for all stored accounts.
	 * Information of last used account
	 * Information of login procedure.
	 */
	private static final long serialVersionUID = 1L;
	public ArrayList<Account> accounts;
	private String startWithAccount;
	private String loginCheck;
	private int lockTime;
	private int loginAttempts;

	Info() {
		accounts = new ArrayList<Account>();
		startWithAccount = "";
		lockTime = 0;
		loginAttempts=0;
		loginCheck="";
	}

	public void addAccount(Account a) {
		accounts.add(a);
	}

	/**
	 * Removes by position, because an int argument picks ArrayList.remove(int). Later accounts
	 * shift down one index.
	 */
	public void removeAccount(int a) {
		accounts.remove(a);
	}

	public String getStartWithAccount() {
		return startWithAccount;
	}
	public void setStartWithAccount(String in) {
		startWithAccount = in;
	}
	public String getLoginCheck() {
		return loginCheck;
	}
	public void setLoginCheck(String loginCheck) {
		this.loginCheck = loginCheck;
	}
	
	public int getLockTime() {
		return lockTime;
	}
	public void setLockTime(int lockTime) {
		this.lockTime = lockTime;
	}
	public int getLoginAttempts() {
		return loginAttempts;
	}
	public void setLoginAttempts(int loginAttempts) {
		this.loginAttempts = loginAttempts;
	}
}
