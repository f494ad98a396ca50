/*
 * An IOException subtype carrying a message about badly formatted input. Because it extends
 * IOException, existing IOException handlers also catch it.
 */
package com.cn.quaroro.ems.tools;

import java.io.IOException;

public class CEFormatException extends IOException {

	public CEFormatException(String message) {
		super(message);
	}
}
