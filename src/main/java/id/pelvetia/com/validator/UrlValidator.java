/*
 * Accepts an empty value or any string that Android's URLUtil considers a valid URL.
 */
package id.pelvetia.com.validator;

import android.content.Context;
import android.webkit.URLUtil;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.BaseValidator;

public final class UrlValidator extends BaseValidator
{
    private int messageId = R.string.validator_url;

    public UrlValidator( final Context context )
    {
        super( context );
    }

    @Override
    public final boolean validate( final String value )
    {
        // The length test comes first, so an empty string passes without reaching URLUtil; null
        // throws here.
        return value.length() <= 0 || URLUtil.isValidUrl( value );
    }

    @Override
    public final String getErrorMessage()
    {
        return context.getString( messageId );
    }
}
