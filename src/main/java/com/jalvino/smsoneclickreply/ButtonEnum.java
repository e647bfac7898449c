package com.jalvino.smsoneclickreply;

//restrict the buttons (references) to be one of the following only.
public enum ButtonEnum {
	/**
	 * Constant order fixes each ordinal, so reordering changes ordinal() and values() results.
	 */
	EDIT, ADD, SEND, LAUNCH_SMS, SETTINGS, DISMISS, QUICKBADGE, SORT;
}
