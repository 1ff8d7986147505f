/*
 * Holds one account's connection and page settings as a Serializable value: name, ip, group, key,
 * a start page and two four-slot page arrays. Both constructors set the start page to "" and the
 * page arrays to four empty strings, so these fields start non-null. The array getters and setters
 * hand over the array itself, so a caller's later writes show up in the account.
 */
package com.honeywell.MBRemoteControl2;

import java.io.Serializable;

public class Account implements Serializable {

    /**
     * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String name;        // name of account
    private String ip;          // ip address
    private String group;       // user group
    private String key;         // user key
    private String startPage;   // start page
    private String allowedPages[];  // pages the account may open
    private String chosenPages[];   // pages chosen by the user

    public Account() {
        //constructor
        name = "";
        ip = "";
        group = "";
        key = "";
        startPage = "";
        // Four slots, each "" rather than null, so readers can compare entries without null
        // checks.
        allowedPages = new String[]{"", "", "", ""};
        chosenPages = new String[]{"", "", "", ""};
    }

    /**
     * The four given values are stored as passed, including null; only the page fields get
     * defaults.
     */
    public Account(String name, String ip, String group, String key) {
        this.name = name;
        this.ip = ip;
        this.group = group;
        this.key = key;
        startPage = "";
        allowedPages = new String[]{"", "", "", ""};
        chosenPages = new String[]{"", "", "", ""};
    }

    // Getters

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getGroup() {
        return group;
    }

    public String getKey() {
        return key;
    }

    public String getStartPage() {
        return startPage;
    }

    /**
     * Returns the stored array, not a copy: writing an element changes this account.
     */
    public String[] getAllowedPages() {
        return allowedPages;
    }

    public String[] getChosenPages() {
        return chosenPages;
    }

    //  Setters

    public void setName(String newName) {
        this.name = newName;
    }

    public void setIp(String newIp) {
        this.ip = newIp;
    }

    public void setGroup(String newGroup) {
        this.group = newGroup;
    }

    public void setKey(String newKey) {
        this.key = newKey;
    }

    public void setStartPage(String newStartPage) {
        this.startPage = newStartPage;
    }

    /**
     * Stores the given array as is, with no length check, so it may hold more or fewer than four
     * entries, or be null.
     */
    public void setAllowedPages(String[] newPages) {
        this.allowedPages = newPages;
    }

    public void setChosenPages(String[] newPages) {
        this.chosenPages = newPages;
    }
}
