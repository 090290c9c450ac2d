/*
 * Holds a value text and its confidence text.
 */
package com.galrorio.ui;

class Glass {
	public String value;
	public String confidence;
}
