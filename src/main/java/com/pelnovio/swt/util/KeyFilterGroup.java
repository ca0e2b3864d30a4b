package com.pelnovio.swt.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Accepts a key when any member filter accepts it; each member applies its own negation first,
 * then the group's flag inverts the combined answer.
 */
public class KeyFilterGroup    extends KeyFilter
{

    private List filters = new ArrayList ();


    /**
     * Creates a new instance of the KeyFilterGroup Class.
     */
    public KeyFilterGroup ()
    {
        this (false);
    }

    /**
     * Creates a new instance of the KeyFilterGroup Class.
     * @param negated - Boolean value used to indicate negation.
     */
    public KeyFilterGroup (boolean negated)
    {
        super (negated);
    }

    /**
     * Creates a new instance of the KeyFilterGroup Class.
     * @param keyFilters - KeyFilter objects.
     */
    public KeyFilterGroup (KeyFilter [] keyFilters)
    {
        // Filters given as an array always make a non-negated group; a null array throws
        // NullPointerException.
        this ();
        for (int i = 0; i < keyFilters.length; i++)
            addFilter (keyFilters [i]);
    }

    /**
     * Adds a filter to a keyboard filter group.
     * @param keyFilter - KeyFilter object.
     */
    public void addFilter (KeyFilter keyFilter)
    {
        filters.add (keyFilter);
    }

    /**
     * Determines whether the specified event
     * represents a key that is accepted by the group
     * of filters.
     * @param keyCode - Integer value that designates a logical key.
     * @param character - Char value that designates a
     * character pressed.
     * @return Boolean value indicating <code> true </code> if
     * the character is accepted.
     */
    public boolean allow (int keyCode, char character)
    {
        // Members are asked in insertion order and the loop stops at the first that accepts. An
        // empty group returns isNegated(), so it rejects every key unless negated.
        for (Iterator i = filters.iterator(); i.hasNext();)
            {
            KeyFilter filter = (KeyFilter)i.next();
            if (filter.allow(keyCode, character))
                return !isNegated();
        }

        return isNegated();
    }

    /**
     * Removes a filter from a group
     * of keyboard filter objects.
     * @param keyFilter - KeyFilter object.
     */
    public void removeFilter (KeyFilter keyFilter)
    {
        filters.remove (keyFilter);
    }

}
