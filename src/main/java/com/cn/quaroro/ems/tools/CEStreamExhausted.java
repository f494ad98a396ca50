/*
 * An IOException subtype with no message, used to signal that an input stream has run out.
 */
package com.cn.quaroro.ems.tools;

import java.io.IOException;

public class  CEStreamExhausted extends IOException {

	public CEStreamExhausted() {
		super();
	}
}
