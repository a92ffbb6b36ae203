package com.ralbetec.asdk.validator;

import android.widget.EditText;

import com.ralbetec.asdk.validator.validator.NotEmptyValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * The validators of one field; the first one that refuses shows its message on the field.
 */
public class Validate {

	private EditText source;
	private List<NotEmptyValidator> validators = new ArrayList<NotEmptyValidator>();

	public Validate(EditText source) {
		this.source = source;
	}

	public void addValidator(NotEmptyValidator validator) {
		validators.add(validator);
	}

	public boolean isValid() {
		for (NotEmptyValidator validator : validators) {
			if (!validator.isValid(source.getText().toString())) {
				source.setError(validator.getMessage());
				return false;
			}
		}
		source.setError(null);
		return true;
	}
}
