package com.pelnovio.swt.util;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Base filter that accepts every key; subclasses narrow it by overriding isInFilter, and the
 * negated flag inverts each test.
 */
public class KeyFilter
{

    /**
     * When true, each isInFilter result is inverted before allow uses it.
     */
    private boolean negated;


    /**
     * Creates a new instance of the KeyFilter class.
     */
    public KeyFilter ()
    {
        this (false);
    }

    /**
     * Creates a new instance of the KeyFilter class.
     * @param negated - Boolean value used to indicate negation.
     */
    public KeyFilter (boolean negated)
    {
        this.negated = negated;
    }

    /**
     * Determines whether an event from a keyboard device
     * represents a key that is accepted by the filter.
     * @param event - Event object designating the key
     * that triggered the event.
     * @return Boolean value indicating <code> true </code> if
     * the key is accepted.
     */
    public boolean allow (Event event)
    {
           // The Event and KeyEvent overloads both delegate to allow(int, char), so overriding
           // that one method covers all three.
           return allow (event.keyCode, event.character);
    }

    /**
     * Determines whether the keys represented by the specified codes
     * are accepted by the filter.
     * @param keyCode - Integer value that designates a logical key.
     * @param keyCharacter - Char value that represents the character
     * pressed.
	 * @return Boolean value indicating <code> true </code> if
     * the key is accepted.
     */
    public boolean allow (int keyCode, char keyCharacter)
    {
        // A zero key code or character counts as absent and is not tested; the key is allowed if
        // either present part passes. For keyCode 0 and character 'a' only 'a' is tested; with
        // both zero the result is false even when negated.
        return ((keyCode != 0) && negated(isInFilter (keyCode))) || 
               ((keyCharacter != 0) && negated(isInFilter (keyCharacter)));
    }

    /**
     * Determines whether an event from a keyboard device
     * represents a key that is accepted by the filter.
     * @param event - Event object designating the key
     * that triggered the event.
     * @return Boolean value indicating <code> true </code> if
     * the key is accepted.
     */
    public boolean allow (KeyEvent event)
    {
           return allow (event.keyCode, event.character);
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
           // With negation on, these defaults make allow return false for every key.
           return true;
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
           return true;
    }

    /**
     * Determines whether a keyboard filter object is negated.
     * @return Boolean value indicating <code> true </code> if
     * a keyboard filter object is negated.
     */
    public boolean isNegated ()
    {
           return negated;
    }

    /**
     * Inverts the specified value if the keyboard filter
     * object is negated.
     * @param value - Boolean value to adjust.
     * @return The value, inverted when the filter is negated.
     */
    private boolean negated (boolean value)
    {
        if (isNegated())
           value = !value;
        return value;
    }

    /**
     * Sets the negation property for a keyboard filter object.
     * @param value - Boolean value indicating <code> true </code> if
     * a keyboard filter object is negated.
     */
    public void setNegated (boolean value)
    {
           this.negated = value;
    }

}
