package com.pelnovio.swt.widgets;

import com.pelnovio.swt.util.KeyFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * A class grouping several instances of StyledText objects into one SWT widget,
 * optionally with separator labels in between two adjacent text fields.
 */
public class TextFieldGroup extends Composite
{
   private Listener                buttonListener;

   private Cursor                  ibeamCursor;

   private Listener                eventListener;

   private KeyFilter               keyFilter;

   private Map                     keyFilters;

   private StyledText              selectedField;

   private List                    textFields;

   private VerifyKeyListener       verifyKeyListener;

   /**
    * Creates an instance of this class.
    * 
    * @param parent
    *        The parent composite object.
    * 
    * @param style
    *        The style of this widget.
    */
   public TextFieldGroup(Composite parent, int style)
   {
      super(parent, style);

      setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

      keyFilter = new KeyFilter();
      textFields = new ArrayList();

      // A grid with 1000 columns lays every child (text fields, separators, button composites) out
      // in a single row, in the order they are added.
      GridLayout layout = new GridLayout(1000, false);

      layout.marginWidth = 4;
      layout.marginHeight = 2;
      layout.horizontalSpacing = 0;
      setLayout(layout);

      ibeamCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_IBEAM);

      createListeners();

      // The I-beam cursor belongs to this group and is shared by all separator labels, so it is
      // released only when the whole group is disposed.
      addDisposeListener(new DisposeListener()
      {
         public void widgetDisposed(DisposeEvent e)
         {
            if (ibeamCursor != null)
            {
               ibeamCursor.dispose();
            }
         }
      });
   }

   /**
    * Add a set of buttons
    * 
    * @param style
    *        One of SWT.HORIZONTAL or SWT.VERTICAL
    * @return
    *         The instances of the two buttons in the order of increment and decrement
    */
   public Button[] addButtonsField(int style)
   {
      Button[] buttons = new Button[2];

      if (style != SWT.VERTICAL && style != SWT.HORIZONTAL)
      {
         throw new IllegalArgumentException("style must be either SWT.VERTICAL or SWT.HORIZONTAL");
      }

      Composite buttonComposite = new Composite(this, SWT.NONE);
      RowLayout layout = new RowLayout(style);

      layout.marginTop = 0;
      layout.marginBottom = 0;
      layout.marginLeft = 0;
      layout.marginRight = 0;
      layout.spacing = 0;

      buttonComposite.setLayout(layout);

      buttons[0] = new Button(buttonComposite, SWT.ARROW
            | (style == SWT.VERTICAL ? SWT.UP : SWT.LEFT));
      buttons[1] = new Button(buttonComposite, SWT.ARROW
            | (style == SWT.VERTICAL ? SWT.DOWN : SWT.RIGHT));

      buttons[0].addListener(SWT.FocusOut, buttonListener);
      buttons[1].addListener(SWT.FocusOut, buttonListener);

      // Adding buttons removes the vertical margin. The horizontal margin is removed only if no
      // text field has been added yet, so the order of the add calls matters.
      GridLayout gridLayout = (GridLayout) getLayout();

      gridLayout.marginHeight = 0;

      if (textFields.size() == 0)
      {
         gridLayout.marginWidth = 0;
      }

      return buttons;
   }

   /**
    * Adds a separator label showing the given text.
    */
   public Label addSeparatorField(String text)
   {
      Label label = new Label(this, SWT.NONE);

      label.setText(text);
      label.setForeground(getForeground());
      label.setBackground(getBackground());
      label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
      // Separators show the same I-beam cursor as the text fields, so the row looks like a single
      // text entry.
      label.setCursor(ibeamCursor);

      return label;
   }

   /**
    * Adds an instance of StyledText.
    */
   public StyledText addTextField(int textLimit)
   {
      StyledText textField = new StyledText(this, SWT.NONE);

      // A field must be in this list before it gets key events, because the verify listener
      // compares against its first and last entries.
      textFields.add(textField);
      textField.setTextLimit(textLimit);
      textField.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
      textField.addListener(SWT.FocusIn, eventListener);
      textField.addListener(SWT.FocusOut, eventListener);
      textField.addListener(SWT.MouseDown, eventListener);
      textField.addListener(SWT.Traverse, eventListener);
      textField.addVerifyKeyListener(verifyKeyListener);

      // The field added most recently becomes the selected field, but its selection is not changed
      // here.
      selectedField = textField;

      return textField;
   }

   /**
    * Creates this group's Listener instances.
    */
   private void createListeners()
   {
      if (buttonListener == null)
      {
         buttonListener = new Listener()
         {
            public void handleEvent(Event e)
            {
               switch (e.type)
               {
                  case SWT.FocusOut:
                     // This relies on a text field having been added, because selectedField is
                     // only set by addTextField or setSelectedField.
                     getSelectedField().setSelection(0);
                     break;
               }
            }
         };
      }

      if (eventListener == null)
      {
         eventListener = new Listener()
         {
            public void handleEvent(Event e)
            {
               switch (e.type)
               {
                  case SWT.MouseDown:
                  case SWT.FocusIn:
                     // A click or focus gain makes the field the selected one and selects its
                     // whole text.
                     setSelectedField((StyledText)e.widget);
                     break;

                  case SWT.FocusOut:
                     getSelectedField().setSelection(0);
                     break;

                  case SWT.Traverse:
                     // Pass tab, return and escape traversals on to the group's listeners
                     if (e.detail == SWT.TRAVERSE_TAB_NEXT //
                           || e.detail == SWT.TRAVERSE_TAB_PREVIOUS //
                           || e.detail == SWT.TRAVERSE_RETURN //
                           || e.detail == SWT.TRAVERSE_ESCAPE)
                     {
                        // Letting the traversal proceed and forwarding the same event object means
                        // listeners on the group see tab, return and escape as if the group itself
                        // had been traversed.
                        e.doit = true;
                        TextFieldGroup.this.notifyListeners(SWT.Traverse, e);
                     }
                     break;
               }
            }
         };
      }

      if (verifyKeyListener == null)
      {
         verifyKeyListener = new VerifyKeyListener()
         {
            public void verifyKey(VerifyEvent ve)
            {
               final StyledText widget = (StyledText)ve.widget;

               // A colon is not inserted. It moves focus to the next field, as a separator would,
               // e.g. typing "12:" jumps to the minutes field.
               if (ve.character == ':')
               {
                  widget.traverse(SWT.TRAVERSE_TAB_NEXT);
                  ve.doit = false;
               }
               else if (ve.keyCode == SWT.ARROW_LEFT && widget != textFields.get(0))
               {
                  widget.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
                  ve.doit = false;
               }
               else if (ve.keyCode == SWT.ARROW_RIGHT
                     && widget != textFields.get(textFields.size() - 1))
               {
                  widget.traverse(SWT.TRAVERSE_TAB_NEXT);
                  ve.doit = false;
               }
               else
               {
                  // A filter set for one field overrides the group filter. Every key the filter
                  // rejects is dropped and beeps.
                  KeyFilter keyFilter = getKeyFilter((StyledText)ve.widget);

                  if (keyFilter == null)
                  {
                     // The group filter must not be null whenever a field has no filter of its
                     // own.
                     keyFilter = TextFieldGroup.this.keyFilter;
                  }

                  ve.doit = keyFilter.allow(ve);

                  if ( !ve.doit)
                  {
                     widget.getDisplay().beep();
                  }
               }
            }
         };
      }
   }

   /**
    * Returns the generic KeyFilter for this TextFieldGroup.
    */
   public KeyFilter getKeyFilter()
   {
      return keyFilter;
   }

   /**
    * Returns the StyledText-specific filter for a StyledText instance.
    */
   public KeyFilter getKeyFilter(StyledText textField)
   {
      // Looking up a filter never creates the map; only setting one does.
      return keyFilters != null ? (KeyFilter) getKeyFilters().get(textField) : null;
   }

   /**
    * Returns the map holding KeyFilter instances for StyledText instances.
    */
   protected Map getKeyFilters()
   {
      if (keyFilters == null)
      {
         keyFilters = new HashMap();
      }

      return keyFilters;
   }

   /**
    * Set a generic KeyFilter for this TextFieldGroup.
    */
   public void setKeyFilter(KeyFilter keyFilter)
   {
      this.keyFilter = keyFilter;
   }

   /**
    * Set the KeyFilter for a certain StyledText instance.
    */
   public void setKeyFilter(StyledText textField, KeyFilter keyFilter)
   {
      getKeyFilters().put(textField, keyFilter);
   }

   /**
    * Returns the currently selected text field.
    */
   public StyledText getSelectedField()
   {
      return selectedField;
   }

   /**
    * Marks a StyledText instance as the selected field and selects its contents.
    * For this to work the field in question must already be added!
    */
   public void setSelectedField(StyledText selectedField)
   {
      setSelectedField(selectedField, true);
   }

   /**
    * Marks a StyledText instance as the selected field with optional selection
    * of entire contents; the selection of all other fields is cleared. For this
    * to work the field in question must already be added!
    * 
    * @param selectedField
    *        The text field that should become the selected field.
    * @param selectAll
    *        True for select all.
    */
   public void setSelectedField(StyledText selectedField, boolean selectAll)
   {
      this.selectedField = selectedField;

      // Every other field gets its selection cleared. If the given field was never added, no field
      // is selected, but it is still stored as the selected field.
      for (Iterator i = textFields.iterator(); i.hasNext();)
      {
         final StyledText textField = (StyledText) i.next();

         if (selectAll && textField == selectedField)
         {
            textField.selectAll();
         }
         else
         {
            textField.setSelection(0);
         }
      }
   }
}
