/*
 * Accepts a non-null password of 6 to 50 characters, reporting the password-specific length
 * message when it fails.
 */
package id.pelvetia.com.validator;

import android.content.Context;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.BaseValidator;

public final class MinimumPasswordLengthValidator extends BaseValidator
{

    private int messageId = R.string.validator_minimum_passwordcharacter;

    public MinimumPasswordLengthValidator ( Context context )
    {
        super( context );
    }

    @Override
    public final boolean validate ( final String value )
    {        
        // Null is checked first so the length calls never throw; a 6-character value passes and a
        // 51-character one fails.
        if(value != null && value.length() < 51 && value.length() > 5){
        	return true;
        }else{
        	return false;
        }
    }

    @Override
    public final String getErrorMessage ()
    {
        return context.getString( messageId );
    }

}
