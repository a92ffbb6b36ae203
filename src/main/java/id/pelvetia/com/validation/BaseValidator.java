/*
 * The base for one validation rule. Returning false shows getErrorMessage on the field, and
 * throwing ValidatorException shows the exception's message instead.
 */
package id.pelvetia.com.validation;

import android.content.Context;

public abstract class BaseValidator
{
    protected Context context;

    public BaseValidator ( Context context )
    {
        this.context = context;
    }

    public abstract boolean validate ( String value ) throws ValidatorException;

    public abstract String getErrorMessage ();
}
