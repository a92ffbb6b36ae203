package com.ralbetec.asdk.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a form; validate checks every field so each one shows its own error.
 */
public class Form {

	private List<Validate> validates = new ArrayList<Validate>();

	public void addValidates(Validate validate) {
		validates.add(validate);
	}

	public boolean validate() {
		boolean valid = true;
		for (Validate validate : validates) {
			if (!validate.isValid())
				valid = false;
		}
		return valid;
	}
}
