package agenda.ui.swt.viewers;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Accepts the current inline edit when the item being edited loses focus.
 */
class EditingFocusListener extends FocusAdapter
{
  private final ScheduleViewer viewer;

  EditingFocusListener(ScheduleViewer viewer)
  {
    this.viewer = viewer;
  }

  public void focusLost(FocusEvent e)
  {
    // Only accept editing if the item losing focus is the current editing item and is still
    // editing; Enter and Esc end the item's edit first, and its own event then decides.
    if (e.widget == this.viewer.editingItem && this.viewer.editingItem.isEditing())
    {
      this.viewer.acceptEditing();
    }
  }
}
