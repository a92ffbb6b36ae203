/*
 * Decides whether a field value has content and supplies the localized message that Validate puts
 * on the field when it has none; a value of only spaces is refused because it is trimmed first.
 */
package com.ralbetec.asdk.validator.validator;

import android.content.Context;
import android.text.TextUtils;

import com.ralbetec.asdk.R;

/**
 * Refuses an empty or blank field.
 */
public class NotEmptyValidator {

	private Context context;

	public NotEmptyValidator(Context context) {
		this.context = context;
	}

	public boolean isValid(String value) {
		return !TextUtils.isEmpty(value.trim());
	}

	public String getMessage() {
		return context.getString(R.string.appotasdk_validator_empty);
	}
}
