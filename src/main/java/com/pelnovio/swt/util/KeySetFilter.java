package com.pelnovio.swt.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Accepts exactly the characters and key codes added to its sets; with both sets empty every key
 * is rejected unless the filter is negated.
 */
public class KeySetFilter  extends KeyFilter
{

    /**
     * Holds Character objects, and keyCodeSet holds Integer objects; lookups box the same way, so
     * equals matches the stored values.
     */
    private Set characterSet = new HashSet ();
    private Set keyCodeSet = new HashSet ();


    /**
     * Creates a new instance of the KeySetFilter Class.
     */
    public KeySetFilter ()
    {
        this (false);
    }

    /**
     * Creates a new instance of the KeySetFilter Class.
     * @param negated - Boolean value used to indicate negation.
     */
    public KeySetFilter (boolean negated)
    {
        super (negated);
    }

    /**
     * The array form always builds a non-negated filter; either array being null throws
     * NullPointerException.
     */
    public KeySetFilter (int [] keyCodes, char [] characters)
    {
        this ();
        for (int i = 0; i < keyCodes.length; i++)
            addKeyCode (keyCodes [i]);
        for (int i = 0; i < characters.length; i++)
            addCharacter (characters [i]);
    }


    /**
     * Adds a character to a list of character object
     * that are accepted by a keyboard filter object.
     * @param ch - Char value that represets the character.
     */
    public void addCharacter (char ch)
    {
        Character c = new Character (ch);
        // Adding a value that is already present leaves the set unchanged.
        if (! characterSet.contains(c))
            characterSet.add (c);
    }

    /**
     * Adds a key code for a character object
     * that are accepted by a keyboard filter object.
     * @param keyCode - Integer value that designates a logical key.
     */
    public void addKeyCode (int keyCode)
    {
        Integer i = new Integer (keyCode);
        if (! keyCodeSet.contains(i))
            keyCodeSet.add (i);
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
        return characterSet.contains(new Character(ch));
    }

    /**
     * Determines whether a specified key code is found in the
     * keyboard filter object's set of allowed or disallowed characters.
     * @param keyCode - Integer value that designates a logical key.
     * @return Boolean value indicating <code> true </code> if
     * the character is accepted.
     */
    public boolean isInFilter (int keyCode)
    {
        return keyCodeSet.contains(new Integer(keyCode));
    }
    
    /**
     * Removes a specified character from the
     * keyboard filter object's set of allowed characters.
     * @param ch - Char value that represets the character.
     */
    public void removeCharacter (char ch)
    {
        // Removing a value that is not present does nothing.
        characterSet.remove (new Character (ch));
    }

    /**
     * Removes a key code from the
     * keyboard filter object's set of allowed key codes.
     * @param keyCode - Integer value that designates a logical key.
     */
    public void removeKeyCode (int keyCode)
    {
        keyCodeSet.remove (new Integer (keyCode));
    }

}
