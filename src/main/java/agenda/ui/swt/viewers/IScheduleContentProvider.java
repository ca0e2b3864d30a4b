package agenda.ui.swt.viewers;

import agenda.model.Bookshelf;

import java.util.Date;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider of a ScheduleViewer: the occurrences of a bookshelf within a schedule period.
 */
public interface IScheduleContentProvider extends IStructuredContentProvider {

	public Bookshelf getBookshelf();
	
	public boolean isInSchedulePeriod(Date date);
}
