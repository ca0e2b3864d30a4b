package com.pelnovio.swt.util;

/**
 * Accepts a character when it is a digit. A key code that stands for a character is judged as
 * that character; key codes past the character range, such as arrows and modifiers, are accepted.
 */
public class DigitKeyFilter extends KeyFilter
{

    /**
     * Creates a new instance of the DigitKeyFilter Class.
     */
    public DigitKeyFilter ()
    {
        this (false);
    }

    /**
     * Creates a new instance of the DigitKeyFilter Class.
     * @param negated - Boolean value used to indicate negation.
     */
    public DigitKeyFilter (boolean negated)
    {
        super (negated);
    }

    /**
     * Determines whether a specified character is found in the
     * keyboard filter object's set of allowed or disallowed characters.
     * @param ch - Char value that represents the character.
     * @return Boolean value indicating <code> true </code> if
     * the character is accepted.
     */
    public boolean isInFilter (char ch)
    {
        // Character.isDigit also accepts digits from other scripts, not only '0' to '9'.
        return Character.isDigit(ch);
    }

    /**
     * Determines whether a specified key code is found in the
     * keyboard filter object's set of allowed or disallowed characters.
     * @param keyCode - Integer value that designates a logical key.
     * @return Boolean value indicating <code> true </code> if
     * the key code is accepted.
     */
    public boolean isInFilter (int keyCode)
    {
        return keyCode > Character.MAX_VALUE || isInFilter ((char) keyCode);
    }

}
