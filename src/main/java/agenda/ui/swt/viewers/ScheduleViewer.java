package agenda.ui.swt.viewers;

import agenda.Agenda;
import agenda.model.IAppointmentOccurrence;
import agenda.model.IScheduleOccurrence;
import agenda.model.ScheduleOccurrence;
import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;
import agenda.model.dbo.Recurrence;
import agenda.ui.swt.actions.CreateAppointmentAction;
import agenda.ui.swt.actions.DeleteAction;
import agenda.ui.swt.actions.EditPropertiesAction;
import agenda.ui.swt.actions.SelectGoalAction;
import agenda.ui.swt.layouts.ScheduleLayout;
import agenda.ui.swt.widgets.ScheduleItem;
import agenda.ui.swt.widgets.SchedulePaper;
import agenda.ui.swt.windows.AppointmentChangeDialog;

import com.pelnovio.swt.controller.Application;
import org.eclipse.jface.util.LocalSelectionTransfer;
import com.pelnovio.swt.events.EditAdaptor;
import com.pelnovio.swt.events.EditEvent;
import com.pelnovio.swt.layouts.SpreadsheetCellLocation;
import com.pelnovio.swt.layouts.SpreadsheetLayout;
import com.pelnovio.util.PropertyChangeAnnouncer;
import com.pelnovio.util.calendar.Duration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Structured viewer that shows IScheduleOccurrence elements as ScheduleItem widgets on a
 * SchedulePaper, which is also its control. It is its own drag source and drop target, and it
 * listens to the appointments and goals of the items it associates.
 */
public class ScheduleViewer extends StructuredViewer implements PropertyChangeListener, DragSourceListener, 
								DropTargetListener
{
  private IScheduleContainer scheduleContainer;
  /**
   * Package-private so EditingFocusListener can compare the widget losing focus against it. It is
   * non-null exactly while an item is in edit mode; see isEditing().
   */
  ScheduleItem editingItem;
  /**
   * True only while editingItem is a temporary item for an appointment that is not yet in the
   * book. endEditing() removes such an item from the paper.
   */
  private boolean editingNewItem = false;
  /**
   * A left double click sets this and the next left mouse down clears it, so the mouse up that
   * ends the double click keeps it. The 250 ms timers check it so that a double click does not
   * also start inline editing.
   */
  private boolean doubleClickOccurred;
  /**
   * Records whether the item under the last left mouse down was already selected. mouseUp only
   * schedules editing in that case, so the first click on an item just selects it.
   */
  private boolean itemWasSelected;
  /**
   * Time of the last autoscroll during a drag. dragOver uses it to autoscroll at most once every
   * 50 ms.
   */
  private long lastAutoscrollTime;
  private PropertyChangeAnnouncer changeAnnouncer;

  DeleteAction deleteAction;
  private SchedulePaper f_schedulePaper;
  private EditPropertiesAction editPropertiesAction;
  private MenuManager contextMenuManager;
  private SelectGoalAction selectGoalAction;
  private CreateAppointmentAction createAppointmentAction;

  /**
   * Whether the selection was empty before the latest itemSelected. It starts true, so the first
   * click on blank paper can start a new item.
   */
  private boolean selectionWasEmpty = true;
  private final LocalSelectionTransfer localSelectionTransfer = LocalSelectionTransfer.getTransfer();
  private final TextTransfer textTransfer = TextTransfer.getInstance();

  /**
   * Longer titles are cut to this length in acceptEditing(), after the user is told.
   */
  private static final int MAX_TITLE_LENGTH = 255;



  public ScheduleViewer(
                        IScheduleContainer container,
                        SchedulePaper schedulePaper)
  {
    super();
    this.scheduleContainer = container;
    // The announcer reports this viewer as the event source. It only forwards the paper's
    // selectedDate changes.
    changeAnnouncer = new PropertyChangeAnnouncer(this);
    selectGoalAction = new SelectGoalAction(container);
    deleteAction = new DeleteAction(container);
    editPropertiesAction = new EditPropertiesAction(container);

    contextMenuManager = new MenuManager();
    // The menu is emptied and rebuilt by fillContextMenu() each time it is about to be shown.
    contextMenuManager.setRemoveAllWhenShown(true);
    contextMenuManager.addMenuListener(new IMenuListener () {
        public void menuAboutToShow(IMenuManager manager)
        {
          fillContextMenu(manager);
        }
      });

    this.f_schedulePaper = schedulePaper;

    // Provide listener to notify property listeners when date changes.
    f_schedulePaper.addPropertyChangeListener(new java.beans.PropertyChangeListener()
      {
        public void propertyChange(java.beans.PropertyChangeEvent e)
        {
          // Only selectedDate changes are passed on to this viewer's own listeners.
          if (e.getPropertyName().equals("selectedDate"))
          {
            changeAnnouncer.firePropertyChange(e);
          }
        }
      });

    // Provide drop target on paper.
    DropTarget target = new DropTarget(getSchedulePaper(),
            DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
    // Local selections (occurrences or goals) and plain text can be dropped. dragEnter() prefers
    // the local type.
    target.setTransfer(new Transfer[] { localSelectionTransfer, textTransfer });
    target.addDropListener(this);

    f_schedulePaper.addMouseListener(new org.eclipse.swt.events.MouseListener() {
      public void mouseDoubleClick(MouseEvent e)
      {
        ScheduleViewer.this.mouseDoubleClick(e);
      }

      public void mouseDown(MouseEvent e)
      {
        ScheduleViewer.this.mouseDown(e);
      }


      public void mouseUp(MouseEvent e)
      {
        ScheduleViewer.this.mouseUp(e);
      }
  });

    // Default selection and normal selection both go through itemSelected().
    f_schedulePaper.addSelectionListener(new SelectionListener ()
      {
        public void widgetDefaultSelected(SelectionEvent e)
        {
          itemSelected(e);
        }
        public void widgetSelected(SelectionEvent e)
        {
          itemSelected(e);
        }
      });


    // getControl() returns the paper, so the viewer's hooks go onto the paper.
    hookControl(getControl());
    setLabelProvider(new ScheduleItemLabelProvider());
    addOpenListener(new IOpenListener ()
                      {
                        public void open(OpenEvent e)
                        {
                          ScheduleViewer.this.open(e);
                        }
                      });
  }

  /**
   * Grab the current editing and save it to the database.
   * If we are not currently editing, does nothing.
   */
  protected void acceptEditing()
  {
    if (editingItem != null)
    {
      boolean refresh = false;

      // Get the newly created title of the item.
      String newTitle = cutTitle(getControl().getShell(), editingItem.getText());
      // The item shows the cut title.
      if (!newTitle.equals(editingItem.getText()))
        editingItem.setText(newTitle);

      // If we were editing a new appointment, we want to create it.
      if (editingNewItem)
      {
        // An empty title creates nothing. endEditing() below still discards the temporary item.
        if (!newTitle.equals(""))
        {
          // The data of a new item is the ScheduleOccurrence made in beginEditingNewItem(), not an
          // appointment occurrence.
          IScheduleOccurrence occurrence =
              (IScheduleOccurrence) editingItem.getData();

          // Create the appointment in the database.
          AppointmentBook book = getScheduleContentProvider().getBookshelf().getDefaultBook();
          book.createAppointment(
                  occurrence.getStart(), 
                    occurrence.getDuration(), 
                    newTitle, null);
          // The change is saved at once. The refresh after endEditing() lets the real appointment
          // replace the temporary item.
          book.getEditingContext().saveAllChanges();

          // Make sure we know to update any listeners.
          refresh = true;
        }
      }
      else // We were editing an existing appointment.
      {
        IAppointmentOccurrence occurrence = (IAppointmentOccurrence)editingItem.getData();
        Recurrence rec = occurrence.getRecurrence();
        // An unchanged title skips the dialog and the save.
        if (!rec.getTitle().equals(newTitle))
        {
          Date date = occurrence.getStart();
          int action;

          // See if we need to ask the user how to handle the change.
          if (rec.repeats())
          {
            // As the switch below uses the result: 2 renames the whole recurrence, 1 splits at
            // this occurrence, 0 changes only this occurrence, and -1 cancels.
            action = AppointmentChangeDialog.openChange(getControl().getShell(), true, true);
          }
          else
          {
            // A non-repeating appointment has one occurrence, so renaming it means renaming the
            // whole recurrence.
            action = AppointmentChangeDialog.ALL;
          }

          // Splitting at the first occurrence is the same as changing the whole recurrence.
          if (action == AppointmentChangeDialog.FUTURE &&
              occurrence.getStart().equals(rec.getFirstOccurrence()))
          {
            action = AppointmentChangeDialog.ALL;
          }

          // -1 means the change was canceled.
          if (action != AppointmentChangeDialog.CANCEL)
          {
            switch (action)
            {
              case AppointmentChangeDialog.ALL:

                // Rename the whole recurrence.
                rec.setTitle(newTitle);
                break;

              case AppointmentChangeDialog.FUTURE:

                // Split the recurrence at this occurrence and rename the new part.
                Recurrence newRec = rec.splitRecurrence(date);
                newRec.setTitle(newTitle);
                // Need to refresh the item views.
                refresh = true;
                break;

              case AppointmentChangeDialog.CURRENT:

                // Add an exception to the old one to hide the occurrence.
                rec.addRecurrenceException(date);

                // Then add a new one that starts on the specified date.
                Recurrence newRecurrence = rec.getAppointment().addRecurrence(
                        newTitle,
                        rec.getDuration(),
                        date);

                // Bind the item to the new recurrence.
                updateItem(this.editingItem, newRecurrence);
                break;

              default:

                // No save happens in this case, because the exception leaves before it.
                throw new IllegalStateException("Unknown action: " + action);

            }

            // Now save the changes to the database.
            rec.getEditingContext().saveAllChanges();
          }
          else
          {
            // Reset the item to say its old name.
            updateItem(this.editingItem, occurrence);
          }
        }
      }

      // Clean up the item editor.
      endEditing();

      // Refresh only after endEditing() has cleared the editing item.
      if (refresh)
      {
        this.refresh();
      }
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    changeAnnouncer.addPropertyChangeListener(listener);
  }

  /**
   * Indicates that an item has been associated with an element.
   */
  protected void associate(Object element, Item item)
  {
    // An item that already shows this element keeps the listeners it has.
    boolean listening = item.getData() == element;
    // The superclass maps the element to the item before the item data and layout data are set.
    super.associate(element, item);

    IScheduleOccurrence occurrence = (IScheduleOccurrence)element;
    ScheduleItem scheduleItem = (ScheduleItem)item;

    scheduleItem.setData(occurrence);
    // In task mode the item gets no layout data. Otherwise the occurrence itself is its layout
    // data.
    scheduleItem.getControl().setLayoutData(getSchedulePaper().isTaskMode() ? null : occurrence);

    if (!listening && occurrence instanceof IAppointmentOccurrence)
    {
      Appointment appt = ((IAppointmentOccurrence)occurrence).getAppointment();
      // The viewer is added once for each item that shows the appointment, and disassociate()
      // removes it once.
      appt.addPropertyChangeListener(this);

      // Listen to goal object if there is one.
      Goal goal = appt.getGoal();
      if (goal != null)
      {
        goal.addPropertyChangeListener(this);
      }
    }
  }

  /**
   * Puts the given item in edit mode with the title of its recurrence.
   */
  protected void beginEditing(ScheduleItem item)
  {
    // Only one item can be edited at a time. Callers must accept or end the current edit first.
    if (isEditing())
    {
      throw new IllegalStateException("beginEditing() called when another item was being edited");
    }

    this.editingItem = item;
    this.editingNewItem = false;

    // Prepare the item.
    Recurrence repeat = ((IAppointmentOccurrence)this.editingItem.getData()).getRecurrence();
    // The editor starts from the recurrence title, not from the item's current label.
    this.editingItem.setText(repeat.getTitle());
    this.editingItem.beginEditing();
  }

  /**
   * Starts inline editing of a temporary item for a new appointment at paper point (x, y). The
   * appointment is only created if the edit is accepted with a non-empty title.
   */
  protected void beginEditingNewItem(int x, int y)
  {
    if (isEditing())
    {
      throw new IllegalStateException("beginEditingNewItem() called when another item was being edited");
    }

    SchedulePaper paper = getSchedulePaper();

    int col, row;

    ScheduleLayout layout = paper.getScheduleLayout();
    col = layout.getColumnForX(x);
    // A point outside the day columns falls back to the column of the paper's selected date.
    if (col == -1)
    {
      col = layout.getColumnForDate(paper.getSelectedDate());
    }
    row = layout.getRowForY(y);

    Date startDate = layout.getCellDate(col, row);
    IScheduleOccurrence occurrence = new ScheduleOccurrence(startDate);

    // A hidden item left on the paper is reused before a new one is made.
    editingItem = getAvailableItem();
    if (editingItem == null)
    {
      // createItem() also attaches the listeners. A reused item already has them.
      editingItem = createItem(occurrence);
    }
    else
    {
      associate(occurrence, editingItem);
    }

    // This must be set before any endEditing(), so that the temporary item is removed then.
    editingNewItem = true;

    // Lay out the paper so the new item gets placed.
    paper.layout();

    // Prepare the item.
    editingItem.setText("");
    editingItem.beginEditing();
  }

  /**
   * Drops the current edit without saving. An existing item is restored from its occurrence. A new
   * item is removed by endEditing().
   */
  protected void cancelEditing()
  {
    if (editingItem != null)
    {
      if (!editingNewItem)
      {
        IAppointmentOccurrence occ = (IAppointmentOccurrence)editingItem.getData();
        updateItem(this.editingItem, occ);
      }

      endEditing();
    }
  }

  /**
   * Moves the given occurrence to the new date and gives it the new duration.  If requested,
   * the user is asked how to apply the change when the occurrence repeats.
   */
  protected boolean changeOccurrence(IAppointmentOccurrence occurrence, Date newDate, Duration duration, int action, boolean promptForRecurrence)
  {
    Recurrence rec = occurrence.getRecurrence();
    Appointment appt = rec.getAppointment();
    Date origDate = occurrence.getStart();

    // The action argument is always overwritten. It comes from the dialog when prompting for a
    // repeating occurrence, and it is 2 in every other case.
    if (promptForRecurrence && occurrence.getRecurrence().repeats())
    {
      action = AppointmentChangeDialog.openChange(getControl().getShell(), true, true);
    }
    else
    {
      action = AppointmentChangeDialog.ALL;
    }

    // -1 means the change was canceled.
    if (action != AppointmentChangeDialog.CANCEL)
    {
      // For a non-repeating occurrence the action makes no difference; only its single date moves.
      if (occurrence.getRecurrence().repeats())
      {
        Recurrence occurrenceRecurrence = occurrence.getRecurrence();
        // Cases 1 and 0 reassign rec, so the duration and save below apply to the new recurrence
        // and not to the original one.
        switch (action)
        {
          case AppointmentChangeDialog.ALL:

            // Simply change the dates of the recurrence.
            appt.alterRecurrenceDates(origDate, newDate);
            break;

          case AppointmentChangeDialog.FUTURE:

            // If this was the first occurrence, the whole recurrence just starts on the new date.
            if (occurrenceRecurrence.getFirstOccurrence().equals(origDate))
            {
              occurrenceRecurrence.setFirstOccurrence(newDate);
            }
            else
            {
              // Otherwise split the recurrence here and move the new part.
              rec = occurrenceRecurrence.splitRecurrence(origDate);
              // Here rec is the split-off part, so only that part gets the new date and duration.
              rec.alterRecurrenceDate(origDate, newDate);
            }

            break;

          case AppointmentChangeDialog.CURRENT:

            // Hide the occurrence and add a new recurrence on the new date.
            occurrenceRecurrence.addRecurrenceException(origDate);
            rec = appt.addRecurrence(
                    occurrenceRecurrence.getTitle(),
                    occurrenceRecurrence.getDuration(),
                    newDate);
            break;

          default:

            throw new IllegalStateException("Unknown action: " + action);
        }
      }
      else
      {
        // The occurrence is not part of a recurrence... easy to change.
        occurrence.getRecurrence().setFirstOccurrence(newDate);
      }

      // Apply the new duration as well.
      rec.setDuration(duration);

      // Now that we've made the change, make it permanent.
      rec.getEditingContext().saveAllChanges();

      // Return true to indicate that we made the changes.
      return true;
    }
    else
    {
      // Return false to indicate that we have not made the changes.
      return false;
    }
  }

  protected void createAppointment(int x, int y)
  {
    // Get the date that will be the start time of the appointment.
    ScheduleLayout layout = getSchedulePaper().getScheduleLayout();
    Date startDate = layout.getCellDate(layout.getColumnForX(x), layout.getRowForY(y));

    // Let the create appointment action create it at that date.
    getCreateAppointmentAction().run(startDate);
  }

  /**
   * Creates a new item on the paper for the given occurrence and hooks up its listeners.
   */
  protected ScheduleItem createItem(IScheduleOccurrence occurrence)
  {
    SchedulePaper paper = this.getSchedulePaper();
    // Items made here stay on the paper. Freed items are hidden or removed by endEditing() and
    // internalRefresh().
    ScheduleItem item = new ScheduleItem(paper, SWT.NONE);

    item.setText(occurrence.getTitle());
    item.getControl().setLayoutData(occurrence);

    // Add the context menu to the text editor.
    Menu menu = contextMenuManager.createContextMenu(item.getTextEditor());
    item.getTextEditor().setMenu(menu);

    // Attach drag sources to the text control.
    Transfer[] dragTransfers = new Transfer[] { localSelectionTransfer, textTransfer };
    // Drags start from the item's text editor. This viewer supplies the data in dragSetData().
    DragSource dragSource = new DragSource(item.getTextEditor(),
            DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
    dragSource.setTransfer(dragTransfers);
    dragSource.addDragListener(this);

    // Add mouse click listener to detect double clicks and selection changes.
    item.addMouseListener(new MouseListener ()
      {
        public void mouseDoubleClick(MouseEvent e)
        {
          ScheduleViewer.this.mouseDoubleClick(e);
        }

        public void mouseDown(MouseEvent e)
        {
          ScheduleViewer.this.mouseDown(e);
        }


        public void mouseUp(MouseEvent e)
        {
          ScheduleViewer.this.mouseUp(e);
        }
      });

    // Add key listener to look out for Delete key.
    item.addKeyListener(new KeyAdapter()
      {
        public void keyReleased(KeyEvent e)
        {
          // The Delete key runs the same shared delete action as the context menu.
          if (e.keyCode == SWT.DEL)
          {
            deleteAction.run();
          }
        }
      });

    // Accept the editing when the item being edited loses focus.
    item.addFocusListener(new EditingFocusListener(this));

    // Accept or cancel the editing when the item's editor finishes.
    item.addEditListener(new EditAdaptor()
      {

        public void editingAccepted(EditEvent e)
        {
          acceptEditing();
        }

        public void editingCanceled(EditEvent e)
        {
          cancelEditing();
        }
      });

    // A resize is how the user changes an item's start and duration; see itemResized(). Moves are
    // ignored.
    item.addControlListener(new ControlListener ()
    {

      public void controlMoved(ControlEvent e)
      {
      }

      public void controlResized(ControlEvent e)
      {
        itemResized(e);
      }

    });

    // updateItem() reaches doUpdateItem() with a full map, which calls associate() and adds the
    // property listeners.
    updateItem(item, occurrence);

    return item;
  }

  /**
   * Removes the association between the item and its element and stops
   * listening to the element's appointment.
   */
  protected void disassociate(Item item)
  {
    ScheduleItem scheduleItem = (ScheduleItem)item;
    // Clearing the layout data keeps the layout from placing a freed item as an occurrence.
    scheduleItem.getControl().setLayoutData(null);

    IScheduleOccurrence schedOcc = (IScheduleOccurrence)item.getData();
    if (schedOcc instanceof IAppointmentOccurrence)
    {
      IAppointmentOccurrence occ = (IAppointmentOccurrence)schedOcc;
      Appointment appt = occ.getAppointment();
      // The appointment can be null, and then there is no listener to remove.
      if (appt != null)
      {
        appt.removePropertyChangeListener(this);

        // Stop listening to the goal object if there is one.
        Goal goal = appt.getGoal();
        if (goal != null)
        {
          goal.removePropertyChangeListener(this);
        }
      }
    }

    // The superclass unmaps the element through the item's data, so the data is cleared only
    // afterwards.
    super.disassociate(item);
    // Null data marks the item as free. internalRefresh() refills items whose data is null.
    scheduleItem.setData(null);
  }

  protected Widget doFindInputItem(Object element)
  {
    // The paper itself stands for the input element.
    if (equals(element, this.getRoot()))
    {
      return this.getSchedulePaper();
    }
    return null;
  }

  protected Widget doFindItem(Object element)
  {
    // Several items can show one appointment, and only the first is returned.
    Widget[] items = doFindItems(element);
    if (items.length == 0)
    {
      return null;
    }
    return items[0];
  }

  /**
   * Returns all the items whose occurrence belongs to the appointment of the
   * given occurrence.
   */
  protected Widget[] doFindItems(Object element)
  {
    if (element instanceof IAppointmentOccurrence)
    {
      Appointment appt = ((IAppointmentOccurrence)element).getAppointment();

      ScheduleItem[] items = getSchedulePaper().getItems();
      List children = new ArrayList();
      for (int i = 0; i < items.length; i++)
      {
        Widget item = items[i];
        Object data = item.getData();
        if (data instanceof IAppointmentOccurrence &&
            ((IAppointmentOccurrence)data).getAppointment() == appt)
        {
          children.add(item);
        }
      }

      return (Widget[])children.toArray(new Widget[children.size()]);
    }
    else
    {
      // We cannot find any items for a non appointment occurrence object.
      return new Widget[0];
    }
  }

  protected void doUpdateItem(Widget item, Object element, boolean fullMap)
  {
    ScheduleItem schedItem = (ScheduleItem)item;
    // A full map runs associate(), which adds the appointment and goal listeners unless the item
    // already shows the element. A partial map only records the element.
    if (fullMap)
    {
      associate(element, schedItem);
    }
    else
    {
      // Only set the data and map the element.
      item.setData(element);
      mapElement(element, schedItem);
    }
    // Update the text and image of the item.
    ILabelProvider labelProvider = (ILabelProvider)this.getLabelProvider();
    schedItem.setText(labelProvider.getText(element));
    schedItem.setImage(labelProvider.getImage(element));

    // Update color if need be.
    if (labelProvider instanceof IColorProvider)
    {
      IColorProvider colorer = (IColorProvider)labelProvider;
      schedItem.setForeground(colorer.getForeground(element));
      schedItem.setBackground(colorer.getBackground(element));
    }
  }

  public void dragEnter(DropTargetEvent event)
  {
    // Starts the autoscroll throttle that dragOver() uses.
    lastAutoscrollTime = System.currentTimeMillis();

    // Find the first data type that is allowed.
    for (int i = 0; i < event.dataTypes.length; i++)
    {
      // Only the local selection type is chosen here. If none matches, SWT's own choice of data
      // type stays.
      if (localSelectionTransfer.isSupportedType(event.dataTypes[i]))
      {
        event.currentDataType = event.dataTypes[i];
        break;
      }
    }
    
    // Settle the drop operation for the chosen data type.
    dragOperationChanged(event);
  }

  // Refresh the view once a drag from it has ended.
  public void dragFinished(DragSourceEvent event)
  {
    this.refresh();
  }

  public void dragLeave(DropTargetEvent event)
  {
  }

  public void dragOperationChanged(DropTargetEvent event)
  {
    boolean isLocalType = localSelectionTransfer.isSupportedType(event.currentDataType);
    boolean isTextType = textTransfer.isSupportedType(event.currentDataType);
    boolean isOccurrence = false;
    boolean isGoal = false;
    if (isLocalType)
    {
      // The first element of the dragged selection decides how the whole drag is treated.
      Object selectedItem = ((IStructuredSelection)localSelectionTransfer.getSelection()).getFirstElement();
      isOccurrence = selectedItem instanceof IAppointmentOccurrence;
      isGoal = selectedItem instanceof Goal;
    }

    // DROP_DEFAULT becomes a concrete operation. Text prefers copy, goals prefer link, and
    // occurrences prefer move over copy.
    if (event.detail == DND.DROP_DEFAULT)
    {
      // Pick an operation that is allowed for the dragged data.
      if (isTextType && (event.operations & DND.DROP_COPY) != 0)
      {
        event.detail = DND.DROP_COPY;
      }
      else if (isGoal && (event.operations & DND.DROP_LINK) != 0)
      {
        event.detail = DND.DROP_LINK;
      }
      else if (isOccurrence && (event.operations & DND.DROP_MOVE) != 0)
      {
        event.detail = DND.DROP_MOVE;
      }
      else if (isOccurrence && (event.operations & DND.DROP_COPY) != 0)
      {
        event.detail = DND.DROP_COPY;
      }
      else
      {
        event.detail = DND.DROP_NONE;
      }
    }

    // Text can only be copied, goals only linked, and occurrences moved or copied.
    if (isTextType)
    {
      if (event.detail != DND.DROP_COPY)
      {
        event.detail = DND.DROP_NONE;
      }
    }
    else if (isGoal)
    {
      if (event.detail != DND.DROP_LINK)
      {
        event.detail = DND.DROP_NONE;
      }
    }
    else if (isOccurrence)
    {
      if (event.detail != DND.DROP_MOVE && event.detail != DND.DROP_COPY)
      {
        event.detail = DND.DROP_NONE;
      }
    }
  }

  public void dragOver(DropTargetEvent event)
  {
    long now = System.currentTimeMillis();
    // For example, with drag-over events every 10 ms, autoscroll runs on about every fifth event.
    if (now - lastAutoscrollTime >= 50)
    {
      lastAutoscrollTime = now;
      getSchedulePaper().autoscroll();
    }
  }

  public void dragSetData(DragSourceEvent event)
  {
    IStructuredSelection selection = (IStructuredSelection)this.getSelection();

    // Presume we will not do anything.
    event.doit = false;

    if (localSelectionTransfer.isSupportedType(event.dataType))
    {
      // If the current data type is the local selection type, put
      // dragged structured selection into the event object.
      event.data = localSelectionTransfer.getSelection();
      event.doit = true;
    }
    else if (textTransfer.isSupportedType(event.dataType))
    {
      // If the current data type is the text type, then we can only use one occurrence
      // in the selection.
      if (selection.size() == 1)
      {
        IScheduleOccurrence occ = (IScheduleOccurrence)selection.getFirstElement();
        if (occ != null)
        {
          event.data = occ.getTitle();
          event.doit = true;
        }
      }
    }
  }

  public void dragStart(DragSourceEvent event)
  {
    if (isEditing())
    {
      // The user is editing an item, so dragging does not make sense.
      event.doit = false;
    }
    else
    {
      // Get selection from viewer.
      ISelection selection = this.getSelection();
  
      // If there is not selection, don't perform the drag at all.
      event.doit = !selection.isEmpty();
  
      // Put the selection into the local selection transfer if the drag can take place.
      if (event.doit)
      {
        localSelectionTransfer.setSelection(selection);
      }
    }
  }


  public void drop(DropTargetEvent event)
  {
    // Every failure, including the IllegalStateException below, is reported through
    // reportDatabaseError instead of reaching SWT.
    try
    {
      AppointmentBook book = this.getScheduleContentProvider().getBookshelf().getDefaultBook();

      ScheduleLayout layout = getSchedulePaper().getScheduleLayout();
      // getCellLocation() maps a column of -1 to 0. The row is used as the layout returns it.
      SpreadsheetCellLocation location = getCellLocation(event);

      Date date = layout.getCellDate(location.column, location.row);

      if (localSelectionTransfer.isSupportedType(event.currentDataType))
      {
        // See what they dropped on us.
        Object selectedItem = ((IStructuredSelection)localSelectionTransfer.getSelection()).getFirstElement();
        if (selectedItem instanceof IAppointmentOccurrence)
        {
          // We have an occurrence, so just change the occurrence date.

          // Copy the occurrence's appointment if the client is copying.
          IAppointmentOccurrence occurrence = (IAppointmentOccurrence)selectedItem;
          Appointment appt = occurrence.getAppointment();
          // A copy clones and inserts the appointment and then moves the clone's first recurrence.
          // The original appointment keeps its dates.
          if (event.detail == DND.DROP_COPY)
          {
            appt = (Appointment)appt.clone();
            appt.insert();
            occurrence = appt.getFirstRecurrence();
          }

          // The user is asked about repeating appointments only on a move. A copy always moves the
          // whole cloned recurrence. changeOccurrence() saves on its own.
          changeOccurrence(occurrence, date, occurrence.getDuration(), AppointmentChangeDialog.ALL,
                  event.detail == DND.DROP_MOVE);
        }
        else if (selectedItem instanceof Goal)
        {
          // They dropped a goal onto the schedule, so create a one hour
          // appointment on that time and assign it the given goal.
          Goal goal = (Goal)selectedItem;
          book.createAppointment(date, new Duration(0, 60, 0), null, goal);
        }
        else
        {
          // We do not know how to drop the item so throw an exception
          // (which will be reported to the user).
          throw new IllegalStateException("Selection element is not an occurrence, appointment, or goal");
        }
      }
      else if (textTransfer.isSupportedType(event.currentDataType))
      {
        String title = (String)event.data;
        book.createAppointment(date, new Duration(0, 60, 0), title, null);
      }
      else
      {
        // We do not know how to drag this type of data.
        event.detail = DND.DROP_NONE;
      }

      // The save and refresh run for every drop whose operation was not turned into DROP_NONE.
      if (event.detail != DND.DROP_NONE)
      {
        // Save what was dropped and show it.
        book.getEditingContext().saveAllChanges();
        this.refresh();

        // Focus goes back to the paper after a successful drop.
        getSchedulePaper().forceFocus();
      }
    }
    catch (Throwable t)
    {
      Agenda agenda = (Agenda)Application.getInstance();
      agenda.reportDatabaseError(t);
    }
  }

  public void dropAccept(DropTargetEvent event)
  {
  }

  /**
   * End the current actual editing and clean up the state of the viewer.  However, it does not
   * save what was edited back to the database and does not modify any recurrences.
   */
  protected void endEditing()
  {
    if (isEditing())
    {
      // Remove editor from item.
      ScheduleItem itemEditing = editingItem;
      // editingItem is cleared before the editor ends. Focus-lost or edit events raised while
      // ending then see no edit in progress and do not accept it again.
      editingItem = null;
      itemEditing.endEditing();

      // A temporary item for a new appointment is removed from the paper.
      if (editingNewItem)
      {
        // There is not actually a new item we want to keep in the paper.
        editingNewItem = false;
        SchedulePaper paper = getSchedulePaper();

        // Disassociate the item from the element and then remove it from the paper.
        this.disassociate(itemEditing);
        // The item is hidden before removal so it does not show while the paper lays out again.
        itemEditing.setVisible(false);
        paper.remove(itemEditing);
        paper.layout();
      }
    }
  }

  /**
   * Fills the context menu with the goal, delete and properties actions.
   *
   * @param manager the context menu manager (a pull-down menu manager used for popup menus).
   */
  protected void fillContextMenu(IMenuManager manager)
  {
    manager.add(selectGoalAction);
    manager.add(new Separator());

    manager.add(deleteAction);
    manager.add(new Separator());
    manager.add(editPropertiesAction);
  }

  /**
   * A hidden item is free for reuse. This returns the first one found, or null if every item is
   * visible.
   */
  protected ScheduleItem getAvailableItem()
  {
    ScheduleItem[] items = getSchedulePaper().getItems();
    for (int i = 0; i < items.length; i++)
    {
      ScheduleItem item = items[i];
      if (!item.isVisible())
      {
        return item;
      }
    }

    return null;
  }

  protected SpreadsheetCellLocation getCellLocation(DropTargetEvent e)
  {
    SpreadsheetCellLocation location = new SpreadsheetCellLocation();

    SchedulePaper paper = getSchedulePaper();
    SpreadsheetLayout layout = paper.getScheduleLayout();

    // DropTargetEvent coordinates are relative to the display, so they are converted to paper
    // coordinates.
    Point p = paper.toControl(e.x, e.y);
    location.column = layout.getColumnForX(p.x);
    location.row = layout.getRowForY(p.y);
    // A point outside any day column falls into the first column.
    if (location.column == -1)
    {
      location.column = 0;
    }

    return location;
  }

  public Control getControl()
  {
    return getSchedulePaper();
  }

  public CreateAppointmentAction getCreateAppointmentAction()
  {
    // Created on first use and then shared.
    if (createAppointmentAction == null)
    {
      createAppointmentAction = new CreateAppointmentAction(this.getScheduleContainer(), false, "");
    }
    return createAppointmentAction;
  }

  public IScheduleContainer getScheduleContainer()
  {
    return scheduleContainer;
  }


  public IScheduleContentProvider getScheduleContentProvider()
  {
    // setContentProvider() accepts only IScheduleContentProvider, which keeps this cast valid.
    return (IScheduleContentProvider)this.getContentProvider();
  }

  public SchedulePaper getSchedulePaper()
  {
    return f_schedulePaper;
  }

  protected List getSelectionFromWidget()
  {
    Widget[] items = getSchedulePaper().getSelection();
    ArrayList selectionList = new ArrayList(items.length);
    for (int i = 0; i < items.length; i++)
    {
      Object data = items[i].getData();
      // Free items have no data and are left out of the selection.
      if (data != null)
      {
        selectionList.add(data);
      }
    }
    return selectionList;
  }

  protected void inputChanged(Object input, Object oldInput)
  {
    // Set the date on the schedule paper.
    this.getSchedulePaper().setSelectedDate((Date)input);

    // The input is a Date. Inside the shown period the items stay as they are. A null old input,
    // or one outside the period, clears the selection and rebuilds.
    if (oldInput == null || !this.getScheduleContentProvider().isInSchedulePeriod((Date)oldInput))
    {
      // The old input is outside the schedule period, so clear the selection.
      this.getSchedulePaper().unselectAll();
      this.refresh();
    }
  }

  protected void internalRefresh(Object element)
  {
    internalRefresh(element, true);
  }

  protected void internalRefresh(Object element, boolean updateLabels)
  {
    SchedulePaper paper = this.getSchedulePaper();

    // A pending inline edit is saved first, because the items may be reassigned below.
    // acceptEditing() can refresh by itself.
    acceptEditing();

    // Check if element is null or viewer's root object.
    if (element == null || equals(element, getRoot()))
    {
      // Get the sorted children of the root.
      Object[] children = getSortedChildren(this.getRoot());

      // Check existing widgets in items for reuse.
      ScheduleItem[] widgets = paper.getItems();
      // Items are matched to children by position. For example, 5 children and 3 items reuse 3
      // items and create 2. 2 children and 4 items remove items 3 and 2.
      int numToReuse = Math.min(children.length, widgets.length);

      // Compare each possible reusable item for proper mapping.
      for (int i = 0; i < numToReuse; i++)
      {
        // If the element matches the widget that is being checked against,
        // go ahead and update it.  If they don't match, break the old mapping.
        if (equals(children[i], widgets[i].getData()))
        {
          // With updateLabels false, only the mapping and listeners are redone and the labels
          // stay.
          if (updateLabels)
          {
            updateItem(widgets[i], children[i]);
          }
          else
          {
            associate(children[i], widgets[i]);
          }
        }
        else
        {
          // A mismatched item is freed now and refilled by the pass below, after the extra items
          // are gone.
          disassociate(widgets[i]);
        }
      }

      // If there were any extra mappings, remove them.
      if (numToReuse < widgets.length)
      {
        // Items are removed from the end so the indices of those still to remove stay valid.
        for (int i = widgets.length - 1; i >= numToReuse; i--)
        {
          disassociate(widgets[i]);
          paper.remove(i);
        }
      }

      // Give the items that were disassociated above their new elements.
      for (int i = 0; i < numToReuse; i++)
      {
        // Null data marks the items freed above.
        if (widgets[i].getData() == null)
        {
          updateItem(widgets[i], children[i]);
        }
      }

      // Now that the reusable ones are taken care of, create the remaining ones
      // that we need.
      for (int i = numToReuse; i < children.length; i++)
      {
        createItem((IScheduleOccurrence) children[i]);
      }
    }
    else
    {
      // For a single element, only the first item showing its appointment is updated.
      Widget item = findItem(element);
      if (item != null)
      {
        updateItem(item, element);
      }
    }

    paper.layout(true);
  }

  /**
   * Indicates whether or not the viewer is editing an appointment.
   */
  protected boolean isEditing()
  {
    return (this.editingItem != null);
  }

  public boolean isPropertyChangeListener(PropertyChangeListener listener)
  {
    return changeAnnouncer.isPropertyChangeListener(listener);
  }

  /**
   * Returns the title cut to MAX_TITLE_LENGTH, telling the user when it is cut. For example, a
   * 300-character title becomes its first 255 characters.
   */
  static String cutTitle(Shell shell, String title)
  {
    if (title.length() > MAX_TITLE_LENGTH)
    {
      MessageDialog.openInformation(
              shell,
              "Title too long",
              "Your title is too long to save in the appointment book.  It will be truncated to " + MAX_TITLE_LENGTH + " characters.");
      title = title.substring(0, MAX_TITLE_LENGTH);
    }
    return title;
  }

  protected void itemResized(ControlEvent e)
  {
    SchedulePaper paper = getSchedulePaper();
    ScheduleLayout layout = paper.getScheduleLayout();

    ScheduleItem item = (ScheduleItem) e.widget;
    Rectangle area = item.getControl().getBounds();
    IAppointmentOccurrence occurrence = (IAppointmentOccurrence)item.getData();

    // The new duration comes from the item's height, and the new start comes from its top-left
    // corner.
    Duration newDuration = layout.getDurationForHeight(area.height);

    // A repeating occurrence always prompts. A refresh restores the item's geometry on cancel and
    // redraws the other occurrences of a repeating appointment.
    if (!changeOccurrence(occurrence, layout.getPointDate(area.x, area.y), newDuration, 
      AppointmentChangeDialog.ALL, true) || occurrence.getRecurrence().repeats())
    {
      // Refresh to restore the item if the change was canceled, and to update
      // all occurrences of a repeating appointment.
      this.refresh();
    }
  }

  /**
   * Handles a selection on the schedule paper.  Selecting a blank part of the paper
   * when nothing was selected before starts editing a new item after a short delay.
   */
  protected void itemSelected(SelectionEvent e)
  {
    // Any edit is accepted before the selection changes.
    acceptEditing();

    IStructuredSelection selection = new StructuredSelection(getSelectionFromWidget());
    setSelection(selection);

    // A null item means the user clicked blank paper.
    final ScheduleItem item = (ScheduleItem)e.item;
    if (item != null)
    {
      IScheduleOccurrence occurrence = (IScheduleOccurrence)item.getData();
      Date selectedDate = occurrence.getStart();
      this.getSchedulePaper().setSelectedDate(selectedDate);
    }
    else
    {
      // The user selected a blank part of the paper.  Only start a new item
      // if nothing was selected before.
      if (selectionWasEmpty)
      {
        final int x, y;
        x = e.x;
        y = e.y;
        // Waits 250 ms so a double click can stop this. A double click on blank paper creates the
        // appointment through the action instead.
        getControl().getDisplay().timerExec(250, new Runnable() {
          public void run()
          {
            // If nothing is being edited and we haven't got a double click then create a new appointment.
            if (!doubleClickOccurred && !isEditing())
            {
              beginEditingNewItem(x, y);
            }
          }
        });
      }
    }

    // Modify selectionWasEmpty... if both selections are empty, then it will still be true, otherwise false.
    selectionWasEmpty = selection.isEmpty();
  }

  protected void mouseDoubleClick(MouseEvent e)
  {
    // Only the left button counts.
    if (e.button == 1)
    {
      doubleClickOccurred = true;

      // Fire a double click for selected occurrences.
      this.fireDoubleClick(new DoubleClickEvent(this, this.getSelection()));

      // With a selection, the open event runs the edit properties action. Without one, an
      // appointment is created at the clicked point.
      if (((StructuredSelection) this.getSelection()).size() > 0)
      {
        // Fire an open event for the selection.
        this.fireOpen(new OpenEvent(this, this.getSelection()));
      }
      else
      {
        // Create a new appointment on that spot.
        createAppointment(e.x, e.y);
      }
    }
  }

  protected void mouseDown(MouseEvent e)
  {
    if (e.button == 1)
    {
      doubleClickOccurred = false;

      // Remember if they had selected the item before the mouse down so
      // that the mouse up will only initiate editing if the user had already
      // selected the item.
      if (e.widget instanceof ScheduleItem)
      {
        ScheduleItem item = (ScheduleItem)e.widget;
        itemWasSelected = item.isSelected();
      }
      else
      {
        itemWasSelected = false;
      }
    }
  }

  protected void mouseUp(MouseEvent e)
  {
    if (e.button == 1)
    {
      // Wait 250 ms for a double-click before starting to edit the item.
      if (e.widget instanceof ScheduleItem)
      {
        final ScheduleItem item = (ScheduleItem)e.widget;
        // Only begin editing if the item was already selected before this click.
        if (this.itemWasSelected)
        {
          this.getControl().getDisplay().timerExec(250, new Runnable () {
            public void run()
            {
              // Begin editing if there was no double-click and no edit is in progress.
              if (!doubleClickOccurred && !isEditing())
              {
                beginEditing(item);
              }
            }
          });
        }
      }
    }
  }

  /**
   * Invoked when an open event is received.  Runs the edit properties action.
   */
  protected void open(OpenEvent e)
  {
    editPropertiesAction.run();
  }

  public void propertyChange(PropertyChangeEvent event)
  {
    String changedProperty = event.getPropertyName();
    // Events from appointments and goals are not occurrences, so they cause a full refresh. Only
    // an occurrence source updates just its own items.
    if (changedProperty.equals("title") || changedProperty.equals("goal"))
    {
      // We want to update the occurrence to reflect this change.
      Object source = event.getSource();
      if (source instanceof IAppointmentOccurrence)
      {
        update((IAppointmentOccurrence)source, null);
      }
      else
      {
        this.refresh();
      }
    }
    else if (changedProperty.equals("selectedDate"))
    {
      Date date = (Date)event.getNewValue();
      // A selected date still inside the shown period needs no refresh.
      if (!this.getScheduleContentProvider().isInSchedulePeriod(date))
      {
        this.refresh();
      }
    }
    else if (changedProperty.equals("duration"))
    {
      this.refresh();
    }
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    changeAnnouncer.removePropertyChangeListener(listener);
  }

  public void reveal(Object element)
  {
    Widget item = findItem(element);
    if (item instanceof ScheduleItem)
    {
      getSchedulePaper().showItem((ScheduleItem)item);
    }
  }
  protected void setSelectionToWidget(List l, boolean reveal)
  {
  }


  public void setContentProvider(IContentProvider provider)
  {
    // Other methods cast the content provider to IScheduleContentProvider. Rejecting anything else
    // here keeps those casts valid.
    if (!(provider instanceof IScheduleContentProvider))
    {
      throw new IllegalArgumentException("contentProvider must implement IScheduleContentProvider");
    }
    super.setContentProvider(provider);
  }

  /**
   * Updates the labels of all items showing the appointment of the given element.
   */
  public void update(Object element, String[] properties)
  {
    // The properties argument is not used. Every item showing the element's appointment is
    // updated.
    Widget[] items = doFindItems(element);
    for (int i = 0; i < items.length; i++)
    {
      updateItem((ScheduleItem)items[i], element);
    }
  } 
}
