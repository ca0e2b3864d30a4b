/*
 * Shows appointment occurrences as events on a DateChooser calendar through the JFace
 * ContentViewer contract. Each refresh clears the chooser, asks the content provider for the
 * occurrences of the current input, and adds one event per occurrence at its start, labelled with
 * its start time. A property change on any shown appointment, a new appointment in the bookshelf,
 * or a new input triggers a full refresh. Nothing is redrawn while the container has refresh
 * disabled.
 */
package agenda.ui.swt.viewers;

import agenda.model.AppointmentBookEvent;
import agenda.model.IAppointmentBookListener;
import agenda.model.IAppointmentOccurrence;

import com.pelnovio.ojb.DatabaseBean;
import com.pelnovio.swt.widgets.DateChooser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Control;

public class MonthViewer extends ContentViewer {

   private DateChooser chooser;

   private IScheduleContainer container;

   private Object[] elements;

   private PropertyChangeListener changeListener;

   /**
    * Kept so handleDispose can take it off the bookshelf again.
    */
   private IAppointmentBookListener bookListener;

   public MonthViewer(IScheduleContainer container, DateChooser chooser) {
      this.container = container;
      this.chooser = chooser;

      changeListener = new PropertyChangeListener() {

         public void propertyChange(PropertyChangeEvent e) {
            refresh();
         };
      };

      bookListener = new IAppointmentBookListener() {

         public void appointmentCreated(AppointmentBookEvent event) {
            MonthViewer.this.refresh();
         }
      };
      container.getBookshelf().addAppointmentBookListener(bookListener);
      // hookControl registers the dispose listener that makes handleDispose run when the chooser
      // is disposed.
      hookControl(this.chooser);

      ScheduleItemLabelProvider provider = new ScheduleItemLabelProvider();
      provider.setStartTimeIncluded(true);

      setLabelProvider(provider);
   }

   public Control getControl() {
      return chooser;
   }

   /**
    * The viewer exposes no selection: it always reports an empty one, and setSelection ignores its
    * argument.
    */
   public ISelection getSelection() {
      return StructuredSelection.EMPTY;
   }

   protected void handleDispose(DisposeEvent event) {
      container.getBookshelf().getEventAnnouncer().removeAppointmentBookListener(bookListener);
      super.handleDispose(event);
   }

   protected void inputChanged(Object oldInput, Object newInput) {
      refresh();
   }

   public void refresh() {
      if (container.isRefreshEnabled()) {
         IStructuredContentProvider contentProvider = (IStructuredContentProvider) getContentProvider();

         if (contentProvider != null) {
            // Listeners come off the previous occurrences' appointments before the new list
            // replaces them. An appointment that drops out of view then stops triggering
            // refreshes, and one still shown is not registered twice.
            if (elements != null) {
               // Clear days...
               chooser.removeAllEvents();

               for (int i = 0; i < elements.length; i++) {
                  // Each element must be an IAppointmentOccurrence whose appointment is a
                  // DatabaseBean, or the casts throw ClassCastException.
                  DatabaseBean bean = (DatabaseBean) ((IAppointmentOccurrence) elements[i]).getAppointment();

                  bean.removePropertyChangeListener(changeListener);
               }
            }
            // Get elements for the occurrences to place in the viewer...
            elements = contentProvider.getElements(getInput());

            ILabelProvider labelProvider = (ILabelProvider) getLabelProvider();

            for (int i = 0; i < elements.length; i++) {
               IAppointmentOccurrence occurrence = (IAppointmentOccurrence) elements[i];

               ((DatabaseBean) occurrence.getAppointment()).addPropertyChangeListener(changeListener);
               chooser.addEvent(labelProvider.getText(occurrence), occurrence.getStart());
            }
         }
      }
   }

   public void setSelection(ISelection selection, boolean reveal) {
   }
}
