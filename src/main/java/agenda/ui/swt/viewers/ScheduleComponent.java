/*
 * Abstract base for schedule views held in an IScheduleContainer; subclasses supply the control,
 * title, refresh and selection handling. Each component owns a DateRange that the container builds
 * from the display interval. A listener on the container moves that range to the container's
 * schedule date, but only while this component is the container's active one. Property-change and
 * selection-change listeners go through announcers created on the first add. Until then the fire
 * and remove methods do nothing and the query methods return false.
 */
package agenda.ui.swt.viewers;

import com.pelnovio.swt.events.SelectionChangedAnnouncer;
import com.pelnovio.util.PropertyChangeAnnouncer;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.TimeInterval;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class ScheduleComponent implements IScheduleComponent, ISelectionProvider {

   private IScheduleContainer f_container;

   private DateRange f_dateRange;

   private PropertyChangeAnnouncer f_propertyChangeAnnouncer;

   private SelectionChangedAnnouncer f_selectionChangedAnnouncer;

   public ScheduleComponent(IScheduleContainer container, TimeInterval displayInterval) {
      super();

      f_container = container;
      f_dateRange = container.createScheduleDateRange(displayInterval);

      // Inactive components ignore container changes, so their range is not moved while another
      // component is active. On "activeComponent" the newly active one catches up to the current
      // schedule date and then redraws.
      container.addPropertyChangeListener(new PropertyChangeListener() {

         public void propertyChange(PropertyChangeEvent event) {
            if (ScheduleComponent.this.isActive()) {
               if (event.getPropertyName().equals("scheduleDate")) {
                  setScheduleDate(getContainer().getScheduleDate());
               } else if (event.getPropertyName().equals("activeComponent")) {
                  setScheduleDate(getContainer().getScheduleDate());
                  refresh();
               }
            }
         };
      });
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      getPropertyChangeAnnouncer().addPropertyChangeListener(listener);
   }

   public void addSelectionChangedListener(ISelectionChangedListener listener) {
      getSelectionChangedAnnouncer().addSelectionChangedListener(listener);
   }

   /**
    * Each fire overload passes straight to the announcer with the same argument types, and is
    * skipped when no listener has ever been added.
    */
   public void firePropertyChange(PropertyChangeEvent event) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(event);
      }
   }

   public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void firePropertyChange(String propertyName, char oldValue, char newValue) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void firePropertyChange(String propertyName, double oldValue, double newValue) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void firePropertyChange(String propertyName, float oldValue, float newValue) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void firePropertyChange(String propertyName, int oldValue, int newValue) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void firePropertyChange(String propertyName, long oldValue, long newValue) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void firePropertyChange(String propertyName, short oldValue, short newValue) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void fireSelectionChanged(ISelectionProvider selectionProvider, ISelection selection) {
      if (f_selectionChangedAnnouncer != null) {
         f_selectionChangedAnnouncer.fireSelectionChanged(selectionProvider, selection);
      }
   }

   public void fireSelectionChanged(SelectionChangedEvent event) {
      if (f_selectionChangedAnnouncer != null) {
         f_selectionChangedAnnouncer.fireSelectionChanged(event);
      }
   }

   public IScheduleContainer getContainer() {
      return f_container;
   }

   public DateRange getDateRange() {
      return f_dateRange;
   }

   /**
    * By default focus goes to the main control returned by getControl.
    */
   public Control getFocusControl() {
      return getControl();
   }

   /**
    * Created on first use and given this component.
    */
   private PropertyChangeAnnouncer getPropertyChangeAnnouncer() {
      if (f_propertyChangeAnnouncer == null) {
         f_propertyChangeAnnouncer = new PropertyChangeAnnouncer(this);
      }
      return f_propertyChangeAnnouncer;
   }

   private SelectionChangedAnnouncer getSelectionChangedAnnouncer() {
      if (f_selectionChangedAnnouncer == null) {
         f_selectionChangedAnnouncer = new SelectionChangedAnnouncer();
      }
      return f_selectionChangedAnnouncer;
   }

   /**
    * Identity comparison: a component is active only when it is the exact instance the container
    * holds.
    */
   public boolean isActive() {
      return getContainer().getActiveComponent() == this;
   }

   public boolean isPropertyChangeListener(PropertyChangeListener listener) {
      return (f_propertyChangeAnnouncer != null) && f_propertyChangeAnnouncer.isPropertyChangeListener(listener);
   }

   public boolean isSelectionChangedListener(ISelectionChangedListener listener) {
      return (f_selectionChangedAnnouncer != null) && f_selectionChangedAnnouncer.isSelectionChangedListener(listener);
   }

   /**
    * False when getControl returns null. Otherwise it follows SWT's isVisible, which also requires
    * every parent to be visible.
    */
   public boolean isVisible() {
      Control control = getControl();

      return (control != null) && control.isVisible();
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      if (f_propertyChangeAnnouncer != null) {
         f_propertyChangeAnnouncer.removePropertyChangeListener(listener);
      }
   }

   public void removeSelectionChangedListener(ISelectionChangedListener listener) {
      if (f_selectionChangedAnnouncer != null) {
         f_selectionChangedAnnouncer.removeSelectionChangedListener(listener);
      }
   }

   /**
    * Stores the clone rather than the caller's instance. A null argument throws
    * NullPointerException.
    */
   public void setDateRange(DateRange dateRange) {
      f_dateRange = (DateRange) dateRange.clone();
   }

   /**
    * Moves the range to cover date only when the range follows a fixed interval. Custom or None
    * ranges keep their own bounds, and a null range is ignored.
    */
   public void setScheduleDate(Date date) {
      DateRange dateRange = getDateRange();

      if ((dateRange != null) && (dateRange.getInterval() != DateRange.Custom)
            && (dateRange.getInterval() != TimeInterval.None)) {
         dateRange.adjustRange(date);
      }
   }

   /**
    * Also called by the container listener when this component becomes active, after its range has
    * been moved to the schedule date.
    */
   public abstract void refresh();

   public abstract String getTitle();

   public abstract Control getControl();

   public abstract Control createControl(Composite parent);

   public abstract void setSelection(ISelection selection);

   public abstract ISelection getSelection();
}
