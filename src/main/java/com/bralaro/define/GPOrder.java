package com.bralaro.define;

import java.io.Serializable;

/** A Google Play order that a payment request carries. */
public class GPOrder implements Serializable {
	private static final long serialVersionUID = 1L;
}
