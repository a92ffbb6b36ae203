/*
 * Checks an email address by regular expression, against one domain when one is set and against a
 * generic address form otherwise, and returns true for an empty string.
 */
package id.pelvetia.com.validator;

import android.content.Context;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.BaseValidator;

import java.util.regex.Pattern;

public final class EmailValidator extends BaseValidator
{
    private int messageId = R.string.validator_email;

    private String domain = "";
    
    public EmailValidator ( Context pContext)
    {
        super( pContext );
    }

    @Override
    public final boolean validate ( final String value )
    {
    	boolean isValid = true;

        // An empty value skips both checks and stays valid; a null value would throw here.
        if ( value.length() > 0 ) 
        {
	        String emailRegex = value.toString();

	        /**
	         * if user specified a domain, validate that domain only. Otherwise validate
	         * generic email format
	         */ 
	        
	        if( domain!=null && domain.length()>0 ) {
	        	isValid = Pattern.compile(".+@" + domain).matcher( emailRegex ).matches();
	        }else{
	        	isValid = Pattern.compile(".+@.+\\.[a-z]+").matcher( emailRegex ).matches();
	        }
        }
        return  isValid;
    }

    @Override
    public final String getErrorMessage ()
    {
        return context.getString( messageId );
    }
    
    private void setDomain(String domain) {
		this.domain = domain;
	}
}
