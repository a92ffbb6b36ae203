/*
 * Checks a username in three stages, returning true only if all of them pass: the first character
 * must be a word character, the doubled pairs "__", ".." and "@@" must not occur, and after
 * removing underscores and dots the rest must be word characters only.
 */
package id.pelvetia.com.validator;

import android.content.Context;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.BaseValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UsernameValidator extends BaseValidator
{

    private int messageId = R.string.validator_username_special_character;

    public UsernameValidator ( Context context )
    {
        super( context );
    }

    @Override
    public final boolean validate ( final String value )
    {
        boolean isValid = false;

        // Used with matches, so the whole value must fit; since . does not match line breaks, a
        // value containing a newline fails here.
        Pattern startsWithAlphadnumeric = Pattern.compile("\\w(.*)", Pattern.CASE_INSENSITIVE);
        Matcher strm = startsWithAlphadnumeric.matcher(value);

        if ( strm.matches() ) 
        {
        	
            // check 2: dont allow consecutive: (..), (@@), (__)
            if ( (!value.contains( "__") == true) && (!value.contains( "..") == true) && (!value.contains( "@@") == true) ) 
            {
            	
            	// check 3 : remove all underscores and dots
            	String newString = value.replace("_", "");
            	System.out.println("New string: " + newString);
            	
            	// Underscores and dots are stripped so the final check ignores them: "john.doe"
            	// becomes "johndoe" and passes, while "_" becomes empty and fails the one-or-more
            	// test below.
            	newString = newString.replace(".", "");
            	System.out.println("New string: " + newString);
                //check for alphanumeric
        		Pattern alphadnumeric = Pattern.compile("\\w+");
        		// Any @ survives the stripping, so "a@b" fails here.
        		Matcher alm = alphadnumeric.matcher(newString);
        		
        		
        		//check that it is alphanumeric
	            
	            if ( alm.matches()) 
	            {
	                System.out.println( "valid" );
	                isValid = true;
	                
	            } 
	            else 
	            {
	                System.out.println( "contains invalid characters" );

	            }
            } 
            else
            {
                 System.out.println( "Step 1: fail" );

            }

        	
        	
        } else
        {
            System.out.println( "invalid first character" );

        }
        return isValid;
        
    }

    @Override
    public final String getErrorMessage ()
    {
        return context.getString( messageId );
    }

}
