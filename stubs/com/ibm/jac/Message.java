/*
 * Stand-in for the host agent's API, which cannot be had here: only the members that the
 * collector calls and what the runner needs to read back.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * A result message: a table named by its name whose data vector holds the header row and then
 * the data rows, or an error named by its message id, with its text.
 */
public class Message {

	private final String name;

	private final String errorText;

	private final Vector dataVector = new Vector();

	/**
	 * Creates a result table message.
	 */
	public Message(String name) {
		this(name, null);
	}

	/**
	 * Creates an error message.
	 */
	public Message(String msgId, String errorText) {
		this.name = msgId;
		this.errorText = errorText;
	}

	public String getName() {
		return name;
	}

	public Vector getDataVector() {
		return dataVector;
	}

	public boolean isError() {
		return errorText != null;
	}

	public String getErrorText() {
		return errorText;
	}
}
